/*
 * Adapts the consumer-IR interface to an HTC CIRControl instance. Start, stop, learn, cancel and
 * discard go straight to the control, while transmit is queued on a main-looper handler. The same
 * handler is handed to CIRControl, so learned-key results arrive back on the main thread. There
 * they are kept in a field and written to the IR_Temp preferences.
 */
package com.htc.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.htc.circontrol.CIRControl;
import com.htc.htcircontrol.HtcIrData;

import java.util.Arrays;
import java.util.UUID;

public class ConsumerIrManagerHtc extends ConsumerIrManagerCompat {
    private final Context mContext;
    /**
     * Initialized with the field declaration so it already exists when the constructor passes it
     * to CIRControl.
     */
    private final Handler mHandler = new LearntKeyHandler(Looper.getMainLooper());
    private HtcIrData mLearntKey;
    private final CIRControl mControl;

    ConsumerIrManagerHtc(Context context) {
        super(context);
        mContext = context;
        mControl = new CIRControl(context, mHandler);
        supportedAPIs = 1;
    }

    @Override
    public UUID cancelCommand() {
        if (mControl != null) {
            return mControl.cancelCommand();
        }
        return null;
    }

    @Override
    public UUID discardCommand(UUID uuid) {
        if (mControl != null) {
            return mControl.discardCommand(uuid);
        }
        return null;
    }

    @Override
    public CarrierFrequencyRange[] getCarrierFrequencies() {
        // No frequency ranges are reported; callers must handle a null array.
        return null;
    }

    @Override
    @TargetApi(19)
    public boolean hasIrEmitter() {
        // Checks the platform consumer-IR feature rather than asking CIRControl.
        return mContext.getPackageManager().hasSystemFeature("android.hardware.consumerir");
    }

    @Override
    public boolean isStarted() {
        if (mControl != null) {
            return mControl.isStarted();
        }
        return false;
    }

    @Override
    public UUID learnIRCmd(int seconds) {
        if (mControl != null) {
            return mControl.learnIRCmd(seconds);
        }
        return null;
    }

    @Override
    public void start() {
        if (mControl != null) {
            mControl.start();
        }
    }

    @Override
    public void stop() {
        if (mControl != null) {
            mControl.stop();
        }
    }

    @Override
    public void transmit(int carrierFrequency, int[] pattern) {
        // Posting runs the send on the main thread, after earlier posted work, and returns to the
        // caller without waiting for it.
        mHandler.post(new SendRunnable(carrierFrequency, pattern));
    }

    private class SendRunnable implements Runnable {
        private final int frequency;
        private final int[] frame;

        SendRunnable(int carrierFrequency, int[] pattern) {
            frequency = carrierFrequency;
            frame = pattern;
        }

        @Override
        public void run() {
            try {
                mControl.transmitIRCmd(new HtcIrData(1, frequency, frame), false);
            } catch (IllegalArgumentException e) {
                String msg = e.getMessage();
                if (msg == null) {
                    msg = "";
                } else if (msg.length() > 50) {
                    // Long messages are cut to 50 characters, so an 80-character message shows
                    // only its first 50 in the toast.
                    msg = msg.substring(0, 50);
                }
                // Showing a toast here works because the runnable was posted to the main looper.
                Toast.makeText(mContext, "Unable to send IR command.\n" + msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    class LearntKeyHandler extends Handler {
        LearntKeyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only messages with what equal to 1 that carry a Result are handled here; everything
            // else falls through to the default handling.
            if (msg.what == 1) {
                // Replaces any earlier key; a missing Result leaves it null.
                mLearntKey = (HtcIrData) msg.getData().getSerializable("Result");
                SharedPreferences prefs = mContext.getSharedPreferences("IR_Temp", Context.MODE_PRIVATE);
                if (mLearntKey != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("IR_FREQUENCY", mLearntKey.getFrequency());
                    // The frame is stored as text such as "[1, 2, 3]", and apply() writes it
                    // asynchronously.
                    editor.putString("IR_FRAME", Arrays.toString(mLearntKey.getFrame()));
                    editor.apply();
                    return;
                }
            }
            super.handleMessage(msg);
        }
    }
}
