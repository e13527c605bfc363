/*
 * Shows the password hub. After language, theme and layout setup, it loads a banner into the ad
 * frame and wires the back button and two entries. Each entry runs the password-area interstitial
 * step and opens its screen, the password maker or ViewpagerScreen, from the step's finished
 * callback. If the ad call throws, the entry launches its screen directly.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.AdEaseLoad;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;

public class PasswordMainView extends AppCompatActivity {
    ImageView ivw_back;
    LinearLayout ll_GeneratePwd, ll_ManagePwd;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(new FontScaleContextWrapper(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Language and theme go before super.onCreate so the activity is built with them, and the
        // remaining calls go before setContentView.
        ConstantAds.setScreenLan(this);
        ConstantAds.setTheme();
        super.onCreate(savedInstanceState);
        ConstantAds.setSSFlag(PasswordMainView.this);
        ConstantAds.setLTR_RTL(PasswordMainView.this);
        setContentView(R.layout.view_password_main);
        MainApplication.getInstance().LogFirebaseEvent("11", getClass().getSimpleName());
        // Any exception from the banner load is ignored, so the rest of onCreate still runs and
        // the screen opens without an ad.
        try {
            SplashView.adEaseLoad.loadBanner(this, findViewById(R.id.adFrameLayout));
        } catch (Exception ignored) {}

        ivw_back = findViewById(R.id.imw_Back);
        ivw_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ll_GeneratePwd = findViewById(R.id.rq_Generate);
        ll_GeneratePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The next screen opens from onAdFinished, or at once if the ad call throws.
                    SplashView.adEaseLoad.Load_Inter_Count_Pwd(PasswordMainView.this, new AdEaseLoad.InterstitialAdListener() {
                        @Override
                        public void onAdFinished() {
                            MainApplication.getInstance().clickLogFirebaseEvent("Click_1",getClass().getSimpleName(),getClass().getSimpleName()+"btn_generatePwdClick");
                            Intent intent = new Intent(getApplicationContext(), PasswordMakerView.class);
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    // The fallback launch logs no click event, unlike the callback path.
                    startActivity(new Intent(getApplicationContext(), PasswordMakerView.class));
                }
            }
        });
        ll_ManagePwd = findViewById(R.id.ll_ManagePwd);
        ll_ManagePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same rule as the generator entry: an exception from the ad call opens the
                    // manager without the ad step.
                    SplashView.adEaseLoad.Load_Inter_Count_Pwd(PasswordMainView.this, new AdEaseLoad.InterstitialAdListener() {
                        @Override
                        public void onAdFinished() {
                            MainApplication.getInstance().clickLogFirebaseEvent("Click_2",getClass().getSimpleName(),getClass().getSimpleName()+"btn_managePwdClick");
                            Intent intent = new Intent(getApplicationContext(), ViewpagerScreen.class);
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    // As with the generator entry, this direct launch skips the click event that
                    // onAdFinished logs.
                    startActivity(new Intent(getApplicationContext(), ViewpagerScreen.class));
                }
            }
        });
    }
}
