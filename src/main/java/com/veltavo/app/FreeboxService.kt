/*
 * Retrofit interface whose three calls all request pub/remote_control, differing only in query
 * parameters: code and key, none, or code alone.
 */
package com.veltavo.app

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface FreeboxService {
    @GET("pub/remote_control")
    fun call(@Query("code") code: String, @Query("key") key: String): Observable<Response<ResponseBody>>

    @GET("pub/remote_control")
    fun scan(): Observable<Response<ResponseBody>>

    @GET("pub/remote_control")
    fun test(@Query("code") code: String): Observable<Response<ResponseBody>>
}
