/*
 * Sends remote-control key presses to a TV over HTTPS on port 1926 and runs a PIN-based pairing
 * exchange with it. Each key method passes a key name to sendCommande, which fills a JSON template
 * and posts it through a Retrofit service built for the constructor's IP. Pairing state lives in
 * the companion object and is shared by all instances: requestCode stores id, auth_key and
 * timestamp, code must then hold the PIN, and testCode signs and posts the pairing request.
 * testCode and testPairing rebuild the service with a client made from id and auth_key, so later
 * key sends go through that client. initPhilipsAndroid restores saved credentials, probes the TV,
 * and then either saves and broadcasts or opens a PIN dialog.
 */
package com.veltavo.wifi

import android.content.Context
import android.content.Intent
import android.util.Base64
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.veltavo.app.Command
import com.veltavo.app.Device
import com.veltavo.app.PhilipsAndroidService
import com.veltavo.app.Utils
import com.veltavo.dialog.DialogPhilips
import com.veltavo.gson.ApiModel
import com.google.gson.Gson
import com.google.gson.annotations.Expose

import java.util.Random

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CommandPhilipsAndroid(ip : String) : Command {

    /**
     * Because this state is shared by every instance, a new instance for the same TV sees the
     * existing pairing; timeAuth is the millisecond time of the last successful code request,
     * where 0 means none.
     */
    companion object{
        var timeAuth : Long = 0
        var id = ""
        var auth_key = ""
        var timestamp = ""
        var code = ""
    }

    var host = "https://@@ip@@:1926"
    /**
     * sendCommande replaces the placeholder with a key name, giving for example
     * {"key":"VolumeUp"}.
     */
    var command = "{\"key\":\"@@COMMAND@@\"}"
    /**
     * This is nullable and is reassigned by testCode and testPairing, which is why every use goes
     * through safe calls.
     */
    private var retrofitService: PhilipsAndroidService? = null

    init {
        host = host.replace("@@ip@@", ip)
        // This client is built without id or auth_key, unlike the ones built in testCode and
        // testPairing.
        val unsafeOkHttpClient : OkHttpClient = Utils.getUnsafeOkHttpClient()

        this.retrofitService = Retrofit.Builder()
                .client(unsafeOkHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(host)
                .build()
                .create(PhilipsAndroidService::class.java)
    }

    /**
     * Computes HMAC-SHA1 over timestamp followed by code, keyed with the Base64-decoded
     * SECRET_KEY, and returns it as Base64 with no line breaks. On any exception it prints the
     * trace and returns an empty string, and testCode then sends that empty string as the
     * signature.
     */
    private fun createSignature(): String {
        var signatureBase64String = ""
        try {
            val secretKey = Base64.decode(SECRET_KEY, Base64.DEFAULT)
            // The order is timestamp first, then the PIN: a timestamp of "1234" and a code of
            // "5678" sign "12345678".
            val message = timestamp + code
            val secretKeySpec = SecretKeySpec(secretKey, "HmacSHA1")
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(secretKeySpec)
            signatureBase64String = Base64.encodeToString(mac.doFinal(message.toByteArray()), Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return signatureBase64String
    }

    /**
     * Each character is an independent uniform pick from ALLOWED_CHARACTERS, and a size of 0
     * returns an empty string.
     */
    private fun getRandomString(sizeOfRandomString: Int): String {
        val random = Random()
        val sb = StringBuilder(sizeOfRandomString)
        for (i in 0 until sizeOfRandomString)
            sb.append(ALLOWED_CHARACTERS[random.nextInt(ALLOWED_CHARACTERS.length)])
        return sb.toString()
    }

    /**
     * This is fire-and-forget: the caller gets no result, and errors are printed and then turned
     * into null so the stream ends without an error.
     */
    private fun sendCommande(send : String){

        val modifiedCommand = command.replace("@@COMMAND@@", send)

        val body = RequestBody.create(
                MediaType.get("application/json"),
                modifiedCommand
        )

        // subscribeOn(io) runs the request off the main thread, and observeOn(main) delivers its
        // result on the main thread.
        retrofitService?.sendCommand(body)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.doOnError { t -> t.printStackTrace() }
                ?.onErrorReturn { null }
                ?.subscribe()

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

    /**
     * This sends the same Back key as sendReturn.
     */
    override fun sendExit() {
        sendCommande("Back")
    }

    /**
     * This sends the same Home key as sendHome.
     */
    override fun sendMenu() {
        sendCommande("Home")
    }

    override fun sendMute() {
        sendCommande("Mute")
    }

    override fun sendDown() {
        sendCommande("CursorDown")
    }

    override fun sendLeft() {
        sendCommande("CursorLeft")
    }

    override fun sendOk() {
        sendCommande("Confirm")
    }

    override fun sendRight() {
        sendCommande("CursorRight")
    }

    override fun sendUp() {
        sendCommande("CursorUp")
    }

    override fun sendProgUp() {
        sendCommande("ChannelStepUp")
    }

    override fun sendProgDown() {
        sendCommande("ChannelStepDown")
    }

    override fun sendVolUp() {
        sendCommande("VolumeUp")
    }

    override fun sendVolDown() {
        sendCommande("VolumeDown")
    }

    override fun sendHome() {
        sendCommande("Home")
    }

    override fun sendBlue() {
        sendCommande("BlueColour")
    }

    override fun sendGreen() {
        sendCommande("GreenColour")
    }

    override fun sendRed() {
        sendCommande("RedColour")
    }

    override fun sendYellow() {
        sendCommande("YellowColour")
    }

    override fun sendForward() {
        sendCommande("FastForward")
    }

    override fun sendBackward() {
        sendCommande("Rewind")
    }

    override fun sendRec() {
        sendCommande("Record")
    }

    override fun sendPause() {
        sendCommande("Pause")
    }

    override fun sendPlay() {
        sendCommande("PlayPause")
    }

    /**
     * This sends Pause, the same key as sendPause.
     */
    override fun sendStop() {
        sendCommande("Pause")
    }

    override fun sendSource() {
        sendCommande("Source")
    }
    override fun sendPower() {
        sendCommande("Standby")
    }
    override fun sendReturn() {
        sendCommande("Back")
    }
    /**
     * Asks the TV to start pairing. The random id and the returned auth_key and timestamp are
     * stored only on a SUCCESS reply, so the stored id always matches the one the TV saw.
     */
    fun requestCode(){
        val randomString = getRandomString(16)
        val stringAuth = "{\n" +
                "\t\"scope\": [\"read\", \"write\", \"control\"],\n" +
                "\t\"device\": {\n" +
                "\t\t\"device_name\": \"heliotrope\",\n" +
                "\t\t\"device_os\": \"Android\",\n" +
                "\t\t\"app_name\": \"App Remote\",\n" +
                "\t\t\"type\": \"native\",\n" +
                "\t\t\"app_id\": \"app.id\",\n" +
                "\t\t\"id\": \"$randomString\"\n" +
                "\t}\n" +
                "}"

        val auth = RequestBody.create(MediaType.get("application/json"), stringAuth)
        // The wait starts only from a successful request: if the last success was at 10000 ms and
        // now is 55000 ms, 45 s is under 60, so the method returns without calling the TV.
        val nowTimeAuth = System.currentTimeMillis()
        // Skip if a code was already requested less than a minute ago
        if(timeAuth != 0L && (((nowTimeAuth - timeAuth).toDouble()/1000) < 60)) return

        retrofitService?.requestCode(auth)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.onErrorReturn { null }
                ?.subscribe{
                    // A non-200 reply, or a null that onErrorReturn substituted for an error,
                    // leaves the stored state unchanged.
                    if (it != null && it.code() == 200) {
                        val body = it.body()
                        val model : ApiModel = Gson().fromJson(body!!.string(), ApiModel::class.java)
                        if(model.error_id == "SUCCESS" ){
                            timeAuth = System.currentTimeMillis()
                            auth_key = model.auth_key
                            id = randomString
                            timestamp = model.timestamp
                        }
                    }
                }
    }

    /**
     * Precondition: requestCode has succeeded and code holds the PIN shown on the TV. The
     * timestamp is inserted unquoted, so it must be numeric for the JSON to be valid.
     */
    fun testCode(completion : (Boolean) -> Unit){

        var request = "{\n" +
                "\t\"auth\": {\n" +
                "\t\t\"auth_AppId\": \"1\",\n" +
                "\t\t\"pin\": \"$code\",\n" +
                "\t\t\"auth_timestamp\": $timestamp,\n" +
                "\t\t\"auth_signature\": \"${createSignature()}\"\n" +
                "\t},\n" +
                "\t\"device\": {\n" +
                "\t\t\"device_name\": \"heliotrope\",\n" +
                "\t\t\"device_os\": \"Android\",\n" +
                "\t\t\"app_name\": \"ApplicationName\",\n" +
                "\t\t\"type\": \"native\",\n" +
                "\t\t\"app_id\": \"app.id\",\n" +
                "\t\t\"id\": \"$id\"\n" +
                "\t}\n" +
                "}"

        val body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), request)

        // Replaces the service built in init, so every later call through retrofitService uses
        // this id and auth_key client.
        val unsafeOkHttpClient : OkHttpClient = Utils.getUnsafeOkHttpClient(id, auth_key)
        retrofitService = Retrofit.Builder()
                .client(unsafeOkHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(host)
                .build()
                .create(PhilipsAndroidService::class.java)

        retrofitService?.requestPairing(body)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.onErrorReturn { null }
                ?.subscribe{
                    var isConnecting = false
                    if(it != null && it.code() == 200) {
                        val bodyResponse = it.body()
                        val model : ApiModel = Gson().fromJson(bodyResponse!!.string(), ApiModel::class.java)

                        if(model.error_id == "SUCCESS" ){
                            isConnecting = true
                        }
                    }
                    // Called once per emitted item, with false for a non-200 status, a swallowed
                    // error, or a non-SUCCESS error_id.
                    completion(isConnecting)
                }
    }

    /**
     * Copied from the companion at construction and not kept in sync afterwards;
     * initPhilipsAndroid reads these from the restored object and writes them back after a 200
     * probe.
     */
    @Expose
    var companionId = id
    @Expose
    var companionAuthKey = auth_key
    /**
     * Points at the companion object itself, so companion.id writes the state shared by all
     * instances.
     */
    var companion = CommandPhilipsAndroid
    fun testPairing(completion: (Int) -> Unit){


        // An empty key acts as a probe, and the status code shows whether the current id and
        // auth_key are accepted.
        val stringBody = "{\"key\":\"\"}"
        val body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), stringBody)
        val unsafeOkHttpClient : OkHttpClient = Utils.getUnsafeOkHttpClient(id, auth_key)
        retrofitService = Retrofit.Builder()
                .client(unsafeOkHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(host)
                .build()
                .create(PhilipsAndroidService::class.java)

        retrofitService?.sendCommand(body)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.onErrorReturn { null }
                ?.subscribe({
                        // The status is 0 when the response is null, that is, when the request
                        // failed and onErrorReturn replaced the error.
                        completion(it?.code() ?: 0)
                },{
                    Log.e("CommandPhilipsAndroid", "testPairing : "+ it)
                })
    }


    /**
     * Saved credentials must be copied into the companion before testPairing runs, so that the
     * probe's client is built from them.
     */
    fun initPhilipsAndroid(context: Context){

        // The cast throws ClassCastException if Device.command is any other Command type.
        val philipsAndroid = Device.command as CommandPhilipsAndroid
        Utils.readCode("PhilipsAndroid", CommandPhilipsAndroid::class.java)?.also { savedPhilipsAndroid ->
            companion.id = savedPhilipsAndroid.companionId
            companion.auth_key = savedPhilipsAndroid.companionAuthKey
        }

        philipsAndroid.testPairing {
            if(it == 200) {
                // Refreshes the instance fields from the shared state just before saveCode runs.
                philipsAndroid.companionAuthKey = philipsAndroid.companion.auth_key
                philipsAndroid.companionId = philipsAndroid.companion.id
                Utils.saveCode("PhilipsAndroid")
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            }else{
                // Any status other than 200, including 0 from a failed request, opens the PIN
                // dialog.
                DialogPhilips(context).openCodeDialogPhilips()
            }
        }
    }
}
