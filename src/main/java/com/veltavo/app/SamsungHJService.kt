/*
 * Declares the same ws/pairing POST and ws/apps/CloudPINPage/run DELETE as LGService. step, app_id
 * and device_id become query parameters, and the pairing call returns the full Response for status
 * checks.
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

interface SamsungHJService {

    @POST("ws/pairing")
    @Headers("Content-Type: application/json", "cache-control: no-cache")
    fun call(@Query("step") step: String, @Query("app_id") app_id: String, @Query("device_id") device_id: String, @Body body: RequestBody): Observable<Response<ResponseBody>>

    @DELETE("ws/apps/CloudPINPage/run")
    fun hide(): Observable<ResponseBody>

}
