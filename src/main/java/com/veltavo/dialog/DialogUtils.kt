/*
 * Builds and shows three themed alert dialogs on the held context: a failed device connection, no
 * Wi-Fi, and an offer to open a store page for a manufacturer's app. Each method makes a fresh
 * builder wrapped in the DialogThemeMessage theme, then sets a title, a message and two buttons,
 * and shows the dialog at once; nothing is kept between calls. Each positive button hands the work
 * elsewhere: a local broadcast, the system Wi-Fi settings, or a store page. Each negative button
 * only cancels the dialog. All text is read through context?.getString, so a null context gives
 * null text.
 */
package com.veltavo.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.appcompat.view.ContextThemeWrapper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.veltavo.R
import com.veltavo.app.CustomApp
import java.util.Locale

/**
 * Dialog utility class
 * @constructor
 * @param context Context used to build and act on the dialogs
 */
class DialogUtils(var context: Context?) {

    /**
     * Shows the no-device-connection dialog, whose positive button asks the app to start a new
     * device search.
     */
    fun openFailedConnexion()
    {
        //AlertDialog builder
        val alertDialogBuilder = android.app.AlertDialog.Builder(ContextThemeWrapper(context, R.style.DialogThemeMessage))

        alertDialogBuilder.apply {
            //Build dialog
            setTitle(this@DialogUtils.context?.getString(R.string.No_device_connexion_title))
            setMessage(this@DialogUtils.context?.getString(R.string.No_device_connexion_message))
            setPositiveButton(this@DialogUtils.context?.getString(R.string.Screen_Search_Title)) { _, _ ->
                try {
                    //Send broadcast search action
                    this@DialogUtils.context?.let {
                        // LocalBroadcastManager delivers only inside this app's process, so only
                        // receivers registered there for the REMOTE_SEARCH action react.
                        LocalBroadcastManager.getInstance(it)
                                .sendBroadcast(Intent("com.remote.universal.REMOTE_SEARCH"))
                    }
                } catch (e: Exception) {
                    Log.e("DialogUtils", e.message!!)
                }
            }
            // Only closes the dialog, so no search is started.
            setNegativeButton("Ok") { dialog, _ ->
                dialog.cancel()
            }
        }

        //Open dialog
        val alertDialog = alertDialogBuilder.create()
        alertDialog?.show()
    }

    /**
     * Shows the no-Wi-Fi dialog, whose positive button leads the user to the system Wi-Fi
     * settings.
     */
    fun openFailedWifi()
    {
        //AlertDialog builder
        val alertDialogBuilder = android.app.AlertDialog.Builder(ContextThemeWrapper(context, R.style.DialogThemeMessage))

        alertDialogBuilder.apply {
            //Build dialog
            setTitle(this@DialogUtils.context?.getString(R.string.No_wifi_title))
            setMessage(this@DialogUtils.context?.getString(R.string.No_wifi_message))
            // If no activity can handle ACTION_WIFI_SETTINGS, the exception is caught and logged,
            // and the dialog just closes.
            setPositiveButton(this@DialogUtils.context?.getString(R.string.Settings)) { _, _ ->
                try {
                    //Open settings
                    this@DialogUtils.context?.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                } catch (e: Exception) {
                    Log.e("DialogUtils", e.message!!)
                }
            }
            setNegativeButton("Ok") { dialog, _ ->
                dialog.cancel()
            }
        }

        //Open dialog
        val alertDialog = alertDialogBuilder.create()
        alertDialog?.show()
    }

    /**
     * Asks whether to open the store page for packageName, using the manufacturer name, with its
     * first letter capitalized, as the title.
     */
    fun openGooglePlayPrompt(manufacturer: String?, packageName: String?)
    {
        //AlertDialog builder
        val alertDialogBuilder = android.app.AlertDialog.Builder(ContextThemeWrapper(context, R.style.DialogThemeMessage))

        //Make manufacturer start with an uppercase
        val title = if (manufacturer != null && manufacturer.isNotEmpty()) {
            // Only a lowercase first character is title-cased, using the default locale. For
            // example, "acme" becomes "Acme" and "ACME" stays as it is. A null or empty
            // manufacturer passes through unchanged, so the dialog may have no title.
            val first = manufacturer[0].let { char -> if (char.isLowerCase()) char.titlecase(Locale.getDefault()) else char.toString() }
            first+manufacturer.substring(1)
        } else manufacturer
        val brand = CustomApp.getBrand(CustomApp.MANUFACTURER)

        alertDialogBuilder.apply {
            //Build dialog
            setTitle(title)
            // Store_Message takes brand as its first format argument and the capitalized title as
            // its second.
            setMessage(this@DialogUtils.context?.getString(R.string.Store_Message, brand, title))
            // When packageName is null or empty, pressing Yes only closes the dialog.
            setPositiveButton(this@DialogUtils.context?.getString(R.string.Yes)) { _, _ ->
                if(packageName != null && packageName.isNotEmpty()) {
                    try {
                        // The market scheme targets an installed store app first.
                        this@DialogUtils.context?.startActivity(Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                        ))
                    } catch (anfe: android.content.ActivityNotFoundException) {
                        // Reached only when no activity handles the market URI; the same package
                        // is then opened through the https store URL, usually in a browser.
                        this@DialogUtils.context?.startActivity(Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        ))
                    }
                }
            }
            setNegativeButton(this@DialogUtils.context?.getString(R.string.No)) { dialog, _ ->
                dialog.cancel()
            }
        }

        //Open dialog
        val alertDialog = alertDialogBuilder.create()
        alertDialog?.show()
    }
}
