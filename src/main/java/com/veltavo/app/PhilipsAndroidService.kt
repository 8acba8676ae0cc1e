/*
 * Three POSTs under the 6/ path, each with a body the caller builds; all return the full Response,
 * so callers can check the status and headers.
 */
package com.veltavo.app

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

interface PhilipsAndroidService {

    @POST("6/pair/request")
    fun requestCode(@Body body: RequestBody): Observable<Response<ResponseBody>>

    @POST("6/pair/grant")
    fun requestPairing(@Body body: RequestBody): Observable<Response<ResponseBody>>

    @POST("6/input/key")
    fun sendCommand(@Body body: RequestBody): Observable<Response<ResponseBody>>

}
