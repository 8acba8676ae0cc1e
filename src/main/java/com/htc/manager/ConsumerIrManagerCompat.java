package com.htc.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import java.util.UUID;

/**
 * IR emitter access for Infrared. createInstance gives the HTC manager (CIRControl) on HTC phones
 * and, on any other phone, one backed by Android's ConsumerIrManager.
 */
public abstract class ConsumerIrManagerCompat {

    /**
     * Set by each implementation: 0 for Android's ConsumerIrManager, 1 for HTC. No caller reads
     * specific values.
     */
    public int supportedAPIs = 0;

    /**
     * Each implementation takes from the context what it needs; the base keeps nothing.
     */
    protected ConsumerIrManagerCompat(Context context) {
    }

    /**
     * Never null. HTC is matched on Build.MANUFACTURER, ignoring case.
     */
    public static ConsumerIrManagerCompat createInstance(Context context) {
        if ("HTC".equalsIgnoreCase(Build.MANUFACTURER)) {
            return new ConsumerIrManagerHtc(context);
        }
        return new ConsumerIrManagerAndroid(context);
    }

    public abstract boolean hasIrEmitter();

    /**
     * carrierFrequency in Hz; pattern holds alternating on/off durations.
     */
    public abstract void transmit(int carrierFrequency, int[] pattern);

    /**
     * Null when the ranges are unknown.
     */
    public abstract CarrierFrequencyRange[] getCarrierFrequencies();

    public abstract void start();

    public abstract void stop();

    public abstract boolean isStarted();

    /**
     * Null when learning is not available.
     */
    public abstract UUID learnIRCmd(int seconds);

    public abstract UUID cancelCommand();

    public abstract UUID discardCommand(UUID uuid);

    /**
     * One range of carrier frequencies the emitter supports, bounds in Hz, both inclusive.
     */
    public static class CarrierFrequencyRange {
        private final int minFrequency;
        private final int maxFrequency;

        public CarrierFrequencyRange(int minFrequency, int maxFrequency) {
            this.minFrequency = minFrequency;
            this.maxFrequency = maxFrequency;
        }

        public int getMinFrequency() {
            return minFrequency;
        }

        public int getMaxFrequency() {
            return maxFrequency;
        }
    }

    /**
     * Backed by the phone's ConsumerIrManager. A null service means no emitter: transmit does
     * nothing and getCarrierFrequencies returns null. The service needs no start, so start and
     * stop change nothing, and learning, cancelling and discarding are not available (null).
     */
    @TargetApi(19)
    private static class ConsumerIrManagerAndroid extends ConsumerIrManagerCompat {
        private final ConsumerIrManager mService;

        ConsumerIrManagerAndroid(Context context) {
            super(context);
            mService = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            supportedAPIs = 0;
        }

        @Override
        public boolean hasIrEmitter() {
            return mService != null && mService.hasIrEmitter();
        }

        @Override
        public void transmit(int carrierFrequency, int[] pattern) {
            if (mService != null) {
                mService.transmit(carrierFrequency, pattern);
            }
        }

        @Override
        public CarrierFrequencyRange[] getCarrierFrequencies() {
            if (mService == null) {
                return null;
            }
            ConsumerIrManager.CarrierFrequencyRange[] ranges = mService.getCarrierFrequencies();
            if (ranges == null) {
                return null;
            }
            CarrierFrequencyRange[] result = new CarrierFrequencyRange[ranges.length];
            for (int i = 0; i < ranges.length; i++) {
                result[i] = new CarrierFrequencyRange(ranges[i].getMinFrequency(), ranges[i].getMaxFrequency());
            }
            return result;
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }

        /**
         * Ready as soon as the service is there.
         */
        @Override
        public boolean isStarted() {
            return mService != null;
        }

        @Override
        public UUID learnIRCmd(int seconds) {
            return null;
        }

        @Override
        public UUID cancelCommand() {
            return null;
        }

        @Override
        public UUID discardCommand(UUID uuid) {
            return null;
        }
    }
}
