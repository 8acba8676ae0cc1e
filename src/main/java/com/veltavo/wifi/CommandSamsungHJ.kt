/*
 * Drives a TV through a JavaScript page bundled as an asset and loaded into a WebView.
 * initSamsungHJ must run first: it sets the lateinit myWebView and context, enables JavaScript,
 * exposes WebAppInterface to the page as "Android" and loads the page. Each key override calls
 * sendDeviceCommand in the page with a key name and 'InApp'. The page calls back into
 * WebAppInterface to log, read the device address, open or close DialogSamsung dialogs and have
 * native code make HTTP calls. callAPIPost returns each reply to the page through
 * getHttpJsonResponse.
 */
package com.veltavo.wifi

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import com.veltavo.app.Command
import com.veltavo.app.Device
import com.veltavo.app.SamsungHJService
import com.veltavo.dialog.DialogSamsung

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CommandSamsungHJ(var host : String) : Command{

    lateinit var frag : Fragment
    /**
     * Set only by initSamsungHJ, and used by the dialog callbacks in WebAppInterface.
     */
    lateinit var context : Context
    lateinit var myWebView: WebView

    /**
     * A javascript: URL runs its script in the page already loaded. This throws if called before
     * initSamsungHJ has set myWebView.
     */
    fun callJS(command: String) {
        myWebView.loadUrl(command)
    }


    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    public fun initSamsungHJ(webView : WebView, context: Context)
    {
        myWebView = webView
        this.context = context
        val webSettings = myWebView.getSettings()

        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true

        // The type "Samsung" picks the Samsung branch in getCurrentDeviceInfo.
        myWebView.addJavascriptInterface(WebAppInterface(myWebView, "Samsung"), "Android")

        // The client is set before the page is loaded, so the first load already fires
        // onPageFinished. initDeviceInfo runs after every finished load.
        myWebView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                //initialise le device dans la webappinterface
                myWebView.loadUrl("javascript:initDeviceInfo()")
                return
            }
        })

        myWebView.loadUrl("file:///android_asset/com2/index.html")
    }

    override fun send0() {
        // Each key override differs only in the key name passed, and every one passes 'InApp' as
        // the second argument.
        callJS("javascript:sendDeviceCommand('0','InApp')")
    }

    override fun send1() {
        callJS("javascript:sendDeviceCommand('1','InApp')")
    }

    override fun send2() {
        callJS("javascript:sendDeviceCommand('2','InApp')")
    }

    override fun send3() {
        callJS("javascript:sendDeviceCommand('3','InApp')")
    }

    override fun send4() {
        callJS("javascript:sendDeviceCommand('4','InApp')")
    }

    override fun send5() {
        callJS("javascript:sendDeviceCommand('5','InApp')")
    }

    override fun send6() {
        callJS("javascript:sendDeviceCommand('6','InApp')")
    }

    override fun send7() {
        callJS("javascript:sendDeviceCommand('7','InApp')")
    }

    override fun send8() {
        callJS("javascript:sendDeviceCommand('8','InApp')")
    }

    override fun send9() {
        callJS("javascript:sendDeviceCommand('9','InApp')")
    }

    override fun sendBackward() {
        callJS("javascript:sendDeviceCommand('Skip_Back','InApp')")
    }

    override fun sendBlue() {
        callJS("javascript:sendDeviceCommand('Blue','InApp')")
    }
    override fun sendDown() {
        callJS("javascript:sendDeviceCommand('Navigate_Down','InApp')")
    }

    override fun sendExit() {
        callJS("javascript:sendDeviceCommand('Exit','InApp')")
    }

    override fun sendForward() {
        callJS("javascript:sendDeviceCommand('Skip_Forward','InApp')")
    }

    override fun sendGreen() {
        callJS("javascript:sendDeviceCommand('Green','InApp')")
    }

    override fun sendHome() {
        callJS("javascript:sendDeviceCommand('Home','InApp')")
    }

    override fun sendLeft() {
        callJS("javascript:sendDeviceCommand('Navigate_Left','InApp')")
    }

    override fun sendMenu() {
        callJS("javascript:sendDeviceCommand('Menu','InApp')")
    }

    override fun sendMute() {
        callJS("javascript:sendDeviceCommand('Mute','InApp')")
    }

    override fun sendOk() {
        callJS("javascript:sendDeviceCommand('Select','InApp')")
    }

    override fun sendPause() {
        callJS("javascript:sendDeviceCommand('Pause','InApp')")
    }

    override fun sendPlay() {
        callJS("javascript:sendDeviceCommand('Play','InApp')")
    }

    override fun sendPower() {
        callJS("javascript:sendDeviceCommand('Power','InApp')")
    }

    override fun sendProgDown() {
        callJS("javascript:sendDeviceCommand('Channel_Down','InApp')")
    }

    override fun sendProgUp() {
        callJS("javascript:sendDeviceCommand('Channel_Up','InApp')")
    }

    override fun sendRec() {
        callJS("javascript:sendDeviceCommand('Record','InApp')")
    }

    override fun sendRed() {
        callJS("javascript:sendDeviceCommand('Red','InApp')")
    }

    override fun sendReturn() {
        callJS("javascript:sendDeviceCommand('Back','InApp')")
    }

    override fun sendRight() {
        callJS("javascript:sendDeviceCommand('Navigate_Right','InApp')")
    }

    override fun sendSource() {
        callJS("javascript:sendDeviceCommand('Input','InApp')")
    }

    override fun sendStop() {
        callJS("javascript:sendDeviceCommand('Stop','InApp')")
    }

    override fun sendUp() {
        callJS("javascript:sendDeviceCommand('Navigate_Up','InApp')")
    }

    override fun sendVolDown() {
        callJS("javascript:sendDeviceCommand('Volume_Down','InApp')")
    }

    override fun sendVolUp() {
        callJS("javascript:sendDeviceCommand('Volume_Up','InApp')")
    }

    override fun sendYellow() {
        callJS("javascript:sendDeviceCommand('Yellow','InApp')")
    }

    inner class WebAppInterface constructor(private val mWebView: WebView, val type : String){

        //Fonctions JS dans fichier app.js
        @JavascriptInterface
        fun log(level : String, msg : String)
        {
            // The level string is used as the log tag, and every message is logged at error
            // priority.
            Log.e(level,msg)
        }

        @JavascriptInterface
        fun hidePin(url : String)
        {
            callAPIDelete(url)
        }

        @JavascriptInterface
        fun sendHttpRequest(payload : String, url: String)
        {
            // The page passes payload first, and the arguments are swapped here to match
            // callAPIPost.
            callAPIPost(url,payload)
        }

        @JavascriptInterface
        fun getCurrentDeviceInfo() : String {
            //on demande les infos du device a partir du fichier app.js donc dans la webview
            //puis dans la webview on utilise l'injection javascript pour recuperer/initialiser le device

            if(type== "Samsung")
            {
                // Reads host from the global Device.command, not from this outer instance, and
                // throws ClassCastException if that command is not a CommandSamsungHJ.
                var ip = (Device.command as CommandSamsungHJ).host
                return  """{"ip":"$ip","port":"166"}"""
            }
            else if(type == "LG")
            {
                // Gives the page port 8080 plus contextId and source in place of the Samsung port.
                var ip = (Device.command as CommandLGWebOs).host
                return  """{"ip":"$ip","port":"8080","contextId": 151, "source": "inapp"}"""

            }
            else
            {
                // Any other type gives the page an empty string, which is not JSON.
                return ""
            }

        }

        @JavascriptInterface
        fun openCodeDialogInterface()
        {
            // These dialog callbacks use the context stored by initSamsungHJ.
            DialogSamsung.openCodeDialog(context)
        }

        @JavascriptInterface
        fun closeCodeDialogInterface()
        {
            DialogSamsung.closeCodeDialog()
        }

        @JavascriptInterface
        fun openProgressDialogInterface()
        {
            DialogSamsung.openProgressDialog(context)
        }

        @JavascriptInterface
        fun closeProgressDialogInterface()
        {
            DialogSamsung.closeProgressDialog()
        }

        @JavascriptInterface
        fun openFailedDialogInterface()
        {
            DialogSamsung.openFailedDialog(context)
        }

        @JavascriptInterface
        fun closeFailedDialogInterface()
        {
            DialogSamsung.closeFailedDialog()
        }

        //donc ici c est pas cette classe qui utilisera la webview
        //c'est l injection JS et fichier app.js qui la lance
        private fun callAPIPost(urlApi : String,payload : String)
        {
            // Only the host of urlApi is used for the address, and its path is ignored.
            var host = Uri.parse(urlApi).host
            // The URL must carry step, app_id and device_id. A missing one makes !! throw inside
            // the bridge call, and no request is sent.
            var step = Uri.parse(urlApi).getQueryParameter("step")!!
            var app_id = Uri.parse(urlApi).getQueryParameter("app_id")!!
            var device_id= Uri.parse(urlApi).getQueryParameter("device_id")!!

            var service = Retrofit
                    .Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl("http://"+host+":8080")
                    .build()
                    .create(SamsungHJService::class.java)

            var body = RequestBody.create(MediaType.get("application/json"),payload)

            service
                    .call(step,app_id,device_id,body)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .onErrorReturn{ null }
                    .subscribe(
                            {it ->
                                // A failed request reaches the page as an error answer.
                                var answer = it?.body()?.string() ?: "{\"error\":${it?.code() ?: 0}}"
                                // Unwraps an auth_type object that arrives as an escaped string.
                                // {"a":"{\"auth_type\":\"x\"}"} becomes {"a":"{"auth_type":"x"}"},
                                // then {"a":{"auth_type":"x"}"}, then {"a":{"auth_type":"x"}}.
                                answer = answer.replace("\\\"","\"").replace("\"{\"auth_type","{\"auth_type").replace("\"}\"}","\"}}")
                                // A JSONException here, for a reply that is not a JSON object, is
                                // passed to the error handler below. That handler only logs, so
                                // the page never gets an answer.
                                var payloadToSend = JSONObject(answer)
                                // Quoting keeps quotes and backslashes in the values from ending
                                // the JavaScript string they are spliced into.
                                val stepArg = jsStringLiteral("step=$step")
                                val payloadArg = jsStringLiteral(payloadToSend.toString())
                                // Posting runs loadUrl on the WebView's own thread.
                                mWebView.post {
                                    // The page receives a two-element array, for example
                                    // ["step=1", "{\"error\":0}"].
                                    mWebView.loadUrl("javascript:getHttpJsonResponse([$stepArg,$payloadArg])")

                                }
                            },
                            {
                                Log.e("CommandSamsungHJ","callAPIPost : "+it)
                            }
                    )

        }


        private fun jsStringLiteral(value : String) : String
        {
            return JSONObject.quote(value).replace("%", "\\u0025")
        }

        private fun callAPIDelete(urlApi : String)
        {
            // Only the host is taken from urlApi. The hide call's reply is dropped, and errors are
            // printed and then swallowed through onErrorReturn.
            var host = Uri.parse(urlApi).host
            Retrofit
                    .Builder()
                    .baseUrl("http://"+host+":8080")
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(SamsungHJService::class.java)
                    .hide()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnError{
                        it.printStackTrace()
                    }
                    .onErrorReturn{
                        null
                    }
                    .subscribe()

        }


    }
}
