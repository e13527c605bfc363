/*
 * Static guide screen with no state of its own; its only behaviour is the back button and an
 * analytics event logged on creation.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;

/**
 * Static guide on moving accounts from Google Authenticator through its export QR, which the
 * scanner imports.
 */
public class GoogleGuideView extends AppCompatActivity {
    ImageView ivw_Back;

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
        setContentView(R.layout.view_guide);
        // Logged in onCreate, so the event is sent again whenever the activity is recreated, for
        // example after a rotation.
        MainApplication.getInstance().LogFirebaseEvent("25", getClass().getSimpleName());

        ivw_Back = findViewById(R.id.imw_Back);
        ivw_Back.setOnClickListener(v -> onBackPressed());
    }
}
