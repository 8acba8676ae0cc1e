/*
 * Sends remote-control commands as HTTP requests to a device at the given IP on port 8060. It uses
 * a RokuService built once for each instance. Each override passes a keypress/ or launch/ path to
 * sendCommande, which runs the call on an IO thread and observes the reply on the main thread. Any
 * reply other than 200 or 204, including a failed request, makes installApp send the path again
 * with "launch" turned into "install".
 */
package com.veltavo.wifi

import com.veltavo.app.Command
import com.veltavo.app.RokuService

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CommandRoku(ip: String) : Command {


    var host = "http://@@ip@@:8060"

    /**
     * Initializers run in declaration order, so this must stay above retrofitService, or baseUrl
     * would get the unreplaced placeholder.
     */
    init {
        host = host.replace("@@ip@@", ip)
    }

    private var retrofitService = Retrofit
        .Builder()
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .baseUrl(host)
        .build()
        .create(RokuService::class.java)

    /**
     * Sends the call without looking at the reply. "launch/837" becomes "install/837", while a
     * keypress path has no "launch" and is sent again unchanged.
     */
    private fun installApp(key : String)
    {
        retrofitService
            ?.call(key.replace("launch","install"))
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.doOnError{
                it.printStackTrace()
            }
            ?.onErrorReturn{
                null
            }
            ?.subscribe()
    }

    /**
     * The IO work and main-thread delivery are chosen here, so callers may run on any thread.
     */
    private fun sendCommande(key: String ) {
        retrofitService
            ?.call(key)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.doOnError{
                it.printStackTrace()
            }
            ?.onErrorReturn{
                null
            }
            ?.subscribe {
                // A failed request reaches here as null, and null != 200 is true, so network
                // errors also trigger installApp.
                if(it?.code() != 200 && it?.code()!=204)
                    installApp(key)
            }
    }


    override fun sendAsterix() {
        sendCommande("keypress/info")
    }

    override fun sendBackward() {
        sendCommande("keypress/rev")
    }

    override fun sendDown() {
        sendCommande("keypress/down")
    }


    override fun sendForward() {
        sendCommande("keypress/fwd")
    }

    override fun sendHome() {
        sendCommande("keypress/home")
    }

    override fun sendLeft() {
        sendCommande("keypress/left")
    }

    override fun sendNetflix() {
        sendCommande("launch/12")
    }

    override fun sendOk() {
        sendCommande("keypress/select")
    }

    override fun sendPause() {
        sendCommande("keypress/play")
    }

    override fun sendPlay() {
        sendCommande("keypress/play")
    }

    override fun sendPlayFilm() {
        sendCommande("launch/50025")
    }

    override fun sendReload() {
        sendCommande("keypress/instantreplay")
    }

    override fun sendReturn() {
        sendCommande("keypress/back")
    }

    override fun sendRight() {
    sendCommande("keypress/right")
    }

    override fun sendSpotify() {
        sendCommande("launch/19977")
    }

    override fun sendUp() {
        sendCommande("keypress/up")
    }

    override fun sendYoutube() {
        sendCommande("launch/837")
    }
}
