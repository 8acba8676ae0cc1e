/*
 * Shows a fixed list of TV brands in a RecyclerView and lets the user pick one. onCreate builds
 * the list and hands it to DeviceAdapter with this activity as the click listener. onClick maps
 * the tapped view's tag back to a list entry. A brand matching CustomApp.MANUFACTURER is stored in
 * the app-wide com.veltavo.app.Device.device, then an interstitial ad is shown and the screen
 * closes; any other brand opens a store prompt and keeps the screen open.
 */
package com.veltavo.view

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.R
import com.veltavo.adapter.DeviceAdapter
import com.veltavo.app.CustomApp
import com.veltavo.dialog.DialogUtils
import java.util.Locale
import kupnp.controlpoint.Device
import kupnp.controlpoint.DeviceDescription

class SelectActivity : MasterSearchActivity(), View.OnClickListener {

    private lateinit var adapter: DeviceAdapter

    /**
     * Assigned only by initDeviceList; onCreate must call that before building the adapter, and
     * onClick indexes into it, so any earlier access throws an uninitialized lateinit error.
     */
    private lateinit var devices: MutableList<DeviceDescription>

    private fun initDeviceList() {
        devices = mutableListOf(
            DeviceDescription(device = Device(name = "SAMSUNG TV", manufacturer = "samsung")),
            DeviceDescription(device = Device(name = "PANASONIC TV", manufacturer = "panasonic")),
            DeviceDescription(device = Device(name = "TELEFUNKEN TV", manufacturer = "access")),
            DeviceDescription(device = Device(name = "PHILIPS TV", manufacturer = "philips")),
            DeviceDescription(device = Device(name = "SONY TV", manufacturer = "sony")),
            DeviceDescription(device = Device(name = "LG TV", manufacturer = "lg")),
            DeviceDescription(device = Device(name = "TOSHIBA TV", manufacturer = "toshiba")),
            DeviceDescription(device = Device(name = "GRUNDIG TV", manufacturer = "ultralogic")),
            DeviceDescription(device = Device(name = "TCL TV", manufacturer = "tcl"))
        )
    }

    override fun onClick(view: View) {
        // Expects the tag to be the row's Int position in devices; views with no tag are ignored.
        if (view.tag != null) {
            val description = devices[view.tag as Int]

            description.device?.let {
                val manufacturer = it.manufacturer?.lowercase(Locale.US)

                val pkg = it.manufacturer?.let { name -> CustomApp.getPackage(name) }

                // Example: tapping index 5 gives manufacturer "lg"; if MANUFACTURER is "lg" the
                // device is kept, otherwise the prompt gets "lg" and getPackage("lg"). A null
                // manufacturer compares as null.
                if (CustomApp.MANUFACTURER != it.manufacturer?.lowercase(Locale.US)) {
                    // The selected brand is handled by another app: offer it and stay here
                    DialogUtils(this).openGooglePlayPrompt(manufacturer, pkg)
                    return
                }
                com.veltavo.app.Device.device = it
            }

            // Also reached when the entry has no device, so the screen still closes.
            showAds(CustomApp.inter_select)

            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search)

        val progressBar: ProgressBar = findViewById(R.id.progress_bar)
        // The list is static, so the spinner from the shared search layout is hidden at once.
        progressBar.visibility = View.GONE

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.title = getString(R.string.header_select_ir)

        initDeviceList()

        adapter = DeviceAdapter(devices, this)

        val recyclerView: RecyclerView = findViewById(R.id.device_recycler_view)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.adapter = adapter

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (CustomApp.native) {
            refreshAd()
        }
    }
}
