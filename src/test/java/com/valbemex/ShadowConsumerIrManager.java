package com.valbemex;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The phone's IR emitter for the Robolectric host (Robolectric has no ConsumerIrManager shadow): it has an emitter
 * covering 30-60 kHz and keeps every transmit in {@link #transmissions}. It does not register the service itself.
 */
@Implements(ConsumerIrManager.class)
public class ShadowConsumerIrManager {
    public record Transmission(int frequency, int[] pattern) {}

    public static final List<Transmission> transmissions = Collections.synchronizedList(new ArrayList<>());

    @RealObject
    private ConsumerIrManager realObject;

    /** Also run by Robolectric between tests. */
    @Resetter
    public static void reset() {
        transmissions.clear();
    }

    /** The real constructor looks up the system IR service, which Robolectric lacks. */
    @Implementation
    protected void __constructor__(Context context) {}

    @Implementation
    protected boolean hasIrEmitter() {
        return true;
    }

    @Implementation
    protected void transmit(int carrierFrequency, int[] pattern) {
        transmissions.add(new Transmission(carrierFrequency, pattern.clone()));
    }

    @Implementation
    protected ConsumerIrManager.CarrierFrequencyRange[] getCarrierFrequencies() {
        return new ConsumerIrManager.CarrierFrequencyRange[] {realObject.new CarrierFrequencyRange(30000, 60000)};
    }
}
