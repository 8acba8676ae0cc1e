/*
 * Retrofit binds each annotated method to an HTTP call on the client's base URL and returns an
 * RxJava Observable. Methods typed Response<ResponseBody> let callers read the status and headers,
 * while the others yield only the body. The two call methods are overloads told apart by their
 * parameters.
 */
package com.veltavo.app

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

interface LGService {

    @POST("roap/api/auth")
    @Headers("Content-Type:application/atom+xml")
    fun register(@Body body: RequestBody): Observable<Response<ResponseBody>>

    @POST("roap/api/command")
    @Headers("Content-Type:application/atom+xml")
    fun call(@Body body: RequestBody): Observable<ResponseBody>

    @POST("ws/pairing")
    @Headers("Content-Type: application/json", "cache-control: no-cache")
    fun call(@Query("step") step: String, @Query("app_id") app_id: String, @Query("device_id") device_id: String, @Body body: RequestBody): Observable<Response<ResponseBody>>

    @DELETE("ws/apps/CloudPINPage/run")
    fun hide(): Observable<ResponseBody>

}
