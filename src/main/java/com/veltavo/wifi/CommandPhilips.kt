/*
 * Sends remote-control key presses to a TV as small JSON bodies over HTTP through PhilipsService.
 * Construction builds the Retrofit client for the given IP and at once starts an asynchronous scan
 * that reads the TV's API major version into apiVersion. Each key method passes a key name to
 * sendCommande, which sends it together with whatever apiVersion holds at that moment. Commands
 * issued before the scan answers, or after it fails, use the initial "6". Both request chains run
 * on the io scheduler and deliver on the main thread, and errors are logged and swallowed.
 */
package com.veltavo.wifi

import android.util.Log

import com.veltavo.app.Command
import com.veltavo.app.PhilipsService
import com.veltavo.gson.ApiModel
import com.google.gson.Gson

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CommandPhilips(ip: String):Command {
    var host: String = "http://@@ip@@:1925"
    private var retrofitService: PhilipsService? = null
    var command: String = "{\"key\":\"@@COMMAND@@\"}"
    /**
     * Passed as the second argument of every call; it is only overwritten when setApiVersion
     * parses a response successfully.
     */
    private var apiVersion: String = "6"

    init {
        host = host.replace("@@ip@@",ip)
        val retrofit = Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create()).baseUrl(host).build()
        retrofitService = retrofit.create(PhilipsService::class.java)
        // Must follow the assignment of retrofitService, otherwise the ?. chain in setApiVersion
        // would skip the scan.
        setApiVersion()
    }

    private fun sendCommande(send:String){
        // For example, "Mute" gives the body {"key":"Mute"}.
        val payload = command.replace("@@COMMAND@@",send)
        val body = RequestBody.create(MediaType.get("application/json"),payload)
        // apiVersion is read at send time, so calls made after the scan completes pick up the
        // scanned value.
        retrofitService?.call(body,apiVersion)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.doOnError {
                it.printStackTrace()
            }
            ?.onErrorReturn {
                null
            }
            ?.subscribe()
    }

    // Asks the TV for its API description and keeps the major version for later calls
    private fun setApiVersion(){
        retrofitService
            ?.scan()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.onErrorReturn{
                null
            }?.subscribe({
                // Runs on the main thread because of observeOn; a response whose major version is
                // 6 stores "6".
                apiVersion = Gson().fromJson(it?.string(),ApiModel::class.java).apiVersion.major.toString()
            },{
                // Reached when reading or parsing the scan response throws, including when the
                // null from onErrorReturn reaches the parse above; apiVersion then keeps its
                // previous value.
                Log.e("CommandPhilips","setApiVersion : $it")
            })
    }

    override fun send0() {
        sendCommande("Digit0")
    }

    override fun send1() {
        sendCommande("Digit1")
    }

    override fun send2() {
        sendCommande("Digit2")
    }

    override fun send3() {
        sendCommande("Digit3")
    }

    override fun send4() {
        sendCommande("Digit4")
    }

    override fun send5() {
        sendCommande("Digit5")
    }

    override fun send6() {
        sendCommande("Digit6")
    }

    override fun send7() {
        sendCommande("Digit7")
    }

    override fun send8() {
        sendCommande("Digit8")
    }

    override fun send9() {
        sendCommande("Digit9")
    }

    override fun sendBackward() {
        sendCommande( "Rewind")
    }

    override fun sendBlue() {
        sendCommande( "BlueColour")
    }

    override fun sendDown() {
        sendCommande("CursorDown")
    }

    /**
     * sendExit and sendReturn both send Back.
     */
    override fun sendExit() {
        sendCommande("Back")
    }

    override fun sendForward() {
        sendCommande("FastForward")
    }

    override fun sendGreen() {
        sendCommande("GreenColour")
    }

    override fun sendHome() {
        sendCommande("Home")
    }

    override fun sendLeft() {
        sendCommande("CursorLeft")
    }

    /**
     * sendMenu sends the same Home key as sendHome.
     */
    override fun sendMenu() {
        sendCommande("Home")
    }

    override fun sendMute() {
        sendCommande("Mute")
    }

    override fun sendOk() {
        sendCommande("Confirm")
    }

    override fun sendPause() {
        sendCommande("Pause")
    }

    override fun sendPlay() {
        sendCommande("PlayPause")
    }

    override fun sendPower() {
        sendCommande("Standby")
    }

    override fun sendRec() {
        sendCommande("Record")
    }

    override fun sendRed() {
        sendCommande("RedColour")
    }

    override fun sendReturn() {
        sendCommande("Back")
    }

    override fun sendRight() {
        sendCommande("CursorRight")
    }

    override fun sendSource() {
        sendCommande("Source")
    }

    override fun sendStop() {
        // sendStop sends the same Pause key as sendPause.
        sendCommande("Pause")
    }

    override fun sendUp() {
        sendCommande("CursorUp")
    }

    override fun sendVolDown() {
        sendCommande("VolumeDown")
    }

    override fun sendVolUp() {
        sendCommande("VolumeUp")
    }

    override fun sendYellow() {
        sendCommande("YellowColour")
    }

    override fun sendProgUp() {
        sendCommande("ChannelStepUp")
    }

    override fun sendProgDown() {
        sendCommande("ChannelStepDown")
    }
}
