/*
 * Prompts for a numeric pairing code for a Sony Android connection and reports failed pairing.
 * Pressing OK stores the code on Device.command, which must be a CommandSonyAndroid, and sends the
 * local INIT_SONY_ANDROID broadcast. Cancel or a back press clears the device. Both open methods
 * store their dialog in the single dialogCode field, so closeDialog dismisses whichever was shown
 * last.
 */
package com.veltavo.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.InputType
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.veltavo.R
import com.veltavo.app.Device
import com.veltavo.wifi.CommandSonyAndroid

object DialogSony {

    private var dialogCode : AlertDialog? = null

    fun closeDialog() {
        dialogCode?.dismiss()
    }

    fun openCodeDialogSony(context: Context?
    ){
        val alert = AlertDialog.Builder(context)
        alert.setTitle(context?.getString(R.string.Code_Pairing_title))
        alert.setMessage(context?.getString(R.string.Code_Pairing_message))
        val keyCode = EditText(context)
        keyCode.inputType = InputType.TYPE_CLASS_NUMBER
        alert.setView(keyCode)
        // A cast failure or an exception from setting the code clears the device, and no broadcast is sent.
        alert.setPositiveButton("OK") { _: DialogInterface?, _: Int ->
            try{
                val code : String = keyCode.text.toString()
                (Device.command as CommandSonyAndroid).code = code
                // The isFirstTest extra is always false when the broadcast comes from this prompt.
                val intent = Intent("com.remote.universal.INIT_SONY_ANDROID").putExtra("isFirstTest", false)
                // With a null context the code is stored, but no broadcast is sent.
                if (context != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                }
            }catch (e :Exception){
                if (context != null) {
                    Device.clear(context)
                }
            }
        }
        alert.setNegativeButton(context?.getString(R.string.Cancel)) { dialogInterface: DialogInterface, _: Int ->
            if (context != null) {
                Device.clear(context)
            }
            dialogInterface.dismiss()
        } // Canceled
        // Cancel's dismiss does not trigger this listener, so each way of leaving clears the
        // device once.
        alert.setOnCancelListener { if (context != null) {
            Device.clear(context)
        }
        }
        dialogCode = alert.create()
        dialogCode?.show()
        // To show the keyboard we need to focus first and with delay so let's do it
        keyCode.requestFocus()
        keyCode.postDelayed({
            val keyboard = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            keyboard.showSoftInput(keyCode, InputMethodManager.SHOW_IMPLICIT)
        }, 200)
    }

    /**
     * Clears the device before the notice appears, so its Cancel button only has to close it.
     */
    fun openFailedDialogSony(context: Context?){
        if (context != null) {
            Device.clear(context)
        }
        val alert = AlertDialog.Builder(context)
        alert.setTitle(context?.getString(R.string.Pairing_failed_title))
        alert.setNegativeButton(context?.getString(R.string.Cancel)) { dialogInterface: DialogInterface, _: Int -> dialogInterface.cancel() }
        // Overwrites the code prompt's reference, so if that prompt is still open, closeDialog can
        // no longer reach it.
        dialogCode = alert.create()
        dialogCode?.show()
    }

}
