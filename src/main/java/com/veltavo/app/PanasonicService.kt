/*
 * One SOAP-style POST: the annotation adds the XML content type and the SOAPACTION header, while
 * the caller builds the whole body.
 */
package com.veltavo.app

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface PanasonicService {

    @POST("nrc/control_0")
    @Headers("Content-Type:text/xml;charset=utf-8", "SOAPACTION:\"urn:panasonic-com:service:p00NetworkControl:1#X_SendKey\"")
    fun call(@Body body: RequestBody): Observable<ResponseBody>

}
