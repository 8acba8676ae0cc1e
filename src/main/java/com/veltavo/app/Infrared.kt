/*
 * Turns IR code strings into a carrier frequency plus a timing array and transmits them through a
 * ConsumerIrManagerCompat kept in this singleton. init must run first: it creates the manager and
 * records in hasIrEmitter whether an emitter was found. sendIRCommand converts space-separated hex
 * codes with hex2dec. irSend4Kitkat then splits out the frequency, rescales the timings for the
 * device through shouldEquationRun and string2dec, and transmits.
 */
package com.veltavo.app

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import com.veltavo.R
import com.htc.manager.ConsumerIrManagerCompat
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object Infrared {

    private var irWrite: Method? = null  //for JellyBean
    private var irdaService: Any? = null //for JellyBean
    @SuppressLint("StaticFieldLeak")
    private var mCIR: ConsumerIrManagerCompat? = null //for KitKat
    var hasIrEmitter: Boolean = false

    /**
     * Shares its keys with IR_CONF_ID, and each brand's two lists have equal length, so a name and
     * a raw resource at the same index belong together.
     */
    val IR_CONF_NAME = hashMapOf(
            "SAMSUNG" to listOf("SAMSUNG config 1", "SAMSUNG config 2", "SAMSUNG config 3"),
            "PANASONIC" to listOf("PANASONIC config 1"),
            "TELEFUNKEN" to listOf("TELEFUNKEN config 1"),
            "PHILIPS" to listOf("PHILIPS config 1"),
            "SONY" to listOf("SONY config 1", "SONY config 2"),
            "LG" to listOf("LG config 1", "LG config 2"),
            "TOSHIBA" to listOf("TOSHIBA config 1"),
            "GRUNDIG" to listOf("GRUNDIG config 1")
    )

    val IR_CONF_ID = hashMapOf(
            "SAMSUNG" to listOf(R.raw.samsung1, R.raw.samsung2, R.raw.samsung3),
            "PANASONIC" to listOf(R.raw.panasonic1),
            "TELEFUNKEN" to listOf(R.raw.funken1),
            "PHILIPS" to listOf(R.raw.philips1),
            "SONY" to listOf(R.raw.sony1, R.raw.sony2),
            "LG" to listOf(R.raw.lg1, R.raw.lg2),
            "TOSHIBA" to listOf(R.raw.toshiba1),
            "GRUNDIG" to listOf(R.raw.grundig1)
    )

    // Converts a space separated hex code into "frequency,duration,duration,..." form
    private fun hex2dec(irDataSend: String): String {

        // The first, third and fourth hex words are dropped, the second sets the carrier, and each
        // remaining word becomes one duration.
        val irDataArray = irDataSend.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toMutableList()
        irDataArray.removeAt(0)
        val multiMark = Integer.parseInt(irDataArray.removeAt(0), 16)
        irDataArray.removeAt(0)
        irDataArray.removeAt(0)
        var onlydec = ""
        irDataArray.indices.forEach { i ->
            val cycles = Integer.parseInt(irDataArray[i], 16)
            // With multiMark 0x6D the carrier is 38028, so word 0x10 gives ceil(16 × 26.27…) =
            // 421, and 421 × 38028 / 1000000 truncates to 16.
            val duration = (kotlin.math.ceil(cycles.toDouble() * 26.27272727272727) * (1000000.0 / (multiMark.toDouble() * 0.241246)).toInt()).toLong() / 1000000
            irDataArray[i] = duration.toString()
        }
        // The carrier goes first so irSend4Kitkat reads it as the first field; the split there
        // drops the trailing comma the loop leaves.
        irDataArray.add(0, (1000000.0 / (multiMark.toDouble() * 0.241246)).toInt().toString())
        irDataArray.forEach { str ->
            onlydec += str + ","
        }

        return onlydec
    }

    private fun irInit(context: Context): Boolean {

        try {
            irInit4KitKat(context)
        } catch (e: Exception) {
            return false
        }

        return true
    }

    @SuppressLint("WrongConstant")
    @Throws(Exception::class)
    private fun irInit4JellyBean(context: Context) {

        irdaService = context.getSystemService("irda")
        if (irdaService == null) {
            throw Exception("irInit4JellyBean")
        }

        irWrite = irdaService?.javaClass?.getMethod("write_irsend", String::class.java)
                ?: throw Exception("irInit4JellyBean")

    }

    @TargetApi(19)
    @Throws(Exception::class)
    private fun irInit4KitKat(context: Context) {

        mCIR = ConsumerIrManagerCompat.createInstance(context)
        // A null manager, or one that reports no emitter, fails init.
        if (mCIR?.hasIrEmitter() != true) {
            throw Exception("irInit4KitKat")
        }

    }

    private fun irSend4JellyBean(data: String?) {

        if (data != null) {
            try {
                irWrite?.invoke(irdaService, data)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }

        }

    }

    @TargetApi(19)
    private fun irSend4Kitkat(data: String?) {

        if (data != null && !data.isBlank()) {
            val simpleArray = data.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // For "38028,16,24," the frequency is 38028 and irData is [16, 24].
            val irData = IntArray(simpleArray.size - 1)
            for (i in 0 until irData.size) {
                irData[i] = Integer.parseInt(simpleArray[i + 1])
            }

            // If init never ran or failed, mCIR is null and nothing is sent.
            mCIR?.start()
            try {
                // Transmit errors are only logged, so callers get no sign that a send failed.
                mCIR?.transmit(Integer.parseInt(simpleArray[0]), string2dec(irData, Integer.parseInt(simpleArray[0])))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    @Synchronized
    fun sendIRCommand(commandeSend: String?) {

        // Strings containing a comma are taken as already decimal and the rest go through hex2dec;
        // null or blank input passes through and is then ignored. The method is synchronized, so
        // sends do not interleave.
        irSend4Kitkat(if (commandeSend == null || commandeSend.isBlank() || commandeSend.contains(",")) commandeSend else hex2dec(commandeSend))

    }

    /**
     * Picks the timing rule: 0 keeps values, 1 scales by 1000000 / frequency, 2 applies a fixed
     * factor. HTC is tested first, so it always gets 0.
     */
    private fun shouldEquationRun(): Int {

        return when {
            Build.MANUFACTURER.equals("HTC", ignoreCase = true) -> 0 //no equation
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> 1 //period
            Build.MANUFACTURER.equals("SAMSUNG", ignoreCase = true) -> {
                val androidVersion = Build.VERSION.RELEASE
                val last = androidVersion.lastIndexOf(".")
                // Uses the last dot-separated part of the release: 4.4.3 gives 3, so mode 2, while
                // 4.4.2 gives 0.
                if (Integer.parseInt(androidVersion.substring(last + 1)) >= 3) 2 else 0
            }
            else -> 0
        }

    }

    private fun string2dec(irData: IntArray, frequency: Int): IntArray {

        when (shouldEquationRun()) {
            0 -> return irData
            1 -> {
                for (i in irData.indices) {
                    // For example, 100 at 38000 Hz → 2631.
                    irData[i] = (irData[i].toLong() * 1000000 / frequency).toInt()
                }
                return irData
            }
            2 -> {
                for (i in irData.indices) {
                    // For example, 16 becomes ceil(420.36) = 421; irData is rewritten in place,
                    // and this branch reaches the shared return below.
                    irData[i] = kotlin.math.ceil(irData[i] * 26.27272727272727).toInt()
                }
            }
        }

        return irData

    }

    /**
     * Call this before sendIRCommand; a repeat call recreates the manager and refreshes
     * hasIrEmitter.
     */
    fun init(context: Context) {
        hasIrEmitter = irInit(context)
    }

}
