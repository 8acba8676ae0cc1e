/*
 * Sends remote-control key presses as named keys to a fixed HTTP host through the FreeboxService
 * Retrofit interface. Every request carries the access code held in code, and falls back to a
 * fixed default while code is empty. Button methods call sendCommande, which fires and forgets.
 * testCode sends the same code on its own and reports a numeric status to a callback on the main
 * thread. Some buttons share a key name, so home and menu, back and return, and play, pause and
 * stop each have the same effect.
 */
package com.veltavo.wifi

import android.content.Context
import com.veltavo.app.Command
import com.veltavo.app.FreeboxService
import com.google.gson.annotations.Expose
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CommandFree(var context: Context) : Command {

    /**
     * Only read in init to build the client, so assigning a new host afterwards changes nothing.
     */
    var host: String = "http://hd1.freebox.fr"

    @Expose
    var code = ""

    private var retrofitService: FreeboxService? = null

    init {
        val retrofit = Retrofit.Builder()
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl(host)
            .build()
        retrofitService = retrofit.create(FreeboxService::class.java)
    }

    /**
     * Same thread and error handling as testCode, but with no callback: failures are printed and
     * dropped.
     */
    private fun sendCommande(key: String) {

        retrofitService
            ?.call(
                if (code.isEmpty()) "123" else code,
                key
            )
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.doOnError { error -> error.printStackTrace() }
            ?.onErrorReturn { null }
            ?.subscribe()
    }

    /**
     * Reports data.code() on success. Because onErrorReturn turns a failure into null, a network
     * error reaches completion as 0, and the error lambda only covers errors raised after that
     * step.
     */
    fun testCode(completion: (Int) -> Unit) {
        retrofitService
            ?.test(
                if (code.isEmpty()) "123" else code
            )
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.doOnError { error -> error.printStackTrace() }
            ?.onErrorReturn { null }
            ?.subscribe(
                { data ->
                    completion(
                        if (data != null) {
                            data.code()
                        } else {
                            0
                        }
                    )
                }, {
                    // Runs on the main thread like the success path, so completion never needs to
                    // switch threads.
                    completion(0)
                }
            )
    }

    override fun send0() {
        sendCommande("0")
    }

    override fun send1() {
        sendCommande("1")
    }

    override fun send2() {
        sendCommande("2")
    }

    override fun send3() {
        sendCommande("3")
    }

    override fun send4() {
        sendCommande("4")
    }

    override fun send5() {
        sendCommande("5")
    }

    override fun send6() {
        sendCommande("6")
    }

    override fun send7() {
        sendCommande("7")
    }

    override fun send8() {
        sendCommande("8")
    }

    override fun send9() {
        sendCommande("9")
    }

    override fun sendBackward() {
        sendCommande("prev")
    }

    override fun sendBlue() {
        sendCommande("blue")
    }

    override fun sendDown() {
        sendCommande("down")
    }

    override fun sendExit() {
        sendCommande("back")
    }

    override fun sendForward() {
        sendCommande("next")
    }

    override fun sendGreen() {
        sendCommande("green")
    }

    override fun sendHome() {
        sendCommande("home")
    }

    override fun sendLeft() {
        sendCommande("left")
    }

    override fun sendMenu() {
        sendCommande("home")
    }

    override fun sendMute() {
        sendCommande("mute")
    }

    override fun sendOk() {
        sendCommande("ok")
    }

    override fun sendPause() {
        sendCommande("play")
    }

    override fun sendPlay() {
        sendCommande("play")
    }

    override fun sendPower() {
        sendCommande("power")
    }

    override fun sendProgDown() {
        sendCommande("prgm_dec")
    }

    override fun sendProgUp() {
        sendCommande("prgm_inc")
    }

    override fun sendRec() {
        sendCommande("rec")
    }

    override fun sendRed() {
        sendCommande("red")
    }

    override fun sendReturn() {
        sendCommande("back")
    }

    override fun sendRight() {
        sendCommande("right")
    }

    override fun sendSource() {
        sendCommande("tv")
    }

    override fun sendStop() {
        sendCommande("play")
    }

    override fun sendUp() {
        sendCommande("up")
    }

    override fun sendVolDown() {
        sendCommande("vol_dec")
    }

    override fun sendVolUp() {
        sendCommande("vol_inc")
    }

    override fun sendYellow() {
        sendCommande("yellow")
    }
}
