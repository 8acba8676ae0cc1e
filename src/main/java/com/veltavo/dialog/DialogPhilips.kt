/*
 * Shows the pairing-code prompt for a Philips Android connection and checks each entered code
 * before closing. openCodeDialogPhilips first asks the command to request a code, then shows the
 * prompt. Once the dialog is shown, the OK button's click handler is swapped so that a wrong code
 * keeps it open. Each OK press starts a thread that stores the code on the command's companion and
 * calls testCode. A true result sends the INIT_PHILIPS_ANDROID broadcast and closes the prompt,
 * and a false one clears the field and appends a red error line.
 */
package com.veltavo.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.text.Html
import android.text.InputType
import android.text.Spanned
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.veltavo.R
import com.veltavo.app.Device
import com.veltavo.wifi.CommandPhilipsAndroid
import android.view.inputmethod.InputMethodManager

class DialogPhilips(var context: Context?) {

    /**
     * Uses the overload that takes a mode from API 24 on, and the older one-argument form below
     * that.
     */
    @Suppress("DEPRECATION")
    private fun fromHtml(source: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(source)
        }
    }

    fun openCodeDialogPhilips(){
        (Device.command as CommandPhilipsAndroid).requestCode()
        val alert = AlertDialog.Builder(context)
        alert.setTitle(context?.getString(R.string.Code_Pairing_title))
        alert.setMessage(context?.getString(R.string.Code_Pairing_message))
        val keyCode = EditText(context)
        keyCode.inputType = InputType.TYPE_CLASS_NUMBER
        alert.setView(keyCode)

        // This empty listener still makes the button exist. Its real handler is attached in the
        // show listener, which also skips the automatic dismiss on click.
        alert.setPositiveButton("OK") { _: DialogInterface?, _: Int ->
        }
        alert.setNegativeButton(context?.getString(R.string.Cancel)) { dialogInterface: DialogInterface, _: Int ->
            context?.let { Device.clear(it) }
            dialogInterface.dismiss()
        } // Canceled
        alert.setOnCancelListener {
            context?.let { Device.clear(it) }
        }
        val dialog = alert.create()
        // getButton returns the button only once the dialog is shown, so the handler is attached
        // here.
        dialog.setOnShowListener {
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                // Any exception that escapes the worker thread clears the device, closes the
                // prompt and logs the exception, instead of reaching the default handler.
                val handler = Thread.UncaughtExceptionHandler{ _, exception ->
                    context?.let { Device.clear(it) }
                    dialog.dismiss()
                    Log.e("DialogPhilips",
                        "setOnShowListener : $exception")
                }
                // Setting the code and testCode run on a new thread for each click, off the main thread.
                val thread = Thread {
                    val code : String = keyCode.text.toString()
                    val command = Device.command as CommandPhilipsAndroid
                    command.companion.code = code
                    command.testCode {
                        if(it){
                            // connection approved, so notify and dismiss the dialog
                            val intent = Intent("com.remote.universal.INIT_PHILIPS_ANDROID")
                            context?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(intent) }
                            dialog.dismiss()
                        }else{
                            keyCode.setText("")
                            // The message is rebuilt from the base text each time, so repeated
                            // wrong codes show one error line rather than a growing list.
                            val message = dialog.findViewById<TextView>(android.R.id.message)
                            message.text = fromHtml((
                                    context?.getString(R.string.Code_Pairing_message) +
                                            "<br><font color='#FF0000'>" + context?.getString(R.string.badCode) + "</font>"))
                        }
                    }
                }
                // The handler must be set before start so that it covers the whole run of the
                // thread.
                thread.uncaughtExceptionHandler = handler
                thread.start()
            }
        }
        dialog.show()
        // To show the keyboard we need to focus first and with delay so let's do it
        keyCode.requestFocus()
        keyCode.postDelayed({
            val keyboard = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            keyboard.showSoftInput(keyCode, InputMethodManager.SHOW_IMPLICIT)
        }, 200)
    }
}
