/*
 * Implements every Command button as an empty method, so callers holding a Command can press any
 * button without a null check and nothing is sent.
 */
package com.veltavo.wifi

import com.veltavo.app.Command

/**
 * Holds no state and takes no constructor arguments, so instances can be created freely; a new
 * abstract method added to Command needs an empty override here too.
 */
class CommandEmpty : Command {

    override fun send0() {}
    override fun send1() {}
    override fun send2() {}
    override fun send3() {}
    override fun send4() {}
    override fun send5() {}
    override fun send6() {}
    override fun send7() {}
    override fun send8() {}
    override fun send9() {}
    override fun sendBackward() {}
    override fun sendBlue() {}
    override fun sendDown() {}
    override fun sendExit() {}
    override fun sendForward() {}
    override fun sendGreen() {}
    override fun sendHome() {}
    override fun sendLeft() {}
    override fun sendMenu() {}
    override fun sendMute() {}
    override fun sendOk() {}
    override fun sendPause() {}
    override fun sendPlay() {}
    override fun sendPower() {}
    override fun sendProgDown() {}
    override fun sendProgUp() {}
    override fun sendRec() {}
    override fun sendRed() {}
    override fun sendReturn() {}
    override fun sendRight() {}
    override fun sendSource() {}
    override fun sendStop() {}
    override fun sendUp() {}
    override fun sendVolDown() {}
    override fun sendVolUp() {}
    override fun sendYellow() {}
}
