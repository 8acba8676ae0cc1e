/*
 * Sends remote-control codes to a TV over HTTP, each wrapped in a SOAP envelope. The constructor
 * puts the IP into the base URL and builds a Retrofit SonyService with an RxJava call adapter.
 * Each send method passes a fixed code string to sendCommande, which fills the envelope and hands
 * it to SonyService.call. The request runs in the background and the method returns at once;
 * errors are printed and dropped.
 */
package com.veltavo.wifi

import com.veltavo.app.Command
import com.veltavo.app.SonyService

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class CommandSony(ip: String): Command {

    /**
     * The placeholder is replaced once, in init. Since Retrofit takes the base URL at build time,
     * reassigning host later does not change where requests go.
     */
    var host = "http://@@ip@@:80"
    /**
     * The template itself is never modified, so each send does a fresh replace on it. Reassigning
     * this var changes the body of every later send.
     */
    var command = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:X_SendIRCC xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\"><IRCCCode>@@COMMAND@@</IRCCCode></u:X_SendIRCC></s:Body></s:Envelope>"

    private var retrofitService: SonyService? = null

    init {
        host = host.replace("@@ip@@", ip)
        retrofitService = Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(host)
                .build()
                .create(SonyService::class.java)
    }

    private fun sendCommande(send: String) {
        var payload = command.replace("@@COMMAND@@", send)
        var body = RequestBody.create(MediaType.get("application/xml"), payload)
        // subscribeOn(io) runs the request off the caller's thread. observeOn(main) only moves the
        // error logging and the empty result onto the main thread. doOnError comes before
        // onErrorReturn, so the error is printed first and then replaced by null. Because of that,
        // the bare subscribe(), which has no error handler, never receives onError. The returned
        // Subscription is discarded, so a request cannot be cancelled.
        retrofitService?.call(body)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.doOnError(Action1(fun(t: Throwable) {
                    t.printStackTrace()
                }))
                ?.onErrorReturn{ null }
                ?.subscribe()
    }


    /**
     * Each send method only chooses a code string. It is inserted into IRCCCode exactly as given,
     * with no escaping.
     */
    override fun send0() {
        sendCommande("AAAAAQAAAAEAAAAJAw==")
    }

    override fun send1() {
        sendCommande("AAAAAQAAAAEAAAAAAw==")
    }

    override fun send2() {
        sendCommande("AAAAAQAAAAEAAAABAw==")
    }

    override fun send3() {
        sendCommande("AAAAAQAAAAEAAAACAw==")
    }

    override fun send4() {
        sendCommande("AAAAAQAAAAEAAAADAw==")
    }

    override fun send5() {
        sendCommande("AAAAAQAAAAEAAAAEAw==")
    }

    override fun send6() {
        sendCommande("AAAAAQAAAAEAAAAFAw==")
    }

    override fun send7() {
        sendCommande("AAAAAQAAAAEAAAAGAw==")
    }

    override fun send8() {
        sendCommande("AAAAAQAAAAEAAAAHAw==")
    }

    override fun send9() {
        sendCommande("AAAAAQAAAAEAAAAIAw==")
    }

    override fun sendBackward() {
        sendCommande("AAAAAgAAAJcAAAAbAw==")
    }

    override fun sendBlue() {
        sendCommande("AAAAAgAAAJcAAAAkAw==")
    }

    override fun sendDown() {
        sendCommande("AAAAAQAAAAEAAAB1Aw==")
    }

    override fun sendExit() {
        sendCommande("AAAAAgAAAJcAAAAjAw==")
    }

    override fun sendForward() {
        sendCommande("AAAAAgAAAJcAAAAcAw==")
    }

    override fun sendGreen() {
        sendCommande("AAAAAgAAAJcAAAAmAw==")
    }

    override fun sendHome() {
        sendCommande("AAAAAQAAAAEAAABgAw==")
    }

    override fun sendLeft() {
        sendCommande("AAAAAQAAAAEAAAA0Aw==")
    }

    override fun sendMenu() {
        sendCommande("AAAAAQAAAAEAAABgAw==")
    }

    override fun sendMute() {
        sendCommande("AAAAAQAAAAEAAAAUAw==")
    }

    override fun sendOk() {
        sendCommande("AAAAAQAAAAEAAABlAw==")
    }

    override fun sendPause() {
        sendCommande("AAAAAgAAAJcAAAAZAw==")
    }

    override fun sendPlay() {
        sendCommande("AAAAAgAAAJcAAAAaAw==")
    }

    override fun sendPower() {
        sendCommande("AAAAAQAAAAEAAAAvAw==")
    }

    override fun sendProgDown() {
        sendCommande("AAAAAQAAAAEAAAARAw==")
    }

    override fun sendProgUp() {
        sendCommande("AAAAAQAAAAEAAAAQAw==")
    }

    override fun sendRec() {
        sendCommande("")
    }

    override fun sendRed() {
        sendCommande("AAAAAgAAAJcAAAAlAw==")
    }

    override fun sendReturn() {
        sendCommande("AAAAAgAAAJcAAAAjAw==")
    }

    override fun sendRight() {
        sendCommande("AAAAAQAAAAEAAAAzAw==")
    }

    override fun sendSource() {
        sendCommande("AAAAAQAAAAEAAAAlAw==")
    }

    override fun sendStop() {
        sendCommande("AAAAAgAAAJcAAAAYAw==")
    }

    override fun sendUp() {
        sendCommande("AAAAAQAAAAEAAAB0Aw==")
    }

    override fun sendVolDown() {
        sendCommande("AAAAAQAAAAEAAAATAw==")
    }

    override fun sendVolUp() {
        sendCommande("AAAAAQAAAAEAAAASAw==")
    }

    override fun sendYellow() {
        sendCommande("AAAAAgAAAJcAAAAnAw==")
    }
}
