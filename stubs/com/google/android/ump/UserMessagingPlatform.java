// Stand-in for the User Messaging Platform: consent is never required and no form exists.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    private static final LocalConsentInformation consentInformation = new LocalConsentInformation();
    private static boolean testPrivacyOptionsRequired;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        post(() -> failureListener.onConsentFormLoadFailure(
                new FormError(FormError.ErrorCode.INVALID_OPERATION, "No available form can be built.")));
    }

    /**
     * No form is ever required, so the listener hears a dismissal without error at once.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        post(() -> listener.onConsentFormDismissed(null));
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        post(() -> listener.onConsentFormDismissed(null));
    }

    /**
     * TEST ONLY: whether the info updates from now on find that the user must be offered the
     * privacy options form, as a user in a region with consent rules would be.
     */
    public static void setTestPrivacyOptionsRequired(boolean required) {
        testPrivacyOptionsRequired = required;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    /**
     * Statuses stay UNKNOWN until the first update, which always succeeds and finds that consent
     * is not required; privacy options are required only when a test says so.
     */
    private static class LocalConsentInformation implements ConsentInformation {
        private boolean updated;
        private boolean privacyOptionsRequired;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
                                             OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener) {
            post(() -> {
                updated = true;
                privacyOptionsRequired = testPrivacyOptionsRequired;
                onConsentInfoUpdateSuccessListener.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public boolean isConsentFormAvailable() {
            return false;
        }

        @Override
        public int getConsentStatus() {
            return updated ? ConsentStatus.NOT_REQUIRED : ConsentStatus.UNKNOWN;
        }

        @Override
        public boolean canRequestAds() {
            return getConsentStatus() == ConsentStatus.NOT_REQUIRED;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            if (!updated) {
                return PrivacyOptionsRequirementStatus.UNKNOWN;
            }
            return privacyOptionsRequired ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }
    }
}
