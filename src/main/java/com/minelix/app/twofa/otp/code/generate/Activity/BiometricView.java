/*
 * Shows and changes the "Biometric" flag in PrefUtils through two radio buttons. onCreate checks
 * the button that matches the stored flag, then asks BiometricPromptUtils whether the device can
 * authenticate and, if not, swaps in text saying so. Both click handlers write the flag straight
 * away. Enabling is refused at click time when the device cannot authenticate, and disabling is
 * always accepted.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.BiomatricFingure.BiometricPromptUtils;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.PrefUtils;

/**
 * Turns the biometric lock on and off. SplashView opens BiometricLoginView while "Biometric" is
 * true. The lock can be turned on only where the device can authenticate.
 */
public class BiometricView extends AppCompatActivity {
    ImageView ivw_Back;
    RadioButton allow_biometric, disable_biometric;
    TextView biometric_sub_txt;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new FontScaleContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ConstantAds.setScreenLan(this);
        ConstantAds.setTheme();
        super.onCreate(savedInstanceState);
        ConstantAds.setSSFlag(this);
        ConstantAds.setLTR_RTL(this);
        setContentView(R.layout.view_biometric_screen);
        MainApplication.getInstance().LogFirebaseEvent("18", getClass().getSimpleName());

        ivw_Back = findViewById(R.id.imw_Back);
        allow_biometric = findViewById(R.id.allow_biometric);
        disable_biometric = findViewById(R.id.disable_biometric);
        biometric_sub_txt = findViewById(R.id.biometric_sub_txt);

        // Only the button for the stored value is checked here; an unset flag reads as false, so
        // "disable" starts checked.
        if (PrefUtils.getInstance().getBoolean("Biometric")) {
            allow_biometric.setChecked(true);
        } else {
            disable_biometric.setChecked(true);
        }
        // This check does not depend on the stored flag, so a flag that is still true on a device
        // that can no longer authenticate shows "allow" checked next to the warning text.
        if (!BiometricPromptUtils.canAuthenticateWithBiometrics(this)) {
            biometric_sub_txt.setText(R.string.your_device_isn_t_enchanted_with_the_mystical_powers_of_biometrics);
        }

        ivw_Back.setOnClickListener(v -> onBackPressed());
        allow_biometric.setOnClickListener(v -> {
            MainApplication.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), getClass().getSimpleName() + "btn_enableLockClick");
            // The capability is checked again at click time instead of reusing the onCreate
            // result, so true is stored only when the device can authenticate at that moment.
            if (BiometricPromptUtils.canAuthenticateWithBiometrics(this)) {
                PrefUtils.getInstance().putBoolean("Biometric", true);
            } else {
                // Only the visible choice is reverted; the stored flag is not written on this
                // path.
                disable_biometric.setChecked(true);
                biometric_sub_txt.setText(R.string.your_device_isn_t_enchanted_with_the_mystical_powers_of_biometrics);
            }
        });
        disable_biometric.setOnClickListener(v -> {
            MainApplication.getInstance().clickLogFirebaseEvent("Click_2", getClass().getSimpleName(), getClass().getSimpleName() + "btn_disableLockClick");
            // No capability check is needed, since turning the lock off is always allowed.
            PrefUtils.getInstance().putBoolean("Biometric", false);
        });
    }
}
