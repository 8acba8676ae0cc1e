/*
 * call posts the caller's body to IRCC, with the SOAP action in both the query string and a
 * header. callIsNew is a GET on sony/accessControl that returns the full Response, so callers can
 * inspect the status.
 */
package com.veltavo.app

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface SonyService {

    @POST("IRCC?SOAPAction=urn:schemas-sony-com:service:IRCC:1")
    @Headers("SOAPAction:\"urn:schemas-sony-com:service:IRCC:1#X_SendIRCC\"", "X-CERS-DEVICE-INFO:iPhone OS5.0.1/3.0.1/iPhone3,3", "X-CERS-DEVICE-ID:987987")
    fun call(@Body body: RequestBody): Observable<ResponseBody>

    @GET("sony/accessControl")
    fun callIsNew(): Observable<Response<ResponseBody>>

}
