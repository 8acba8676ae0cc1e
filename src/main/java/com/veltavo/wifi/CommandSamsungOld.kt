package com.veltavo.wifi

import android.content.Context
import android.util.Log

import com.veltavo.app.Command
import com.cyleto.os.CSeriesButtons
import com.cyleto.os.KeyCodeSender
import com.cyleto.os.Sender
import com.cyleto.os.SenderFactory

/**
 * Sends key codes to the TV at host through a Sender. Every call starts its own thread, so the
 * send methods return before anything reaches the TV. One sender is set up at a time, and a key
 * waits for it.
 */
class CommandSamsungOld(var context: Context, var host: String) : Command {
    @Volatile
    private var mSender: Sender? = null

    init {
        initialize()
    }

    private fun initialize(): Thread {
        // Creating and initializing the sender does network work, so it runs off the calling
        // thread, one set-up at a time, and only while no sender is initialized. A failure is
        // only logged, and mSender may stay null or uninitialized.
        return Thread{ synchronized(this) {
            try {
                if (mSender?.isInitialized == true) return@synchronized
                mSender = SenderFactory.createKeyCodeSender(context, SenderFactory.TYPE.CDSERIES, host)
                mSender?.initialize()
            } catch (e: Exception){
                Log.e("CommandSamsungOld", "initialize : "+e)
            }
        } }.apply { start() }
    }

    private fun sendCommande(command: String){
        Thread{
            try {
                // Waits for the set-up under way, or for a new one. If that fails, mSender is
                // null or uninitialized and this key is dropped.
                if (mSender == null || ! mSender!!.isInitialized){
                    initialize().join()
                }
                // The button constants are strings that get parsed to Int here. A non-numeric
                // value throws NumberFormatException, which is caught and logged below.
                if (mSender is KeyCodeSender){
                    (mSender as KeyCodeSender).sendCode(command.toInt())
                }
            } catch (e: Exception){
                Log.e("CommandSamsungOld", "sendCommande : "+e)
            }
        }.start()
    }


    override fun send0() {
        sendCommande(CSeriesButtons.BTN_0)
    }

    override fun send1() {
        sendCommande(CSeriesButtons.BTN_1)
    }

    override fun send2() {
        sendCommande(CSeriesButtons.BTN_2)
    }

    override fun send3() {
        sendCommande(CSeriesButtons.BTN_3)
    }

    override fun send4() {
        sendCommande(CSeriesButtons.BTN_4)
    }

    override fun send5() {
        sendCommande(CSeriesButtons.BTN_5)
    }

    override fun send6() {
        sendCommande(CSeriesButtons.BTN_6)
    }

    override fun send7() {
        sendCommande(CSeriesButtons.BTN_7)
    }

    override fun send8() {
        sendCommande(CSeriesButtons.BTN_8)
    }

    override fun send9() {
        sendCommande(CSeriesButtons.BTN_9)
    }

    override fun sendBackward() {
        sendCommande(CSeriesButtons.BTN_BACKWARD)
    }

    override fun sendBlue() {
        sendCommande(CSeriesButtons.BTN_BLUE)
    }

    override fun sendDown() {
        sendCommande(CSeriesButtons.BTN_DOWN)
    }

    override fun sendExit() {
        sendCommande(CSeriesButtons.BTN_EXIT)
    }

    override fun sendForward() {
        sendCommande(CSeriesButtons.BTN_FORWARD)
    }

    override fun sendGreen() {
        sendCommande(CSeriesButtons.BTN_GREEN)
    }

    /**
     * Home is mapped to the media key.
     */
    override fun sendHome() {
        sendCommande(CSeriesButtons.BTN_MEDIA)
    }

    override fun sendLeft() {
        sendCommande(CSeriesButtons.BTN_LEFT)
    }

    override fun sendMenu() {
        sendCommande(CSeriesButtons.BTN_MENU)
    }

    override fun sendMute() {
        sendCommande(CSeriesButtons.BTN_MUTE)
    }

    /**
     * OK is mapped to the enter key.
     */
    override fun sendOk() {
        sendCommande(CSeriesButtons.BTN_ENTER)
    }

    override fun sendPause() {
        sendCommande(CSeriesButtons.BTN_PAUSE)
    }

    override fun sendPlay() {
        sendCommande(CSeriesButtons.BTN_PLAY)
    }

    /**
     * Power sends the power-off key.
     */
    override fun sendPower() {
        sendCommande(CSeriesButtons.BTN_POWER_OFF)
    }

    override fun sendProgDown() {
        sendCommande(CSeriesButtons.BTN_CHANNEL_DOWN)
    }

    override fun sendProgUp() {
        sendCommande(CSeriesButtons.BTN_CHANNEL_UP)
    }

    override fun sendRec() {
        sendCommande(CSeriesButtons.BTN_RECORD)
    }

    override fun sendRed() {
        sendCommande(CSeriesButtons.BTN_RED)
    }

    override fun sendReturn() {
        sendCommande(CSeriesButtons.BTN_RETURN)
    }

    override fun sendRight() {
        sendCommande(CSeriesButtons.BTN_RIGHT)
    }

    override fun sendSource() {
        sendCommande(CSeriesButtons.BTN_SOURCE)
    }

    override fun sendStop() {
        sendCommande(CSeriesButtons.BTN_STOP)
    }

    override fun sendUp() {
        sendCommande(CSeriesButtons.BTN_UP)
    }

    override fun sendVolDown() {
        sendCommande(CSeriesButtons.BTN_VOLUME_DOWN)
    }

    override fun sendVolUp() {
        sendCommande(CSeriesButtons.BTN_VOLUME_UP)
    }

    override fun sendYellow() {
        sendCommande(CSeriesButtons.BTN_YELLOW)
    }
}
