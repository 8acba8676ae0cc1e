/*
 * Retrofit interface sending one key as keyid and keysymbol query parameters to sendrcpackage.
 */
package com.veltavo.app

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface GrundigService{

    @GET("sendrcpackage")
    fun call(@Query("keyid") keyid: String, @Query("keysymbol") keysymbol: String): Observable<ResponseBody>
}
