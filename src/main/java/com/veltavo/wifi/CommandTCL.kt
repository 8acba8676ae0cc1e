/*
 * Sends key presses to a TV over a raw TCP connection on port 4123. The constructor opens the
 * socket and wraps its output stream in a PrintWriter on a background thread. Each key method
 * fills an XML setKey action with a key name and hands it to sendCommande, which writes it as one
 * line on a new thread. Because connecting is asynchronous, writer stays null until the connection
 * succeeds, and presses made before then, or after a failed connect, write nothing. The socket is
 * only written to, never read.
 */
package com.veltavo.wifi

import android.util.Log
import com.veltavo.app.Command
import java.io.PrintWriter
import java.net.Socket

class CommandTCL(host: String) : Command {

    /**
     * Volatile because the connect thread writes these fields and the per-key threads read them;
     * without it, a key thread might not see the new writer.
     */
    @Volatile
    private var socket: Socket? = null
    @Volatile
    private var writer: PrintWriter? = null
    private val command : String = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><action name=\"setKey\" eventAction=\"TR_DOWN\" keyCode=\"@@COMMAND@@\" /></root>"

    init {
        Thread {
            try {
                // Socket creation blocks until it connects, and Android forbids network I/O on the
                // main thread, so this runs on its own thread.
                socket = Socket(host, 4123)
                writer = socket?.getOutputStream()?.let { PrintWriter(it) }
            } catch (e: Exception) {
                // On failure both fields stay null and no retry is made, so later writes skip
                // through the null-safe calls.
                Log.e("CommandTCL", "init : $e")
            }
        }.start()
    }

    private fun sendCommande(command : String) {
        // A new thread starts for every key, so two quick presses may reach the socket in either
        // order.
        Thread {
            try {
                // println adds the line separator, and flush is needed because PrintWriter built
                // on a plain stream buffers its output.
                writer?.println(command)
                writer?.flush()
            } catch (e: Exception) {
                Log.e("CommandTCL", "sendCommande : $e")
            }
        }.start()
    }

    /**
     * Each key method differs only in the name it substitutes, so send0 produces
     * keyCode="TR_KEY_0".
     */
    override fun send0() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_0"))
    }

    override fun send1() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_1"))
    }

    override fun send2() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_2"))
    }

    override fun send3() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_3"))
    }

    override fun send4() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_4"))
    }

    override fun send5() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_5"))
    }

    override fun send6() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_6"))
    }

    override fun send7() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_7"))
    }

    override fun send8() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_8"))
    }

    override fun send9() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_9"))
    }

    override fun sendBackward() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_PREVIOUS"))
    }

    override fun sendBlue() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_BLUE"))
    }

    override fun sendDown() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_DOWN"))
    }

    override fun sendExit() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_EXIT"))
    }

    override fun sendForward() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_NEXT"))
    }

    override fun sendGreen() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_GREEN"))
    }

    override fun sendHome() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_SMARTTV"))
    }

    override fun sendLeft() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_LEFT"))
    }

    override fun sendMenu() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_MAINMENU"))
    }

    override fun sendMute() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_MUTE"))
    }

    override fun sendOk() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_OK"))
    }

    /**
     * Pause, play and stop all send TR_KEY_PLAYPAUSE.
     */
    override fun sendPause() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_PLAYPAUSE"))
    }

    override fun sendPlay() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_PLAYPAUSE"))
    }

    /**
     * Power sends one code on every press and keeps no toggle state.
     */
    override fun sendPower() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_POWER"))
    }

    override fun sendProgDown() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_CH_DOWN"))
    }

    override fun sendProgUp() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_CH_UP"))
    }

    override fun sendRec() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_REC"))
    }

    override fun sendRed() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_RED"))
    }

    override fun sendReturn() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_BACK"))
    }

    override fun sendRight() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_RIGHT"))
    }

    override fun sendSource() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_SOURCE"))
    }

    override fun sendStop() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_PLAYPAUSE"))
    }

    override fun sendUp() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_UP"))
    }

    override fun sendVolDown() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_VOL_DOWN"))
    }

    override fun sendVolUp() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_VOL_UP"))
    }

    override fun sendYellow() {
        sendCommande(command.replace("@@COMMAND@@", "TR_KEY_YELLOW"))
    }

}
