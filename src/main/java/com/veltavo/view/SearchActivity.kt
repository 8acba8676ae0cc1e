/*
 * Finds TVs on the local network and lists them so the user can pick one. When the screen opens,
 * an SSDP search, a probe of every subnet address on port 1925 and one request to a fixed Freebox
 * host all start together, and each adds matching devices to one list backed by the RecyclerView
 * adapter. A host that SSDP or the subnet probe already added is not added again. Tapping an entry
 * either saves that device for the app and closes the screen, or opens a store prompt when the
 * brand does not match. The reload menu starts a new search only after the last SSDP search has
 * ended.
 */
package com.veltavo.view

import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.veltavo.R
import com.veltavo.adapter.DeviceAdapter
import com.veltavo.app.CustomApp
import com.veltavo.app.FreeboxService
import com.veltavo.app.PhilipsService
import com.veltavo.dialog.DialogUtils

import java.net.InetAddress
import java.util.Locale
import java.util.concurrent.TimeUnit

import kupnp.SSDPService
import kupnp.controlpoint.ControlPointService
import kupnp.controlpoint.Device
import kupnp.controlpoint.DeviceDescription

import okhttp3.HttpUrl
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Project Discovery
 * Used to display devices
 */
class SearchActivity : MasterSearchActivity(), View.OnClickListener {
    /* List of devices */
    private lateinit var devices: MutableList<DeviceDescription>

    /* RecyclerView adapter that populate the view */
    private lateinit var adapter: DeviceAdapter

    /* Loading bar */
    private lateinit var progress: ProgressBar

    /* SSDP */
    private lateinit var sub: Subscription

    /**
     * Manually add TV to the devices list
     *
     * @param ip IP
     */
    private fun addManualyTV(ip: String) {
        val d = Device()
        d.friendlyName = "Manually TV Added"
        d.host = ip
        d.manufacturer = CustomApp.MANUFACTURER

        // The entry has no description location, only a device with a host, so the adapter and
        // onClick read it the same way as SSDP results.
        val dd = DeviceDescription(null, d)

        devices.add(dd)

        runOnUiThread { adapter.notifyDataSetChanged() }
    }

    /**
     * Get the local subnet prefix
     *
     * @return first three parts of the IP address followed by a dot
     */
    private val substringIp: String
        get() {
            val wm = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager

            val bytes = ByteArray(4)

            for (k in 0..3) {
                bytes[k] = (wm.connectionInfo.ipAddress shr k * 8 and 0xFF).toByte()
            }

            var ipAddress = InetAddress.getByAddress(bytes).hostAddress

            // An all-zero address means Wi-Fi reports no address, so a fixed prefix is used
            // instead.
            if (ipAddress == "0.0.0.0") ipAddress = "192.168.1."

            ipAddress = ipAddress.substringBeforeLast(".")

            return "$ipAddress."
        }

    /**
     * Perform devices discovery
     */
    private fun performDiscovery() {
        lateinit var ip: String

        progress.visibility = View.VISIBLE

        // concatMap fetches one description at a time, in the order the SSDP replies arrive.
        sub = SSDPService.msearch().concatMap { discover ->
            /* A missing LOCATION header falls back to an empty string */
            val url = HttpUrl.parse(discover.headers["LOCATION"] ?: "")?.newBuilder()

            // The path is reset to "/" so the LOCATION URL can serve as the Retrofit base; a
            // LOCATION that doesn't parse emits nothing for that reply.
            val baseUrl = url?.encodedPath("/")?.build() ?: return@concatMap Observable.empty<DeviceDescription>()

            ip = baseUrl.host()
            val service = ControlPointService.getDeviceService(baseUrl)

            // A fetch that takes over a second or throws an Exception yields no item, so one bad
            // device does not end the search.
            return@concatMap service.getDeviceDescription(discover.headers["LOCATION"] ?: "").timeout(1, TimeUnit.SECONDS).onExceptionResumeNext(Observable.empty<DeviceDescription>())
        }.doOnNext { device ->
            device.device?.host = ip

            var add = com.veltavo.app.Device.isCompatibleDevice(device.device)

            /* Fix compatibility */
            val type = device.device?.deviceType.orEmpty()

            // Gateways, WFA devices and devices whose service list mentions "orange" are dropped
            // even when the compatibility check accepts them.
            if (type.contains("gateway", true)) add = false
            if (type.contains("wfadevice", true)) add = false

            if (device.device!!.serviceList.toString().contains("orange", true)) add = false

            val manufacturer = device.device?.manufacturer.orEmpty()

            // Samsung devices are kept only when their type is a DIAL or remote-control receiver.
            if (manufacturer.contains("samsung", true)) {
                if (!type.contains("dialreceiver", true) && !type.contains("remotecontrolreceiver", true)) add = false
            }

            // A manufacturer containing "lg" anywhere, in any case, is kept only when it has a
            // model description.
            if (manufacturer.contains("lg", true)) {
                if (device.device!!.modelDescription == null) add = false
            }

            // SSDP replies repeat per device and service, so only the first entry per host is
            // kept. The list is only read and changed on the main thread.
            runOnUiThread {
                val already = devices.firstOrNull { it.device?.host == device.device?.host } != null

                if (!already && add) {
                    devices.add(device)
                    adapter.notifyDataSetChanged()
                }
            }
        }.doOnCompleted { runOnUiThread { progress.visibility = View.GONE } }.subscribe({ }, { error -> error.printStackTrace() })

        // The Philips and Freebox scans start together with SSDP and are not tied to sub, so
        // reload and onDestroy do not wait for them or stop them.
        performScanPhilips()
        performScanFreebox()
    }

