/*
 * Holds the single app-wide selection of a discovered UPnP device, together with the display name
 * and the Command object used to drive it. initRemote picks one of two paths: an infrared path
 * keyed on an exact manufacturer match, or a network path keyed on substring matches. Each path
 * sets name and command, then announces the result through local broadcasts. The Philips and Sony
 * network branches first probe the device over HTTP and finish asynchronously on the main thread.
 * clear resets the state, and isCompatibleDevice pre-filters devices using the same manufacturer
 * substrings as the network path.
 */
package com.veltavo.app

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.veltavo.R
import com.veltavo.dialog.DialogLG
import com.veltavo.dialog.DialogSamsung
import com.veltavo.dialog.DialogSony
import com.veltavo.ir.CommandIR
import com.veltavo.wifi.CommandContinental
import com.veltavo.wifi.CommandEmpty
import com.veltavo.wifi.CommandFree
import com.veltavo.wifi.CommandGrundig
import com.veltavo.wifi.CommandLG
import com.veltavo.wifi.CommandLGWebOs
import com.veltavo.wifi.CommandLivebox
import com.veltavo.wifi.CommandPanasonic
import com.veltavo.wifi.CommandPhilips
import com.veltavo.wifi.CommandPhilipsAndroid
import com.veltavo.wifi.CommandRoku
import com.veltavo.wifi.CommandSamsung
import com.veltavo.wifi.CommandSamsungHJ
import com.veltavo.wifi.CommandSamsungOld
import com.veltavo.wifi.CommandSony
import com.veltavo.wifi.CommandSonyAndroid
import com.veltavo.wifi.CommandTCL
import com.veltavo.wifi.CommandTelefunken

