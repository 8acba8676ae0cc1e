/*
 * Prompts for a numeric pairing code for an LG connection and passes it to the current device
 * command. openCodeDialogLG builds and shows the prompt and keeps it in the shared dialogCode
 * field, which closeCodeDialog, getDialogCode and setDialogCode then act on. Pressing OK stores
 * the code on Device.command, which must be a CommandLG, and then sends the local INIT_LG
 * broadcast. Cancel, a back press or a failure while storing the code clears the device instead.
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
import com.veltavo.wifi.CommandLG

object DialogLG {

    /**
     * Holds only the most recently opened prompt, because each open overwrites it.
     */
    private var dialogCode : AlertDialog? = null

    fun closeCodeDialog() {
        dialogCode?.dismiss()
    }

    fun getDialogCode() = dialogCode

    fun openCodeDialogLG(context : Context?){
        val alert = AlertDialog.Builder(context)
        alert.setTitle(context?.getString(R.string.Code_Pairing_title))
        alert.setMessage(context?.getString(R.string.Code_Pairing_message))
        val keyCode = EditText(context)
        keyCode.inputType = InputType.TYPE_CLASS_NUMBER
        alert.setView(keyCode)
        alert.setPositiveButton("OK") { _: DialogInterface?, _: Int ->
            try{
                val code : String = keyCode.text.toString()
                (Device.command as CommandLG).code = code
                // The broadcast goes out only after the code is set, so receivers see the code
                // already set.
                val intent = Intent("com.remote.universal.INIT_LG")
                // With a null context the code is still stored, but no broadcast goes out.
                if (context != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                }
            }catch (exceptionCode: Exception){
                // A failed cast, when the current command is not a CommandLG, or a failure while
                // setting the code ends up here.
                if (context != null) {
                    Device.clear(context)
                }
            }
        }
        alert.setNegativeButton(context?.getString(R.string.Cancel)) { dialogInterface: DialogInterface, _: Int ->
            if (context != null) {
                Device.clear(context)
            }
            // dismiss does not fire the cancel listener, so pressing Cancel clears the device only
            // once.
            dialogInterface.dismiss()
        } // Canceled
        // Fires when the dialog is cancelled, for example by a back press, which bypasses both
        // buttons.
        alert.setOnCancelListener { if (context != null) {
            Device.clear(context) }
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

    fun setDialogCode(dialogCode: AlertDialog?) {
        DialogLG.dialogCode = dialogCode
    }
}
