/*
 * Gson model that maps remote-control key names to string values, one nullable field per button:
 * colours, power, volume, channel, navigation, digits, playback and a few function keys. Every
 * field starts as null, so a key missing from the JSON stays null rather than failing parsing.
 * Each SerializedName matches its field name except for the 3D key.
 */
package com.veltavo.gson

import com.google.gson.annotations.SerializedName

class CommandModel {

    /**
     * The four colour keys share one pattern, and each holds whatever string the JSON gives for
     * that button.
     */
    @SerializedName("blue")
    var blue: String? = null

    @SerializedName("green")
    var green: String? = null

    @SerializedName("red")
    var red: String? = null

    @SerializedName("yellow")
    var yellow: String? = null

    @SerializedName("power")
    var power: String? = null

    @SerializedName("volUp")
    var volUp: String? = null

    @SerializedName("volDown")
    var volDown: String? = null

    @SerializedName("chanUp")
    var chanUp: String? = null

    @SerializedName("chanDown")
    var chanDown: String? = null

    @SerializedName("mute")
    var mute: String? = null

    @SerializedName("info")
    var info: String? = null

    @SerializedName("guide")
    var guide: String? = null

    @SerializedName("ok")
    var ok: String? = null

    @SerializedName("back")
    var back: String? = null

    @SerializedName("menu")
    var menu: String? = null

    /**
     * The direction keys pair with ok, back and menu for on-screen navigation.
     */
    @SerializedName("up")
    var up: String? = null

    @SerializedName("down")
    var down: String? = null

    @SerializedName("left")
    var left: String? = null

    @SerializedName("right")
    var right: String? = null

    /**
     * The ten digit keys run num1 to num9 and then num0.
     */
    @SerializedName("num1")
    var num1: String? = null

    @SerializedName("num2")
    var num2: String? = null

    @SerializedName("num3")
    var num3: String? = null

    @SerializedName("num4")
    var num4: String? = null

    @SerializedName("num5")
    var num5: String? = null

    @SerializedName("num6")
    var num6: String? = null

    @SerializedName("num7")
    var num7: String? = null

    @SerializedName("num8")
    var num8: String? = null

    @SerializedName("num9")
    var num9: String? = null

    @SerializedName("num0")
    var num0: String? = null

    @SerializedName("play")
    var play: String? = null

    @SerializedName("pause")
    var pause: String? = null

    @SerializedName("fastforward")
    var fastforward: String? = null

    @SerializedName("stop")
    var stop: String? = null

    /**
     * "3D" cannot be a Kotlin identifier because it starts with a digit, so the JSON key is mapped
     * to mode3d instead.
     */
    @SerializedName("3D")
    var mode3d: String? = null

    @SerializedName("tvav")
    var tvav: String? = null

    @SerializedName("record")
    var record: String? = null

    @SerializedName("exit")
    var exit: String? = null

    @SerializedName("smart")
    var smart: String? = null
}