import java.util.Locale

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object Device {

    /**
     * Currently selected device. initRemote does nothing while it is null, and the Philips and
     * Sony callbacks re-read it, so a clear during their probe leaves command untouched.
     */
    var device: kupnp.controlpoint.Device? = null

    /**
     * Display name set by the init branches, either a brand label or the localized not-connected
     * text; read through getName.
     */
    private var name: String? = null

    /**
     * Starts as CommandEmpty and is set back to one by clear. Branches that cannot resolve a
     * device leave the previous value in place.
     */
    var command: Command? = CommandEmpty()

    fun clear(context: Context)
    {
        // Dialogs are closed before the fields are reset, so none stays open for a device that is
        // no longer selected.
        closeDialog()

        this.device = null

        this.name = null

        this.command = CommandEmpty()

        // Sent last, so receivers that read Device see the cleared fields.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_CLEARED"))

    }

    private fun closeDialog()
    {
        DialogSony.closeDialog()
        DialogSamsung.closeAllDialog()
        DialogLG.closeCodeDialog()
    }

    fun getName(): String? = name

    private fun initRemoteIR(context: Context)
    {
        // Locale.US keeps lowercasing independent of the phone's language, for example Turkish
        // rules would map "I" to a dotless i. A missing device or manufacturer becomes "" and
        // falls to else.
        val manufacturer: String = device?.manufacturer?.toLowerCase(Locale.US) ?: ""

        // Exact match, unlike the substring tests in initRemoteWifi, so "lg electronics" lands in
        // else here.
        when(manufacturer)
        {
            "panasonic" ->
            {
                name = "PANASONIC"

                command = CommandIR(context, R.raw.panasonic1)
            }

            "access" ->
            {
                // The manufacturer string "access" is shown as TELEFUNKEN, the same mapping the
                // network path uses.
                name = "TELEFUNKEN"

                command = CommandIR(context, R.raw.funken1)
            }

            "toshiba" ->
            {
                name = "TOSHIBA"

                command = CommandIR(context, R.raw.toshiba1)
            }

            "philips" ->
            {
                name = "PHILIPS"

                command = CommandIR(context, R.raw.philips1)
            }

            "lg" ->
            {
                name = "LG"

                command = CommandIR(context, R.raw.lg1)
            }

            "tcl" ->
            {
                name = "TCL"

                command = CommandIR(context, R.raw.tcl1)
            }

            "sony" ->
            {
                name = "SONY"

                command = CommandIR(context, R.raw.sony1)
            }

            "samsung" ->
            {
                name = "SAMSUNG"

                command = CommandIR(context, R.raw.samsung1)
            }

            "ultralogic" ->
            {
                // "ultralogic" is likewise shown as GRUNDIG on both paths.
                name = "GRUNDIG"

                command = CommandIR(context, R.raw.grundig1)
            }

            else ->
            {
                // Unknown manufacturers only get the not-connected label. command keeps its
                // previous value, and REMOTE_INITIALIZED is still sent below.
                name = context.getString(R.string.Not_connected)
            }
        }

        // Sent after every branch above, including the not-connected one.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
    }

    private fun initRemoteWifi(context: Context)
    {
        val manufacturer: String = device?.manufacturer?.toLowerCase(Locale.US) ?: ""

        // Branches are tested top to bottom and the first substring hit wins, so order decides
        // names that contain several keys. The Orange check looks at the service list rather than
        // the manufacturer.
        when {
            manufacturer.contains("samsung") ->
            {
                // Without a host the method returns before setting name or broadcasting anything.
                val ip = device?.host ?: return

                name = "SAMSUNG"

                // The model name is mapped to a platform label. A null model name or an unmatched
                // label falls through to the not-connected handling below.
                val platform = device?.modelName?.let { SamsungPlateform.getSamsungPlatform(it) }

                if (null != platform) {
                    when (platform) {
                        "SAMSUNG_OS" -> {
                            command = CommandSamsungOld(context, ip)

                            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))

                            return
                        }

                        "TRANSITION_OS" -> {
                            command = CommandSamsungHJ(ip)

                            // The HJ-specific broadcast is sent before the generic
                            // REMOTE_INITIALIZED.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.INIT_SAMSUNG_HJ"))

                            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))

                            return
                        }

                        "TYZEN_OS" -> {
                            command = CommandSamsung(ip)

                            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))

                            return
                        }
                    }
                }

                    // Reached only when no platform branch returned; command is left unchanged.
                    name = context.getString(R.string.Not_connected)

                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            }

            manufacturer.contains("panasonic") ->
            {
                // The name is set even when the host is null, in which case no command is created
                // and nothing is broadcast.
                name = "PANASONIC"

                device?.host?.let {

                    command = CommandPanasonic(it)

                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                }
            }

            manufacturer.contains("access") ->
            {
                name = "TELEFUNKEN"

                device?.host?.let {

                    command = CommandTelefunken(it)

                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                }
            }

            manufacturer.contains("philips") ->
            {
                name = "PHILIPS"

                // Completion runs later on the main thread, receiving the probe's HTTP status, or
                // 0 when the request failed.
                isPhilipsNew(device!!.host!!) {

                    // Device is re-read inside the callback. If clear ran during the probe, host
                    // is null and nothing changes.
                    device?.host?.let { host ->

                        if (it == 200) {

                            // Status 200 selects CommandPhilips. Any other status, including 0,
                            // selects CommandPhilipsAndroid, which announces INIT_PHILIPS_ANDROID
                            // instead of REMOTE_INITIALIZED.
                            command = CommandPhilips(host)

                            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))

                        }

                        else
                        {
                            command = CommandPhilipsAndroid(host)

                            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.INIT_PHILIPS_ANDROID"))
                        }
                    }
                }
            }

            manufacturer.contains("sony") ->
            {
                name = "SONY"

                // Same asynchronous probe as Philips, against the device's default HTTP port.
                isSonyNew(device!!.host!!) {

                    device?.host?.let { host ->

                        if (it == 404) {

                            // Only a 404 selects CommandSony. Any other status, including 0 from a
                            // failed request, selects CommandSonyAndroid.
                            command = CommandSony(host)

                            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))

                        }

                        else
                        {
                            command = CommandSonyAndroid(host)

                            // The broadcast carries isFirstTest set to true. REMOTE_INITIALIZED is
                            // not sent from this branch.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.INIT_SONY_ANDROID").putExtra("isFirstTest", true))

                        }
                    }
                }
            }

            manufacturer.contains("lg") ->
            {
                name = "LG"

                device?.host?.let { host ->

                    val webos = device?.modelDescription?.contains("webos", true) ?: false

                    // modelDescription is searched for "webos" ignoring case. A missing
                    // description counts as not webOS.
                    if (webos)
                    {
                        command = CommandLGWebOs(host)

                        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.INIT_LG_WEBOS"))

                        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                    }

                    else
                    {
                        command = CommandLG(context, host)

                        // The non-webOS branch sends only INIT_LG, with no REMOTE_INITIALIZED from
                        // here.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.INIT_LG"))
                    }
                }
            }

            manufacturer.contains("free") ->
            {
                name = "FREE"

                // Needs no host; CommandFree is built from the context alone.
                command = CommandFree(context)

                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.INIT_FREE"))
            }

            manufacturer.contains("ultralogic") ->
            {
                name = "GRUNDIG"

                device?.host?.let {

                    command = CommandGrundig(it)

                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                }
            }

            manufacturer.contains("roku") ->
            {
                name = "ROKU"

                device?.host?.let {

                    command = CommandRoku(it)

                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                }
            }

            manufacturer.contains("tcl") ->
            {
                name = "TCL"

                device?.host?.let {

                    command = CommandTCL(it)

                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                }
            }

            manufacturer.contains("continental") ->
            {
                name = "CONTINENTAL"

                device?.host?.let {

                    command = CommandContinental(it)

                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                }
            }

            // serviceList.toString() turns a null list into "null", which does not match, so the
            // test is false rather than throwing.
            device?.serviceList.toString().contains("orange") ->
            {
                name = "LIVEBOX"

                device?.host?.let {

                    command = CommandLivebox(it)

                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                }
            }

            else ->
            {
                // Fallback for a manufacturer no branch recognises. The not-connected label is
                // shown, the device is reported through Utils.sendNotConnectedEvent, and command
                // keeps its previous value.
                name = context.getString(R.string.Not_connected)

                Utils.sendNotConnectedEvent(device!!)

                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            }
        }
    }

    fun initRemote(context: Context, isConfigureForIR: Boolean)
    {
        // Returns without any broadcast when no device is selected.
        if(device == null) return

        if(isConfigureForIR) initRemoteIR(context)

        else initRemoteWifi(context)
    }

    /**
     * Applies the same substring keys as initRemoteWifi plus the Orange service-list check. For
     * example, "LG Electronics" lowercases to "lg electronics" and matches "lg". A device accepted
     * here but with no matching branch there would end in the not-connected fallback, so the two
     * lists need to stay in step.
     */
    fun isCompatibleDevice(device: kupnp.controlpoint.Device?): Boolean
    {
        val manufacturer: String = device?.manufacturer?.toLowerCase(Locale.US) ?: ""

        val list = arrayOf("samsung", "panasonic", "access", "philips", "sony", "lg", "free", "ultralogic", "roku", "tcl", "continental")

        for (value in list)
        {
            if (manufacturer.contains(value)) return true
        }

        if (device?.serviceList.toString().contains("orange")) return true

        return false
    }

    private fun isPhilipsNew(host: String, completion: (Int) -> Unit)
    {
        // A new Retrofit client is built for each probe, with port 1925 appended to the host.
        val retrofit = Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create()).baseUrl("http://$host:1925").build()

        val service = retrofit.create(PhilipsService::class.java)

        // Work runs on the io scheduler and results arrive on the main thread. Errors become a
        // null item, so the subscriber still runs and reports status 0.
        service.callIsNew().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).onErrorReturn{ null }.doOnError { it.printStackTrace()

        }.subscribe {

            completion(it?.code() ?: 0)
        }
    }

    private fun isSonyNew(host: String, completion: (Int) -> Unit)
    {
        // The base URL has no port, so the default HTTP port 80 is used.
        val retrofit = Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create()).baseUrl("http://$host").build()

        val service = retrofit.create(SonyService::class.java)

        service.callIsNew().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).onErrorReturn{ null }.doOnError { it.printStackTrace()

        }.subscribe {

            completion(it?.code() ?: 0)
        }
    }

    /**
     * this@Device separates the object's field from the parameter of the same name.
     */
    fun setName(name: String?) {this@Device.name = name }
}
