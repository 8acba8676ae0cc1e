/*
 * Loads an infrared key map from a raw JSON resource once, when the object is built, and
 * implements every remote-button call of Command by passing one field of that map to
 * Infrared.sendIRCommand. The parsed model is the only state, written in init and only read
 * afterwards. If the read fails, the text stays null and command may end up null. In that case
 * each send call passes null, because every call reads its field through ?.
 */
package com.veltavo.ir

import android.content.Context

import com.veltavo.app.Command
import com.veltavo.app.Infrared
import com.veltavo.gson.CommandModel
import com.google.gson.Gson

import java.io.IOException
import java.io.InputStream

/**
 * confId must be a raw resource id. It is read and parsed in the constructor, so a bad id fails at
 * construction rather than on a later send call.
 */
class CommandIR(mContext: Context, confId: Int) : Command {
    /**
     * Written once in init and never changed. Every send method reads exactly one field of it.
     */
    private var command: CommandModel? = null

    init {
        val stream = mContext.resources.openRawResource(confId)
        // use closes the stream as soon as reading ends, even if reading throws. Gson parses the
        // text after the stream is already closed.
        val json = stream.use { inputStreamToString(it) }
        command = Gson().fromJson(json, CommandModel::class.java)
    }

    /**
     * Returns the whole resource decoded as UTF-8, which is Kotlin's String(ByteArray) default, or
     * null if an IOException occurs during the read.
     */
    private fun inputStreamToString(stream: InputStream): String? {
        var text: String? = null
        try {
            // The whole resource is read, however many reads that takes.
            val buffer = stream.readBytes()
            text = String(buffer)
        } catch (e: IOException) {
        }
        // When the catch has run, text is still null here, and that null is what reaches Gson.
        return text
    }

    override fun send0() {
        Infrared.sendIRCommand(command?.num0)
    }

    override fun send1() {
        Infrared.sendIRCommand(command?.num1)
    }

    override fun send2() {
        Infrared.sendIRCommand(command?.num2)
    }

    override fun send3() {
        Infrared.sendIRCommand(command?.num3)
    }

    override fun send3D() {
        Infrared.sendIRCommand(command?.mode3d)
    }

    override fun send4() {
        Infrared.sendIRCommand(command?.num4)
    }

    override fun send5() {
        Infrared.sendIRCommand(command?.num5)
    }

    override fun send6() {
        Infrared.sendIRCommand(command?.num6)
    }

    override fun send7() {
        Infrared.sendIRCommand(command?.num7)
    }

    override fun send8() {
        Infrared.sendIRCommand(command?.num8)
    }

    override fun send9() {
        Infrared.sendIRCommand(command?.num9)
    }

    override fun sendBackward() {
        Infrared.sendIRCommand(command?.back)
    }

    override fun sendBlue() {
        Infrared.sendIRCommand(command?.blue)
    }

    override fun sendDown() {
        Infrared.sendIRCommand(command?.down)
    }

    override fun sendExit() {
        Infrared.sendIRCommand(command?.exit)
    }

    override fun sendForward() {
        Infrared.sendIRCommand(command?.fastforward)
    }

    override fun sendGreen() {
        Infrared.sendIRCommand(command?.green)
    }

    override fun sendGuide() {
        Infrared.sendIRCommand(command?.guide)
    }

    override fun sendHome() {
        // Home is sent using the model's smart field.
        Infrared.sendIRCommand(command?.smart)
    }

    override fun sendInfo() {
        Infrared.sendIRCommand(command?.info)
    }

    override fun sendLeft() {
        Infrared.sendIRCommand(command?.left)
    }

    override fun sendMenu() {
        Infrared.sendIRCommand(command?.menu)
    }

    override fun sendMute() {
        Infrared.sendIRCommand(command?.mute)
    }

    override fun sendOk() {
        Infrared.sendIRCommand(command?.ok)
    }

    override fun sendPause() {
        Infrared.sendIRCommand(command?.pause)
    }

    override fun sendPlay() {
        Infrared.sendIRCommand(command?.play)
    }

    override fun sendPower() {
        Infrared.sendIRCommand(command?.power)
    }

    override fun sendProgDown() {
        // Programme down and up map to the chanDown and chanUp fields.
        Infrared.sendIRCommand(command?.chanDown)
    }

    override fun sendProgUp() {
        Infrared.sendIRCommand(command?.chanUp)
    }

    override fun sendRec() {
        Infrared.sendIRCommand(command?.record)
    }

    override fun sendRed() {
        Infrared.sendIRCommand(command?.red)
    }

    override fun sendReturn() {
        // Return sends the same exit field as sendExit, so both buttons transmit one code.
        Infrared.sendIRCommand(command?.exit)
    }

    override fun sendRight() {
        Infrared.sendIRCommand(command?.right)
    }

    override fun sendSource() {
        // Source maps to the tvav field.
        Infrared.sendIRCommand(command?.tvav)
    }

    override fun sendStop() {
        Infrared.sendIRCommand(command?.stop)
    }

    override fun sendUp() {
        Infrared.sendIRCommand(command?.up)
    }

    override fun sendVolDown() {
        Infrared.sendIRCommand(command?.volDown)
    }

    override fun sendVolUp() {
        Infrared.sendIRCommand(command?.volUp)
    }

    override fun sendYellow() {
        Infrared.sendIRCommand(command?.yellow)
    }
}
