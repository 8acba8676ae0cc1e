/*
 * Shows a list of discovered network devices as clickable cards in a RecyclerView, one row per
 * entry of the given list. Each row shows that entry's friendly name and host. All cards share one
 * click listener, and each card carries its row index in its tag so the listener can tell which
 * device was chosen.
 */
package com.veltavo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.R
import kupnp.controlpoint.DeviceDescription

class DeviceAdapter(private val devices: List<DeviceDescription>, private val itemClickListener: View.OnClickListener) : RecyclerView.Adapter<DeviceAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return devices.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = devices[position]
        holder.cardView.setOnClickListener(itemClickListener)
        // The tag is rewritten on every bind because holders are recycled, and a stale tag would
        // report an earlier row's position.
        holder.cardView.tag = position
        holder.deviceName.text = item?.device?.friendlyName
        holder.deviceIp.text = item?.device?.host
        // The address row is hidden when the device reports no host, and shown again when a
        // reused row gets a device that has one.
        if (holder.deviceIp.text.isNullOrEmpty()){
            holder.deviceIp.visibility = View.GONE
        } else {
            holder.deviceIp.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_device, parent, false)
        return ViewHolder(view)
    }

    /**
     * Looks up the three views once per inflated row, so binding does not search the layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView = itemView.findViewById<CardView>(R.id.card_view)
        val deviceName = itemView.findViewById<TextView>(R.id.device_name)
        val deviceIp = itemView.findViewById<TextView>(R.id.device_ip)
    }

}