    /**
     * Search for Freebox TV
     */
    private fun performScanFreebox() {
        // Any error or timeout becomes a null response, which the check below skips; a reply whose
        // code is neither 0 nor 404 adds the Freebox entry.
        Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create()).baseUrl("http://hd1.freebox.fr").build().create(FreeboxService::class.java).scan().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).timeout(1, TimeUnit.SECONDS).onErrorReturn { null as Response<ResponseBody>? }.doOnError { e -> e.printStackTrace() }.subscribe { response ->
            if (response != null && (response.code() != 0 && response.code() != 404)) {
                val d = Device()
                d.friendlyName = "Freebox TV"
                d.host = "hd1.freebox.fr"
                d.manufacturer = "Free"

                val dd = DeviceDescription(null, d)

                devices.add(dd)

                runOnUiThread { adapter.notifyDataSetChanged() }
            }
        }
    }

    /**
     * Search for Philips TV
     */
    private fun performScanPhilips() {
        val retrofit = Retrofit.Builder()
        // Computed once, so all 255 probes share one prefix.
        val ip = substringIp

        /* Probe every address of the local subnet on port 1925 */
        for (i in 1..255) {
            retrofit.baseUrl("http://$ip$i:1925").addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build().create(PhilipsService::class.java).scan().doOnNext { runOnUiThread {
                // A host found earlier, including by SSDP, is not added twice. The list is only
                // read and changed on the main thread.
                val already = devices.firstOrNull { it.device?.host == "$ip$i" } != null

                if (!already) {
                    val d = Device()
                    d.friendlyName = "Philips TV"
                    d.host = "$ip$i"
                    d.manufacturer = "Philips"

                    val dd = DeviceDescription(null, d)

                    devices.add(dd)
                    adapter.notifyDataSetChanged()
                }
            } }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).onErrorReturn { null as ResponseBody? }.subscribe()
        }
    }

    /**
     * OnClick
     *
     * @param view View
     */
    override fun onClick(view: View) {
        // The tag is read as an Int index into devices; views without a tag are ignored.
        if (view.tag != null) {
            val device = devices[view.tag as Int].device

            if (device != null) {
                val brand = device.manufacturer?.let { CustomApp.getBrand(it) }
                val packageName = device.manufacturer?.let { CustomApp.getPackage(it) }

                // The manufacturer is matched case-insensitively against the app's own
                // manufacturer; the manual entry always matches because it was created with that
                // value.
                val match = device.manufacturer?.lowercase(Locale.US)?.contains(CustomApp.MANUFACTURER, true)!!

                if (!match) {
                    // On a mismatch the screen stays open, so the user can choose another device.
                    DialogUtils(this).openGooglePlayPrompt(brand, packageName)
                    return
                }

                // The chosen device is kept in a shared field that other screens can read after
                // this one finishes.
                com.veltavo.app.Device.device = device
            }

            // This runs even when the entry has no device, so the screen still closes.
            showAds(CustomApp.inter_select)

            finish()
        }
    }

    /**
     * On create
     *
     * @param savedInstanceState Bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search)

        /* Init devices */
        devices = ArrayList()
        // The adapter is given the same list that every scan changes, so notifyDataSetChanged is
        // enough to show additions.
        adapter = DeviceAdapter(devices, this)
        progress = findViewById(R.id.progress_bar)

        /* Toolbar */
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.header_select_wifi)

        /* List */
        val recyclerView = findViewById<RecyclerView>(R.id.device_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val bundle = intent.extras
        // The manual entry is added before discovery starts, so it appears first and SSDP results
        // for the same host are skipped.
        bundle?.getString("IP")?.let { addManualyTV(it) }

        // This must run after devices, adapter and progress are set, because every scan writes to
        // them.
        performDiscovery()

        if (CustomApp.native) refreshAd()
    }

    /**
     * On destroy: the SSDP search stops with the screen
     */
    override fun onDestroy() {
        sub.unsubscribe()
        super.onDestroy()
    }

    /**
     * On options
     *
     * @param menu Menu
     * @return True
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.toolbar_main, menu)

        return true
    }

    /**
     * On MenuItem click
     *
     * @param item MenuItem
     * @return True if handled
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.reload -> {
                // While an SSDP search is still running, reload does nothing but still counts as
                // handled.
                if (sub.isUnsubscribed) {
                    devices.clear()
                    adapter.notifyDataSetChanged()

                    performDiscovery()
                }

                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
