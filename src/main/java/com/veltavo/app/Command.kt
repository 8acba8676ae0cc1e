/*
 * Declares one method per remote-control key, from digits and arrows to colour, media and app
 * shortcut keys.
 */
package com.veltavo.app

/**
 * Every method has an empty default body, so an implementer overrides only the keys it supports,
 * and calling any other key does nothing.
 */
interface Command {
    fun send7() {}
    fun send3D() {}
    fun sendReturn() {}
    fun sendExit() {}
    fun send1() {}

    fun send2() {}

    fun send3() {}

    fun send4() {}

    fun send5() {}

    fun send6() {}

    fun send8() {}

    fun send9() {}

    fun sendReload() {}

    fun sendBackward(){}

    fun sendForward(){}

    fun send0() {}

    fun sendAsterix() {}

    fun sendStop() {}

    fun sendPower() {}

    fun sendVolUp() {}

    fun sendSource() {}

    fun sendMute() {}

    fun sendUp() {}

    fun sendVolDown() {}

    fun sendRight() {}

    fun sendOk() {}

    fun sendLeft() {}

    fun sendDown() {}

    fun sendProgUp() {}

    fun sendRed() {}

    fun sendMenu() {}

    fun sendProgDown() {}

    fun sendGreen() {}

    fun sendInfo() {}

    fun sendYoutube() {}

    fun sendBlue() {}

    fun sendGuide() {}

    fun sendPlay() {}

    fun sendHome() {}

    fun sendYellow() {}

    fun sendNetflix() {}

    fun sendSpotify() {}

    fun sendRec() {}

    fun sendPause() {}

    fun sendPlayFilm() {}
}
