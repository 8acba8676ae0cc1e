/*
 * call sends the fixed SOAP action and device headers plus a Cookie header given on each call.
 * register posts to sony/accessControl with an Authorization header given on each call and returns
 * the full Response, so callers can read its status and headers.
 */
package com.veltavo.app

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface SonyNewService {

    @POST("sony/IRCC")
    @Headers("SOAPAction:\"urn:schemas-sony-com:service:IRCC:1#X_SendIRCC\"", "Content-Type: application/json", "X-CERS-DEVICE-INFO:iPhone OS5.0.1/3.0.1/iPhone3,3", "X-CERS-DEVICE-ID:987987")
    fun call(@Body body: RequestBody, @Header("Cookie") userCookie: String): Observable<ResponseBody>

    @POST("sony/accessControl")
    fun register(@Body body: RequestBody, @Header("Authorization") authorization: String): Observable<Response<ResponseBody>>

}
