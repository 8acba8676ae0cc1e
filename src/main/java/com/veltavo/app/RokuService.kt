/*
 * One POST whose URL is supplied on each call through @Url; it returns the full Response.
 */
package com.veltavo.app

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.POST
import retrofit2.http.Url
import rx.Observable

interface RokuService {

    @POST
    fun call(@Url key: String): Observable<Response<ResponseBody>>

}
