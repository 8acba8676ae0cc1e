/*
 * Sends remote-control keys to a Livebox over HTTP on port 8080. The constructor puts the given IP
 * into the base URL and builds a single LiveboxService that every key reuses. Each send method
 * passes a fixed key code to sendCommande, which fires the call on an IO thread and ignores the
 * reply. Some buttons share a code: play, pause and stop all send "164", home and menu send "139",
 * and exit and return send "158".
 */
package com.veltavo.wifi

import com.veltavo.app.Command
import com.veltavo.app.LiveboxService

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CommandLivebox(ip: String) : Command {

    var host = "http://@@ip@@:8080"
	private var retrofitService: LiveboxService? = null

	/**
	 * Retrofit's baseUrl throws if the IP doesn't form a valid URL, so a bad ip makes construction
	 * fail.
	 */
	init {
		host = host.replace("@@ip@@", ip)
        val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(host).build()
		retrofitService = retrofit.create(LiveboxService::class.java)
	}

	/**
	 * Each press is a separate, unchained request, so several quick presses can reach the box in
	 * any order. The first and third arguments are the same on every call; only key changes.
	 */
	private fun sendCommande(key: String) {
		retrofitService?.call("01", key, "0")
				?.observeOn(AndroidSchedulers.mainThread())
				?.subscribeOn(Schedulers.io())
				?.doOnError { error -> error.printStackTrace() }
				?.onErrorReturn { null }
				?.subscribe()
	}

	override fun send0() {
		sendCommande("512")
	}

	override fun send1() {
		sendCommande("513")
	}

	override fun send2() {
		sendCommande("514")
	}

	override fun send3() {
		sendCommande("515")
	}

	override fun send4() {
		sendCommande("516")
	}

	override fun send5() {
		sendCommande("517")
	}

	override fun send6() {
		sendCommande("518")
	}

	override fun send7() {
		sendCommande("519")
	}

	override fun send8() {
		sendCommande("520")
	}

	override fun send9() {
		sendCommande("521")
	}

	override fun sendBlue() {
		sendCommande("")
	}

	override fun sendBackward() {
		sendCommande("168")
	}

	override fun sendDown() {
		sendCommande("108")
	}

	override fun sendExit() {
		sendCommande("158")
	}

	override fun sendForward() {
		sendCommande("159")
	}

	override fun sendGreen() {
		sendCommande("")
	}

	override fun sendHome() {
		sendCommande("139")
	}

	override fun sendLeft() {
		sendCommande("105")
	}

	override fun sendMenu() {
		sendCommande("139")
	}

	override fun sendMute() {
		sendCommande("113")
	}

	override fun sendOk() {
		sendCommande("352")
	}

	override fun sendPause() {
		sendCommande("164")
	}

	override fun sendPlay() {
		sendCommande("164")
	}

	override fun sendPower() {
		sendCommande("116")
	}

	override fun sendProgDown() {
		sendCommande("403")
	}

	override fun sendProgUp() {
		sendCommande("402")
	}

	override fun sendRec() {
		sendCommande("167")
	}

	override fun sendRed() {
		sendCommande("")
	}

	override fun sendReturn() {
		sendCommande("158")
	}

	override fun sendRight() {
		sendCommande("106")
	}

	override fun sendSource() {
		sendCommande("")
	}

	override fun sendStop() {
		sendCommande("164")
	}

	override fun sendUp() {
		sendCommande("103")
	}

	override fun sendVolDown() {
		sendCommande("114")
	}

	override fun sendVolUp() {
		sendCommande("115")
	}

	override fun sendYellow() {
		sendCommande("")
	}


}
