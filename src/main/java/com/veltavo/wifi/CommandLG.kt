/*
 * Controls a TV over HTTP on port 8080 by posting XML bodies through LGService. One body is an
 * auth request carrying a pairing code, and the other is a HandleKeyInput command carrying a key
 * number. Each Command method maps to one key value and goes through sendCommande, which starts
 * the auth request and the key request as two separate RxJava subscriptions. initLG loads a saved
 * code into the current Device.command and checks it with testCode. On HTTP 200 it saves the code
 * and broadcasts that the remote is ready; otherwise it opens the DialogLG code dialog.
 */
package com.veltavo.wifi

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.veltavo.app.Command
import com.veltavo.app.Device
import com.veltavo.app.LGService
import com.veltavo.app.Utils
import com.veltavo.dialog.DialogLG
import com.google.gson.annotations.Expose
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CommandLG(var context: Context, var ip: String) : Command {

    var host = "http://@@ip@@:8080"
    @Expose
    var code = ""
    /**
     * The placeholder receives the key number, so sendVolUp puts 24 inside the value element.
     */
    var command = "<?xml version=\"1.0\" encoding=\"utf-8\"?><command><name>HandleKeyInput</name><value>@@COMMAND@@</value></command>"
    private var registerBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?><auth><type>AuthReq</type><value>@@COMMAND@@</value></auth>"

    init {
        host = host.replace("@@ip@@", ip)
    }

    private var retrofitService: LGService? = Retrofit.Builder()
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl(host)
            .build()
            .create(LGService::class.java)

    /**
     * Builds the auth body the same way testCode does, so an empty code yields a value of 123,
     * then builds the key body. Both requests return at once, errors are printed and turned into
     * null, and no response is checked.
     */
    private fun sendCommande(send: String) {
        // Authenticate with the stored code (or "123" when none) before sending the key
        val c: String = if (code.isNotEmpty()) code else "123"
        val cBody = registerBody.replace("@@COMMAND@@", c)
        val rBody = RequestBody.create(MediaType.get("application/xml"), cBody)
        retrofitService?.register(rBody)?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.doOnError { t -> t.printStackTrace() }?.onErrorReturn { _ -> null }?.subscribe()

        val body = command.replace("@@COMMAND@@", send)
        val requestBody = RequestBody.create(MediaType.get("application/xml"), body)
        retrofitService?.call(requestBody)?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.doOnError { t -> t.printStackTrace() }?.onErrorReturn { _ -> null }?.subscribe()
    }

    fun initLG() {
        // Works on Device.command rather than on this instance, and Device.command must be a
        // CommandLG or the cast throws. This instance only supplies the Context for the broadcast
        // and the dialog.
        val current = Device.command as CommandLG
        val saved = Utils.readCode("LG", CommandLG::class.java)
        // A saved non-empty code replaces the current one. A missing save or an empty saved code
        // leaves code as it was.
        if (saved?.code?.isNotEmpty() == true)
            current.code = saved.code

        current.testCode {
            // Only status 200 counts as accepted. Any other status, including the 0 that testCode
            // passes for a failed request, opens the PIN dialog.
            if (it == 200) {
                Utils.saveCode("LG")
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            } else { // Le code PIN est nécessaire
                DialogLG.openCodeDialogLG(this.context)
            }
        }
    }

    override fun send0() {
        sendCommande("2")
    }

    override fun send1() {
        sendCommande("3")
    }

    override fun send2() {
        sendCommande("4")
    }

    override fun send3() {
        sendCommande("5")
    }

    override fun send3D() {
        sendCommande("400")
    }

    override fun send4() {
        sendCommande("6")
    }

    override fun send5() {
        sendCommande("7")
    }

    override fun send6() {
        sendCommande("8")
    }

    override fun send7() {
        sendCommande("9")
    }

    override fun send8() {
        sendCommande("10")
    }

    override fun send9() {
        sendCommande("11")
    }

    override fun sendBackward() {
        sendCommande("")
    }

    override fun sendBlue() {
        sendCommande("29")
    }

    override fun sendDown() {
        sendCommande("13")
    }

    override fun sendExit() {
        sendCommande("412")
    }

    override fun sendForward() {
        sendCommande("")
    }

    override fun sendGreen() {
        sendCommande("30")
    }

    override fun sendHome() {
        sendCommande("21")
    }

    override fun sendLeft() {
        sendCommande("14")
    }

    /**
     * Sends the same key value 21 as sendHome, so both buttons behave the same.
     */
    override fun sendMenu() {
        sendCommande("21")
    }

    override fun sendMute() {
        sendCommande("26")
    }

    override fun sendOk() {
        sendCommande("20")
    }

    override fun sendPause() {
        sendCommande("34")
    }

    override fun sendPlay() {
        sendCommande("33")
    }

    override fun sendPower() {
        sendCommande("1")
    }

    override fun sendProgDown() {
        sendCommande("28")
    }

    override fun sendProgUp() {
        sendCommande("27")
    }

    override fun sendRec() {
        sendCommande("")
    }

    override fun sendRed() {
        sendCommande("31")
    }

    override fun sendReturn() {
        sendCommande("23")
    }

    override fun sendRight() {
        sendCommande("15")
    }

    override fun sendSource() {
        sendCommande("47")
    }

    override fun sendStop() {
        sendCommande("35")
    }

    override fun sendUp() {
        sendCommande("12")
    }

    override fun sendVolDown() {
        sendCommande("25")
    }

    override fun sendVolUp() {
        sendCommande("24")
    }

    override fun sendYellow() {
        sendCommande("32")
    }

    /**
     * Sends only the auth body and hands the response's status code to completion on the main
     * thread. A failed request becomes a null item through onErrorReturn, so completion receives 0
     * instead of an error.
     */
    fun testCode(completion: (code: Int) -> Unit) {
        val c: String = if (code.isNotEmpty()) code else "123"
        val cBody = registerBody.replace("@@COMMAND@@", c)
        val rBody = RequestBody.create(MediaType.get("application/xml"), cBody)
        retrofitService?.register(rBody)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.doOnError { t -> t.printStackTrace() }
                ?.onErrorReturn { _ -> null }
                ?.subscribe({ completion(it?.code() ?: 0) }, { Log.e("CommandLG", "testCode : $it") })
    }
}
