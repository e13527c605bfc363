/*
 * Guards entry to PrimaryScreen with a biometric or device-credential prompt. If
 * BiometricPromptUtils reports that authentication is impossible, it clears the "Biometric"
 * preference and goes straight to PrimaryScreen. Otherwise each onResume waits 500 ms and shows
 * the prompt only if SplashView.AdsClose is set; if not, it shows a retry button that opens the
 * prompt on tap. Success opens PrimaryScreen and finishes this screen; errors and rejected
 * attempts bring back the retry button.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.BiomatricFingure.BiometricPromptUtils;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.PrefUtils;

public class BiometricLoginView extends AppCompatActivity {
    RelativeLayout retry_biometric;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ConstantAds.setScreenLan(this);
        ConstantAds.setTheme();
        ConstantAds.setSSFlag(this);
        super.onCreate(savedInstanceState);
        ConstantAds.setLTR_RTL(this);
        setContentView(R.layout.view_biometric_login_screen);
        MainApplication.getInstance().LogFirebaseEvent("22", this.getClass().getSimpleName());
        retry_biometric = findViewById(R.id.retry_biometric);
        // Calling finish inside onCreate makes Android skip onStart and onResume, so the same
        // check in onResume does not run a second redirect here.
        if (!BiometricPromptUtils.canAuthenticateWithBiometrics(this)) {
            retry_biometric.setVisibility(View.GONE);
            // Clearing "Biometric" means a device that cannot authenticate falls back to opening
            // PrimaryScreen directly.
            PrefUtils.getInstance().putBoolean("Biometric", false);
            Intent primaryScreen = new Intent(this, PrimaryScreen.class);
            startActivity(primaryScreen);
            finish();
        } else {
            // The prompt is scheduled by onResume, which follows every onCreate.
            retry_biometric.setVisibility(View.GONE);
        }
        retry_biometric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBiometricPrompt();
            }
        });
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on each resume, so a device that loses its enrolled biometrics while this
        // screen is in the background is sent on to PrimaryScreen.
        if (!BiometricPromptUtils.canAuthenticateWithBiometrics(this)) {
            PrefUtils.getInstance().putBoolean("Biometric", false);
            Intent primaryScreen = new Intent(this, PrimaryScreen.class);
            startActivity(primaryScreen);
            finish();
        } else {
            retry_biometric.setVisibility(View.GONE);
            // The no-argument Handler posts to the current thread's looper, here the main thread.
            // AdsClose is read when the runnable fires, not when it is posted, so an ad closed
            // within the 500 ms still lets the prompt open.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SplashView.AdsClose) {
                        retry_biometric.setVisibility(View.GONE);
                        showBiometricPrompt();
                    } else {
                        // If the flag is still unset, nothing opens the prompt on its own; the
                        // user starts it through the retry button.
                        retry_biometric.setVisibility(View.VISIBLE);
                    }
                }
            }, 500);
        }
    }


    private void showBiometricPrompt() {
        BiometricManager biometricManager = BiometricManager.from(getApplicationContext());
        // Only BIOMETRIC_SUCCESS for weak biometrics or device credential builds a prompt; any
        // other result shows nothing and leaves the retry button as it was.
        switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                BiometricPrompt biometricPrompt = BiometricPromptUtils.createBiometricPrompt(this,
                        new BiometricPrompt.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationError(int errorCode,
                                                              @NonNull CharSequence errString) {
                                // Also reached when the user cancels or dismisses the prompt, so
                                // the retry button becomes the way back into it.
                                super.onAuthenticationError(errorCode, errString);
                                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", this.getClass().getSimpleName(), "biometric_login_error");
                                retry_biometric.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAuthenticationSucceeded(
                                    @NonNull BiometricPrompt.AuthenticationResult result) {
                                super.onAuthenticationSucceeded(result);
                                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", this.getClass().getSimpleName(), "biometric_login_success");
                                Intent i = new Intent(BiometricLoginView.this, PrimaryScreen.class);
                                startActivity(i);
                                finish();
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                // Called for a rejected attempt while the prompt may still be
                                // open; the retry button appears behind it.
                                super.onAuthenticationFailed();
                                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", this.getClass().getSimpleName(), "biometric_login_fail");
                                retry_biometric.setVisibility(View.VISIBLE);
                            }
                        });
                BiometricPrompt.PromptInfo promptInfo = BiometricPromptUtils.createBiometricWeakDevicePrompt(this);
                biometricPrompt.authenticate(promptInfo);
                break;
        }
    }
}
