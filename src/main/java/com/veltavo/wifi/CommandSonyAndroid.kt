/*
 * Drives a networked TV over HTTP by filling a fixed IRCC code into a SOAP envelope for each key
 * and posting it through a Retrofit service bound to the given address. Before keys are sent,
 * initSonyAndroid runs testCode, which posts a registration JSON body with Basic credentials built
 * from code. On a 200 reply, testCode keeps the name=value part of the Set-Cookie header in
 * cookie, and every later sendCommande passes that cookie along. Requests made before registration
 * succeeds carry an empty cookie. Network calls subscribe on the IO scheduler and observe on the
 * main thread, and togglePower is the only key state kept between presses.
 */
package com.veltavo.wifi

import android.content.Context
import android.content.Intent
import android.util.Base64
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.veltavo.app.Command
import com.veltavo.app.Device
import com.veltavo.app.SonyNewService
import com.veltavo.app.Utils
import com.veltavo.dialog.DialogSony
import com.google.gson.annotations.Expose
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CommandSonyAndroid(ip: String) : Command {


    /**
     * Placeholder base URL; init swaps in the constructor address before Retrofit is built, so the
     * host is fixed for the life of the object.
     */
    var host : String = "http://@@ip@@"

    /**
     * PIN used as the Basic auth password in testCode; initSonyAndroid may fill it from the value
     * that Utils.readCode returns.
     */
    @Expose
    var code : String = ""

    /**
     * Rebuilt on every testCode call and sent only with the registration request.
     */
    private var auth : String = ""
    /**
     * Stays empty until a registration reply with status 200 sets it.
     */
    private var cookie : String = ""
    private var togglePower : Boolean = true
    var command : String = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:X_SendIRCC xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\"><IRCCCode>@@COMMAND@@</IRCCCode></u:X_SendIRCC></s:Body></s:Envelope>"
    /**
     * Sent unchanged on every testCode call; only the auth header differs between attempts.
     */
    private var registerBody : String = "{\"id\":13,\"method\":\"actRegister\",\"version\":\"1.0\",\"params\":[{\"clientid\":\"Remote for Sony TV\",\"nickname\":\"Remote for Sony TV\"},[{\"clientid\":\"Remote for Sony TV\",\"value\":\"yes\",\"nickname\":\"iRule\",\"function\":\"WOL\"}]]}"

    private var retrofitService : SonyNewService? = null

    init {
        host = host.replace("@@ip@@", ip)
        // No converter factory is added, so the service works with raw OkHttp bodies such as the
        // RequestBody values built below.
        val retrofit = Retrofit.Builder()
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl(this.host)
            .build()

        this.retrofitService = retrofit.create(SonyNewService::class.java)
    }

    private fun sendCommande(send: String) {
        val command = this.command.replace("@@COMMAND@@", send)
        val body: RequestBody = RequestBody.create(MediaType.get("application/xml"), command)
        // The error is printed, then onErrorReturn turns it into a null item, so the bare
        // subscribe() never receives an error; the caller gets no result whether the request
        // succeeds or fails.
        retrofitService
            ?.call(body, cookie)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.doOnError{ it.printStackTrace() }
            ?.onErrorReturn{ null }
            ?.subscribe()
    }

    private fun testCode(completion: (Int) -> Unit) {
        // Basic auth with an empty user name and the PIN as password. Base64.DEFAULT appends a
        // newline that trim removes. For example, code "1234" becomes "Basic OjEyMzQ=".
        val credentials = ":$code".toByteArray()
        auth = "Basic " + Base64.encodeToString(credentials, Base64.DEFAULT).trim()
        val body: RequestBody = RequestBody.create(MediaType.get("application/json"), registerBody)

        // completion receives 200 only for an HTTP 200 reply; any other status, the null produced
        // by onErrorReturn, or the error callback gives 0.
        retrofitService
            ?.register(body, auth)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.onErrorReturn{null}
            ?.subscribe({ response ->
                if (response != null && response.code() == 200) {
                    val headers: Headers? = response.headers()
                    val list = headers?.get("Set-Cookie")
                    // Cookie attributes after the first semicolon are dropped, so "id=abc; Path=/"
                    // is stored as "id=abc".
                    cookie = list!!.substringBefore(";")
                    completion(200)
                } else {
                    completion(0)
                }
            }, { error ->
                completion(0)
                Log.e("CommandSonyAndroid", "testCode : $error")
            })
    }

    /**
     * Works on the instance held in Device.command rather than on this, so that field must hold a
     * CommandSonyAndroid or the cast throws.
     */
    fun initSonyAndroid(isFirstTest: Boolean?, context: Context) {
        val current = Device.command as CommandSonyAndroid
        // Only the first test loads the stored PIN; later tests use whatever code currently holds.
        if (isFirstTest == true) {
            val codeName = "SonyNew"
            val value = Utils.readCode(codeName, CommandSonyAndroid::class.java)
            if (value != null) {
                current.code = value.code
            }
        }

        // Three outcomes: 200 saves under "SonyNew" and broadcasts REMOTE_INITIALIZED; failure on
        // the first test opens the code dialog; any later failure opens the failed dialog.
        current.testCode {
            if (it == 200) {
                // Saves under the same name that readCode uses above, so the next first test can
                // load it.
                Utils.saveCode("SonyNew")
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            } else {
                if (isFirstTest == true) {
                    DialogSony.openCodeDialogSony(context)
                } else {
                    DialogSony.openFailedDialogSony(context)
                }
            }
        }
    }

    /**
     * Each key method posts one fixed code and does not wait for or report the reply.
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
        // Alternates between the two power codes on each press
        val power = if (togglePower) {
            "AAAAAQAAAAEAAAAuAw=="
        } else {
            "AAAAAQAAAAEAAAAvAw=="
        }
        // The flag flips before the request goes out, so the next press uses the other code even
        // if this request fails.
        togglePower = !togglePower
        sendCommande(power)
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
