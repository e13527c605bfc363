package com.minelix.app.twofa.otp.code.generate.BiomatricFingure;

import android.content.Context;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.minelix.app.twofa.otp.code.generate.R;

/**
 * Builds the lock prompt. It accepts a weak biometric or the device PIN/pattern/password, the
 * same pair BiometricLoginView checks before showing it.
 */
public class BiometricPromptUtils {
    private static final int AUTHENTICATORS = BiometricManager.Authenticators.BIOMETRIC_WEAK
            | BiometricManager.Authenticators.DEVICE_CREDENTIAL;

    public static boolean canAuthenticateWithBiometrics(Context context) {
        return BiometricManager.from(context).canAuthenticate(AUTHENTICATORS) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public static BiometricPrompt createBiometricPrompt(FragmentActivity activity, BiometricPrompt.AuthenticationCallback callback) {
        return new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback);
    }

    public static BiometricPrompt.PromptInfo createBiometricWeakDevicePrompt(Context context) {
        // With DEVICE_CREDENTIAL allowed the prompt offers the device credential itself, so it
        // takes no negative button.
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.getString(R.string.prompt_info_title))
                .setAllowedAuthenticators(AUTHENTICATORS)
                .build();
    }
}
