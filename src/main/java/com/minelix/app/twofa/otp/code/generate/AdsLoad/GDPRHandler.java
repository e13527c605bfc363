/*
 * Drives the consent step of the splash screen through Google's User Messaging Platform. Creating
 * the handler starts the request at once: it fetches the consent status, then either loads the
 * form or moves straight on. SplashView's LoadMethodScreen is the normal way forward, and
 * FetchPrimaryViews is used only when the status request fails. The first-run flag in AdsPref is
 * cleared each time the flow moves on with consent settled or with no form available, but not when
 * the form fails to load.
 */
package com.minelix.app.twofa.otp.code.generate.AdsLoad;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minelix.app.twofa.otp.code.generate.Activity.SplashView;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class GDPRHandler {
    SplashView activity;
    ConsentInformation consentInformation;
    ConsentRequestParameters params;

    /**
     * The activity must be ready to use as a Context and Activity here, because the request starts
     * inside the constructor.
     */
    public GDPRHandler(SplashView activity) {
        this.activity = activity;
        consentFormLoading();
    }

    public void consentFormLoading() {
        // Marks the user as not under the age of consent for this request.
        params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // No form available means there is nothing to ask the user, so the
                        // first-run flag is cleared and the splash flow continues at once.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                        } else {
                            AdsPref.setFirstTime(activity, false);
                            activity.LoadMethodScreen();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
                        Log.e("TAG", "onConsentInfoUpdateFailure: " + formError.getMessage());
                        // On failure the consent step is skipped entirely and the first-run flag
                        // is left unchanged.
                        activity.FetchPrimaryViews();
                    }
                });
    }

    /**
     * Loads a fresh form each time, because a ConsentForm can be shown only once. It is called
     * again after every dismissal so that an updated form is ready.
     */
    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                activity,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(@NonNull ConsentForm consentForm) {
                        // The form is shown only while the status is REQUIRED. In any other status
                        // a first run that has not moved on yet does so now; the reload after a
                        // dismissal has already moved on.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    activity,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError formError) {
                                            // Moves on only when consent was actually obtained; if
                                            // the status is still REQUIRED, the reload below shows
                                            // the form again.
                                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                                AdsPref.setFirstTime(activity, false);
                                                activity.LoadMethodScreen();
                                            }
                                            loadForm();
                                        }
                                    });
                        } else if (AdsPref.IsFirstTime(activity)) {
                            AdsPref.setFirstTime(activity, false);
                            activity.LoadMethodScreen();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(@NonNull FormError formError) {
                        // If the form cannot be loaded, the splash flow continues without changing
                        // the first-run flag.
                        activity.LoadMethodScreen();
                    }
                });
    }
}
