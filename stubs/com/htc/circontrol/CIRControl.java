// Stand-in for the HTC IR SDK's CIRControl (the IR blaster and receiver of HTC phones): a plain device stand-in with
// no hardware. Sends are only logged; learning "hears" one fixed key and posts it to the handler as the SDK does:
// a Message with what 1 and the learnt HtcIrData under "Result" in its data Bundle. Each command gets a UUID.
package com.htc.circontrol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.htc.htcircontrol.HtcIrData;

import java.util.Arrays;
import java.util.UUID;

public class CIRControl {
    private static final int MSG_RET_LEARN_IR = 1;
    /** The key the stand-in's receiver always hears: an NEC-style frame at 38 kHz. */
    private static final HtcIrData LEARNT_KEY = new HtcIrData(1, 38000, new int[] {9000, 4500, 560, 560, 560, 1690, 560, 40000});

    private final Handler handler;
    private boolean started;

    public CIRControl(Context context, Handler handler) {
        this.handler = handler;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Posts the learnt key to the handler (after this returns); the message's obj is the returned id. */
    public UUID learnIRCmd(int timeoutSeconds) {
        UUID id = UUID.randomUUID();
        Message msg = handler.obtainMessage(MSG_RET_LEARN_IR, id);
        Bundle data = new Bundle();
        data.putSerializable("Result", LEARNT_KEY);
        msg.setData(data);
        handler.sendMessage(msg);
        return id;
    }

    /** Cancels every pending learn. */
    public UUID cancelCommand() {
        handler.removeMessages(MSG_RET_LEARN_IR);
        return UUID.randomUUID();
    }

    /** Drops the pending learn with that id. */
    public UUID discardCommand(UUID id) {
        handler.removeMessages(MSG_RET_LEARN_IR, id);
        return id;
    }

    public UUID transmitIRCmd(HtcIrData data, boolean dropPrevious) {
        Log.i("CIRControl", "IR sent at " + data.getFrequency() + " Hz: " + Arrays.toString(data.getFrame()));
        return UUID.randomUUID();
    }
}
