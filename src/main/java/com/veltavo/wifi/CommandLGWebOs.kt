/*
 * Drives an LG webOS TV through a JavaScript page held in a WebView. initLGWebOS loads a bundled
 * asset page with JavaScript enabled and exposes WebAppInterface to it. Each remote key method
 * turns into a sendLgWebOsCommand call in that page. The page calls back through the bridge to
 * read the TV host, to have HTTP requests made on port 8080 through Retrofit, and to receive POST
 * answers via its getHttpJsonResponse function.
 */
package com.veltavo.wifi

import android.annotation.SuppressLint
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import com.veltavo.app.Command
import com.veltavo.app.Device
import com.veltavo.app.LGService

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CommandLGWebOs(var host: String) : Command {
    lateinit var frag: Fragment
    lateinit var myWebView: WebView

	/**
	 * Commands sent before initLGWebOS has stored a WebView are dropped, rather than failing on
	 * the unset lateinit field.
	 */
	fun callJS(command: String) {
		if (this::myWebView.isInitialized) myWebView.loadUrl(command)
	}

	@SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    fun initLGWebOS(webView: WebView) {

		myWebView = webView

		val settings = myWebView.settings
		settings.javaScriptEnabled = true
		settings.domStorageEnabled = true
		settings.databaseEnabled = true
        // The page reaches the bridge as "Android", and the type "LG" picks the LG branch of
        // getCurrentDeviceInfo.
        myWebView.addJavascriptInterface(WebAppInterface(myWebView, "LG"), "Android")

		myWebView.webViewClient = object : WebViewClient() {

			override fun onPageFinished(view: WebView, url: String) {
				// Calling this only after the page has finished loading means initDeviceInfo is
				// already defined by the page's script; it runs again on every finished load.
				myWebView.loadUrl("javascript:initDeviceInfo()")
			}
		}

		val url = "file:///android_asset/com1/index.html"
		myWebView.loadUrl(url)
	}


	/**
	 * Each key method passes a fixed key name to the page, and the names don't always match the
	 * methods: sendOk sends 'Select', sendReturn sends 'Back' and sendSource sends 'Input'.
	 */
	override fun send0() {
		callJS("javascript:sendLgWebOsCommand('0')")
	}

	override fun send1() {
		callJS("javascript:sendLgWebOsCommand('1')")
	}

	override fun send2() {
		callJS("javascript:sendLgWebOsCommand('2')")
	}

	override fun send3() {
		callJS("javascript:sendLgWebOsCommand('3')")
	}

	override fun send4() {
		callJS("javascript:sendLgWebOsCommand('4')")
	}

	override fun send5() {
		callJS("javascript:sendLgWebOsCommand('5')")
	}

	override fun send6() {
		callJS("javascript:sendLgWebOsCommand('6')")
	}

	override fun send7() {
		callJS("javascript:sendLgWebOsCommand('7')")
	}

	override fun send8() {
		callJS("javascript:sendLgWebOsCommand('8')")
	}

	override fun send9() {
		callJS("javascript:sendLgWebOsCommand('9')")
	}

	override fun sendBlue() {
		callJS("javascript:sendLgWebOsCommand('Blue')")
	}

	override fun sendBackward() {
		callJS("javascript:sendLgWebOsCommand('Skip_Back')")
	}

	override fun sendDown() {
		callJS("javascript:sendLgWebOsCommand('Navigate_Down')")
	}

	override fun sendExit() {
		callJS("javascript:sendLgWebOsCommand('Exit')")
	}

	override fun sendForward() {
		callJS("javascript:sendLgWebOsCommand('Skip_Forward')")
	}

	override fun sendGreen() {
		callJS("javascript:sendLgWebOsCommand('Green')")
	}

	override fun sendHome() {
		callJS("javascript:sendLgWebOsCommand('Home')")
	}

	override fun sendLeft() {
		callJS("javascript:sendLgWebOsCommand('Navigate_Left')")
	}

	override fun sendMenu() {
		callJS("javascript:sendLgWebOsCommand('Menu')")
	}

	override fun sendMute() {
		callJS("javascript:sendLgWebOsCommand('Mute')")
	}

	override fun sendOk() {
		callJS("javascript:sendLgWebOsCommand('Select')")
	}

	override fun sendPause() {
		callJS("javascript:sendLgWebOsCommand('Pause')")
	}

	override fun sendPlay() {
		callJS("javascript:sendLgWebOsCommand('Play')")
	}

	override fun sendPower() {
		callJS("javascript:sendLgWebOsCommand('Power')")
	}

	override fun sendProgDown() {
		callJS("javascript:sendLgWebOsCommand('Channel_Down')")
	}

	override fun sendProgUp() {
		callJS("javascript:sendLgWebOsCommand('Channel_Up')")
	}

	override fun sendRec() {
		callJS("javascript:sendLgWebOsCommand('Record')")
	}

	override fun sendRed() {
		callJS("javascript:sendLgWebOsCommand('Red')")
	}

	override fun sendReturn() {
		callJS("javascript:sendLgWebOsCommand('Back')")
	}

	override fun sendRight() {
		callJS("javascript:sendLgWebOsCommand('Navigate_Right')")
	}

	override fun sendSource() {
		callJS("javascript:sendLgWebOsCommand('Input')")
	}

	override fun sendStop() {
		callJS("javascript:sendLgWebOsCommand('Stop')")
	}

	override fun sendUp() {
		callJS("javascript:sendLgWebOsCommand('Navigate_Up')")
	}

	override fun sendVolDown() {
		callJS("javascript:sendLgWebOsCommand('Volume_Down')")
	}

	override fun sendVolUp() {
		callJS("javascript:sendLgWebOsCommand('Volume_Up')")
	}

	override fun sendYellow() {
		callJS("javascript:sendLgWebOsCommand('Yellow')")
	}

	inner class WebAppInterface(private val mWebView: WebView, val type: String) {

		@JavascriptInterface
		fun getCurrentDeviceInfo(): String {
			// Types other than "Samsung" and "LG" get an empty string. For "LG", Device.command
			// must be a CommandLGWebOs or the cast throws; with host h the page gets
			// {"ip":"h","port":"8080","contextId": 151, "source": "inapp"}.
			var ip = ""
			if (type == "Samsung") {
				val tvHost = (Device.command as CommandSamsungHJ).host
				ip = "{\"ip\":\"$tvHost\",\"port\":\"166\"}"

			} else if (type == "LG") {
				val tvHost = (Device.command as CommandLGWebOs).host
				ip = "{\"ip\":\"$tvHost\",\"port\":\"8080\",\"contextId\": 151, \"source\": \"inapp\"}"
			}
			return ip
		}

		@JavascriptInterface
		fun sendHttpRequest(payload: String, url: String) {
			callAPIPost(url, payload)
		}

		private fun callAPIPost(url: String, payload: String) {

			// The url's query must carry step, app_id and device_id, or the !! below throws before
			// any request. Only the url's host is kept, and the request always goes to port 8080.
			val uri = Uri.parse(url)
			val step = uri.getQueryParameter("step")
			val app_id = uri.getQueryParameter("app_id")
			val device_id = uri.getQueryParameter("device_id")
			val host = uri.host

            val service = Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl("http://$host:8080")
                    .build().create(LGService::class.java)


			val body = RequestBody.create(MediaType.get("application/json"), payload)
			// The request runs on an IO thread and the result lands on the main thread.
			// onErrorReturn turns a failed call into a null response, so the page still gets an
			// answer, {"error":0}.
			service.call(step!!, app_id!!, device_id!!, body)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.onErrorReturn { null }
					.subscribe({ response ->

						// A failed request reaches the page as an error answer.
						val answer = response?.body()?.string() ?: "{\"error\":${response?.code() ?: 0}}"
						// The TV returns the nested JSON object as an escaped string; unwrap it
						val unwrapped = answer
								.replace("\\\"", "\"")
								.replace("\"{\"auth_type", "{\"auth_type")
								.replace("\"}\"}", "\"}}")
						// Example: {"a":"{\"auth_type\":\"x\"}"} becomes {"a":{"auth_type":"x"}}
						// after the three replacements. JSONObject throws if the text is still not
						// valid JSON.
						val payloadToSend = JSONObject(unwrapped)

						// quote makes both values JavaScript string literals, so quotes inside the
						// payload can't break the script; the page receives a two-element array
						// such as ["step=s", "{...}"].
						val stepArg = JSONObject.quote("step=$step")
						val payloadArg = JSONObject.quote(payloadToSend.toString())
						// evaluateJavascript must run on the WebView's thread, so the call is
						// posted there instead of running on the subscriber's thread.
						mWebView.post {
							mWebView.evaluateJavascript("getHttpJsonResponse([$stepArg,$payloadArg])", null)
						}
					}, { err -> Log.e("CommandLGWebOs", "callAPIPost : $err") })

		}


		@JavascriptInterface
		fun closeFailedDialogInterface() {

		}

		@JavascriptInterface
		fun closeCodeDialogInterface() {

		}

		@JavascriptInterface
		fun openFailedDialogInterface() {

		}

		@JavascriptInterface
		fun openCodeDialogInterface() {

		}

		@JavascriptInterface
		fun closeProgressDialogInterface() {

		}

		@JavascriptInterface
		fun openProgressDialogInterface() {

		}

		@JavascriptInterface
		fun log(level: String, msg: String) {
			Log.e(level, msg)
		}

		@JavascriptInterface
		fun hidePin(url: String) {
			callAPIDelete(url)
		}

		/**
		 * Only the url's host is used; hide() takes no arguments from the page.
		 */
		private fun callAPIDelete(url: String) {
			val uri = Uri.parse(url)
			val host = uri.host
			val service = Retrofit.Builder()
					.baseUrl("http://$host:8080")
					.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
					.build().create(LGService::class.java)

			// Errors are printed and then replaced by null, so the bare subscribe() never receives
			// an error it has no handler for; nothing is reported back to the page.
			service.hide()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.doOnError { err -> err.printStackTrace() }
					.onErrorReturn { null }
					.subscribe()
		}
	}
}
