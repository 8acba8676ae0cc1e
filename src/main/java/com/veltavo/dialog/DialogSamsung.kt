/*
 * Manages three cached Samsung pairing dialogs: a loading spinner, a numeric code prompt and a
 * pairing-failed notice. The code prompt's OK and the failed notice's Try Again both reach the
 * pairing page by running JavaScript in the WebView of the current CommandSamsungHJ, and they do
 * nothing when the command is of another type. Each open method either shows its cached dialog
 * again or builds and stores a new one. The close methods dismiss the dialogs without dropping
 * them from the cache.
 */
package com.veltavo.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.text.InputType
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.veltavo.R
import com.veltavo.app.Device
import com.veltavo.wifi.CommandSamsungHJ
import dmax.dialog.SpotsDialog

/**
 * Each dialog is built once per context and cached. Later opens with the same context show the
 * same instance again; another context, such as a recreated activity, gets a new one.
 */
object DialogSamsung {
    private var dialog : AlertDialog? = null
    private var dialogCode : AlertDialog? = null
    private var dialogFailed : AlertDialog? = null

    /**
     * Dismissed dialogs stay cached, so a later open with the same context can show them again.
     */
    fun closeAllDialog(){
        dialog?.dismiss()
        dialogCode?.dismiss()
        dialogFailed?.dismiss()
    }

    fun closeCodeDialog() {
        dialogCode?.dismiss()
    }

    fun closeFailedDialog() {
        dialogFailed?.dismiss()
    }

    fun closeProgressDialog() {
        dialog?.dismiss()
    }

    fun getDialog() = dialog

    fun openCodeDialog(context : Context?){
        // A built dialog's context wraps the one given to the builder, so the wrapper's
        // baseContext is what gets compared with the caller's context.
        if(dialogCode != null && (dialogCode?.context as? ContextWrapper)?.baseContext == context)
            dialogCode?.show()
        else {
            val alert = AlertDialog.Builder(context)
            alert.setTitle(context?.getString(R.string.Code_Pairing_title))
            alert.setMessage(context?.getString(R.string.Code_Pairing_message))
            val keyCode = EditText(context)
            keyCode.inputType = InputType.TYPE_CLASS_NUMBER
            alert.setView(keyCode)
            alert.setPositiveButton("OK") { _: DialogInterface?, _: Int ->
                val code: String = keyCode.text.toString()
                if (Device.command is CommandSamsungHJ) {
                    val webView = (Device.command as CommandSamsungHJ).myWebView
                    // post runs loadUrl from the WebView's message queue rather than directly
                    // inside the click handler.
                    webView.post {
                        // The typed code is placed inside the quoted argument of pairTV, so for
                        // 1234 the script becomes pairTV('1234').
                        webView.loadUrl("javascript:pairTV('" + code + "')")
                    }
                }
            }

            alert.setNegativeButton(context?.getString(R.string.Cancel)) { dialogInterface: DialogInterface, _: Int ->
                if (context != null) {
                    Device.clear(context)
                }
                dialogInterface.dismiss()
            } // Canceled
            alert.setOnCancelListener { if (context != null) {
                Device.clear(context) }
            }
            dialogCode = alert.create()
            dialogCode?.show()
            // To show the keyboard we need to focus first and with delay so let's do it
            keyCode.requestFocus()
            keyCode.postDelayed({
                val keyboard =
                    context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                keyboard.showSoftInput(keyCode, InputMethodManager.SHOW_IMPLICIT)
            }, 200)
        }
    }

    fun openFailedDialog(context: Context?){
        if(dialogFailed != null && (dialogFailed?.context as? ContextWrapper)?.baseContext == context)
            dialogFailed?.show()
        else {
            val alert = AlertDialog.Builder(context)
            alert.setTitle(context?.getString(R.string.Pairing_failed_title))
            alert.setPositiveButton(context?.getString(R.string.Try_Again)) { _: DialogInterface?, _: Int ->
                if (Device.command is CommandSamsungHJ) {
                    val webView = (Device.command as CommandSamsungHJ).myWebView
                    webView.post{ webView.loadUrl("javascript:success()") }
                }
            }
            // No cancel listener is set on this dialog, so unlike the code prompt, cancelling here
            // does not clear the device.
            alert.setNegativeButton(context?.getString(R.string.Cancel)) { dialogInterface: DialogInterface, _: Int -> dialogInterface.cancel() }
            dialogFailed = alert.create()
            dialogFailed?.show()
        }
    }

    fun openProgressDialog(context: Context?){
        if(dialog != null && (dialog?.context as? ContextWrapper)?.baseContext == context) {
            dialog?.show()
        }
        else{
            // Built with the SpotsDialog library and held in the same AlertDialog field, so
            // closeProgressDialog and getDialog act on it.
            dialog = SpotsDialog.Builder().setMessage(context?.getString(R.string.Loading_Search_Title)).setContext(context).build()
            dialog?.show()
        }
    }

    /**
     * Passing null drops the cached spinner, so the next openProgressDialog builds a fresh one.
     */
    fun setDialog(dialog: AlertDialog?) {
        DialogSamsung.dialog = dialog
    }
}
