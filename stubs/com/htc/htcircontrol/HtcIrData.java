// Stand-in for the HTC IR SDK's HtcIrData: one IR command (repeat count, carrier frequency in Hz, on/off
// pattern), Serializable so it can travel in a Bundle as the learnt "Result".
package com.htc.htcircontrol;

import java.io.Serializable;

public class HtcIrData implements Serializable {
    private final int frequency;
    private final int[] frame;

    /** @throws IllegalArgumentException for a repeat count or frequency below 1, or an empty frame */
    public HtcIrData(int repeatCount, int frequency, int[] frame) {
        if (repeatCount < 1 || frequency < 1 || frame == null || frame.length == 0) {
            throw new IllegalArgumentException("Invalid IR data: repeat " + repeatCount + ", frequency " + frequency);
        }
        this.frequency = frequency;
        this.frame = frame.clone();
    }

    public int getFrequency() {
        return frequency;
    }

    public int[] getFrame() {
        return frame.clone();
    }
}
