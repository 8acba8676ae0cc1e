package com.veltavo.wifi

import android.util.Base64
import android.util.Log

import com.veltavo.app.Command

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Remote for Samsung Tizen sets. Keeps one WebSocket to the remote-control channel on port 8001
 * and sends one ms.remote.control Click per key press. The TV asks its user to allow the remote on
 * the first connection.
 */
class CommandSamsung(ip: String) : Command {

    private val url = "ws://$ip:8001/api/v2/channels/samsung.remote.control?name=" + Base64.encodeToString(APP_NAME.toByteArray(), Base64.NO_WRAP)
    private val command = "{\"method\":\"ms.remote.control\",\"params\":{\"Cmd\":\"Click\",\"DataOfCmd\":\"@@COMMAND@@\",\"Option\":\"false\",\"TypeOfRemote\":\"SendRemoteKey\"}}"
    private val client = OkHttpClient()
    private var webSocket: WebSocket? = null

    /**
     * Must stay below the properties above, which connect() reads. OkHttp connects on its own
     * thread, so this does no network I/O on the calling thread.
     */
    init {
        connect()
    }

    /**
     * Messages sent before the connection opens are queued by OkHttp. A closed or failed socket is
     * dropped, so the next key press opens a new one.
     */
    @Synchronized
    private fun connect(): WebSocket {
        val request = Request.Builder().url(url).build()
        return client.newWebSocket(request, object : WebSocketListener() {
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Echoes a normal close: the code the TV sent may be one that must not be sent back.
                webSocket.close(1000, null)
                drop(webSocket)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Log.e("CommandSamsung", "onFailure : $t")
                drop(webSocket)
            }
        }).also { webSocket = it }
    }

    @Synchronized
    private fun drop(socket: WebSocket) {
        if (webSocket === socket) webSocket = null
    }

    @Synchronized
    private fun sendCommande(key: String) {
        (webSocket ?: connect()).send(command.replace("@@COMMAND@@", key))
    }

    override fun send0() {
        sendCommande("KEY_0")
    }

    override fun send1() {
        sendCommande("KEY_1")
    }

    override fun send2() {
        sendCommande("KEY_2")
    }

    override fun send3() {
        sendCommande("KEY_3")
    }

    override fun send4() {
        sendCommande("KEY_4")
    }

    override fun send5() {
        sendCommande("KEY_5")
    }

    override fun send6() {
        sendCommande("KEY_6")
    }

    override fun send7() {
        sendCommande("KEY_7")
    }

    override fun send8() {
        sendCommande("KEY_8")
    }

    override fun send9() {
        sendCommande("KEY_9")
    }

    override fun sendBackward() {
        sendCommande("KEY_REWIND")
    }

    /**
     * Samsung names the blue key KEY_CYAN.
     */
    override fun sendBlue() {
        sendCommande("KEY_CYAN")
    }

    override fun sendDown() {
        sendCommande("KEY_DOWN")
    }

    override fun sendExit() {
        sendCommande("KEY_EXIT")
    }

    override fun sendForward() {
        sendCommande("KEY_FF")
    }

    override fun sendGreen() {
        sendCommande("KEY_GREEN")
    }

    override fun sendHome() {
        sendCommande("KEY_HOME")
    }

    override fun sendLeft() {
        sendCommande("KEY_LEFT")
    }

    override fun sendMenu() {
        sendCommande("KEY_MENU")
    }

    override fun sendMute() {
        sendCommande("KEY_MUTE")
    }

    override fun sendOk() {
        sendCommande("KEY_ENTER")
    }

    override fun sendPause() {
        sendCommande("KEY_PAUSE")
    }

    override fun sendPlay() {
        sendCommande("KEY_PLAY")
    }

    override fun sendPower() {
        sendCommande("KEY_POWER")
    }

    override fun sendProgDown() {
        sendCommande("KEY_CHDOWN")
    }

    override fun sendProgUp() {
        sendCommande("KEY_CHUP")
    }

    override fun sendRec() {
        sendCommande("KEY_REC")
    }

    override fun sendRed() {
        sendCommande("KEY_RED")
    }

    override fun sendReturn() {
        sendCommande("KEY_RETURN")
    }

    override fun sendRight() {
        sendCommande("KEY_RIGHT")
    }

    override fun sendSource() {
        sendCommande("KEY_SOURCE")
    }

    override fun sendStop() {
        sendCommande("KEY_STOP")
    }

    override fun sendUp() {
        sendCommande("KEY_UP")
    }

    override fun sendVolDown() {
        sendCommande("KEY_VOLDOWN")
    }

    override fun sendVolUp() {
        sendCommande("KEY_VOLUP")
    }

    override fun sendYellow() {
        sendCommande("KEY_YELLOW")
    }

    companion object {
        /**
         * The name the TV shows when it asks to allow this remote.
         */
        private const val APP_NAME = "TV Remote"
    }
}
