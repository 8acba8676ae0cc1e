/*
 * call fills {api} from its api argument, so the caller chooses the first path segment. scan and
 * callIsNew hit the same 1/system path, but only callIsNew exposes the status code.
 */
package com.veltavo.app

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import rx.Observable

interface PhilipsService {

    @POST("{api}/input/key")
    fun call(@Body body: RequestBody, @Path("api") api: String): Observable<ResponseBody>

    @GET("1/system")
    fun scan(): Observable<ResponseBody>

    @GET("1/system")
    fun callIsNew(): Observable<Response<ResponseBody>>

}
