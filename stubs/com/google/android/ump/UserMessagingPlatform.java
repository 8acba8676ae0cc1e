// Stand-in for Google's User Messaging Platform entry point: no consent service here. Consent information comes from
// the ConsentInformation stand-in; loading a form always fails (reported on the main looper).
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation();

    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        // 3 is the real API's "invalid operation" code: there is no form to load.
        FormError error = new FormError(3, "No consent form in this build.");
        new Handler(Looper.getMainLooper()).post(() -> onFailure.onConsentFormLoadFailure(error));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }
}
