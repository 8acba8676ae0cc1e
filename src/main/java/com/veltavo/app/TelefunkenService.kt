/*
 * One POST to apps/vr/remote; the caller builds the body and gets back the raw response body.
 */
package com.veltavo.app

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

interface TelefunkenService {

    @POST("apps/vr/remote")
    fun call(@Body body: RequestBody): Observable<ResponseBody>

}
