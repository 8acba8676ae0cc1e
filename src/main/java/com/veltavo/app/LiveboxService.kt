/*
 * One GET whose operation, key and mode go out as query parameters; the Observable emits the raw
 * response body.
 */
package com.veltavo.app

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

interface LiveboxService {

    @GET("remoteControl/cmd")
    fun call(@Query("operation") operation: String, @Query("key") key: String, @Query("mode") mode: String): Observable<ResponseBody>

}
