/*
 * Turns remote-control button presses into SOAP key events posted over HTTP to a TV at the given
 * IP. The constructor puts the IP into the base URL and builds one Retrofit PanasonicService. Each
 * button method passes a fixed key name to sendCommande, which inserts it into the envelope
 * template and posts it as an XML body. Requests are fire-and-forget: they run on the io
 * scheduler, finish on the Android main thread, and print and swallow any error, so callers get no
 * result.
 */
package com.veltavo.wifi

import com.veltavo.app.Command
import com.veltavo.app.PanasonicService

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CommandPanasonic(ip: String):Command {
    var host: String = "http://@@ip@@:55000"
    /**
     * Nullable only because it is assigned in init, which finishes before any button method can be
     * called.
     */
    private var retrofitService: PanasonicService? = null
    var command: String = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:X_SendKey xmlns:u=\"urn:panasonic-com:service:p00NetworkControl:1\"><X_KeyEvent>@@COMMAND@@</X_KeyEvent></u:X_SendKey></s:Body></s:Envelope>"

    init {
        host = host.replace("@@ip@@",ip)
        // Retrofit's baseUrl rejects a malformed URL, so an unusable ip makes construction throw
        // here.
        val retrofit = Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create()).baseUrl(host).build()
        retrofitService = retrofit.create(PanasonicService::class.java)
    }

    private fun sendCommande(send:String){
        // For example, "NRC_MUTE-ONOFF" produces an envelope whose body holds
        // <X_KeyEvent>NRC_MUTE-ONOFF</X_KeyEvent>.
        val payload = command.replace("@@COMMAND@@",send)
        val body = RequestBody.create(MediaType.get("application/xml"),payload)
        // subscribeOn puts the request on the io scheduler wherever it sits in the chain, while
        // observeOn makes doOnError and the subscriber run on the main thread.
        retrofitService?.call(body)
            ?.observeOn(
                AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.doOnError {
                // Only logs; the next step decides what the stream emits after a failure.
                it.printStackTrace()
            }
            ?.onErrorReturn {
                // Turning the error into a null item lets the bare subscribe() below finish
                // without an error handler.
                null
            }
            ?.subscribe()
    }

    override fun send0() {
        sendCommande("NRC_D0-ONOFF")
    }

    override fun send1() {
        sendCommande("NRC_D1-ONOFF")
    }

    override fun send2() {
        sendCommande("NRC_D2-ONOFF")
    }

    override fun send3() {
        sendCommande("NRC_D3-ONOFF")
    }

    override fun send4() {
        sendCommande("NRC_D4-ONOFF")
    }

    override fun send5() {
        sendCommande("NRC_D5-ONOFF")
    }

    override fun send6() {
        sendCommande("NRC_D6-ONOFF")
    }

    override fun send7() {
        sendCommande("NRC_D7-ONOFF")
    }

    override fun send8() {
        sendCommande("NRC_D8-ONOFF")
    }

    override fun send9() {
        sendCommande("NRC_D9-ONOFF")
    }

    override fun sendBackward() {
        sendCommande( "NRC_REW-ONOFF")
    }

    override fun sendBlue() {
        sendCommande( "NRC_BLUE-ONOFF")
    }

    override fun sendDown() {
        sendCommande("NRC_DOWN-ONOFF")
    }

    override fun sendExit() {
        sendCommande("NRC_RETURN-ONOFF")
    }

    override fun sendForward() {
        sendCommande("NRC_FF-ONOFF")
    }

    override fun sendGreen() {
        sendCommande("NRC_GREEN-ONOFF")
    }

    /**
     * sendHome and sendMenu send the same key, NRC_MENU-ONOFF.
     */
    override fun sendHome() {
        sendCommande("NRC_MENU-ONOFF")
    }

    override fun sendLeft() {
        sendCommande("NRC_LEFT-ONOFF")
    }

    override fun sendMenu() {
        sendCommande("NRC_MENU-ONOFF")
    }

    override fun sendMute() {
        sendCommande("NRC_MUTE-ONOFF")
    }

    override fun sendOk() {
        sendCommande("NRC_ENTER-ONOFF")
    }

    override fun sendPause() {
        sendCommande("NRC_PAUSE-ONOFF")
    }

    override fun sendPlay() {
        sendCommande("NRC_PLAY-ONOFF")
    }

    override fun sendPower() {
        sendCommande("NRC_POWER-ONOFF")
    }

    override fun sendRec() {
        sendCommande("NRC_REC-ONOFF")
    }

    override fun sendRed() {
        sendCommande("NRC_RED-ONOFF")
    }

    /**
     * sendReturn and sendExit both send NRC_RETURN-ONOFF.
     */
    override fun sendReturn() {
        sendCommande("NRC_RETURN-ONOFF")
    }

    override fun sendRight() {
        sendCommande("NRC_RIGHT-ONOFF")
    }

    /**
     * The source button maps to the input-change key.
     */
    override fun sendSource() {
        sendCommande("NRC_CHG_INPUT-ONOFF")
    }

    override fun sendStop() {
        sendCommande("NRC_STOP-ONOFF")
    }

    override fun sendUp() {
        sendCommande("NRC_UP-ONOFF")
    }

    override fun sendVolDown() {
        sendCommande("NRC_VOLDOWN-ONOFF")
    }

    override fun sendVolUp() {
        sendCommande("NRC_VOLUP-ONOFF")
    }

    override fun sendYellow() {
        sendCommande("NRC_YELLOW-ONOFF")
    }

    override fun sendProgUp() {
        sendCommande("NRC_CH_UP-ONOFF")
    }

    override fun sendProgDown() {
        sendCommande("NRC_CH_DOWN-ONOFF")
    }
}
