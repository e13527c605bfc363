/*
 * Runs the settings screen. onCreate applies language and theme, inflates the layout and binds
 * every row, then wires each click to another screen, a share, rate or store action, or the
 * privacy options form. Rows that lead to the password area and the two-factor guide first go
 * through an interstitial ad step and open their screen from its finished callback, or open it at
 * once if that step throws. Consent information from the User Messaging Platform is fetched in
 * onCreate and decides whether the privacy row shows. The night theme switch saves its value and
 * replaces this activity with a faded restart, and going back recreates the primary screen.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.AdEaseLoad;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.AdsPref;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.StoreStream;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.PrefUtils;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public class OtherOptionsView extends AppCompatActivity {
    ImageView ivw_Back;
    RelativeLayout rlw_Manager;
    RelativeLayout rlw_2FGuide,rlw_ImpExp;
    RelativeLayout rlw_Lang,bimetric_layout, backup_layout, ll_purchaseview;
    RelativeLayout rlw_Share;
    RelativeLayout rlw_More;
    RelativeLayout rlw_Privacy;
    RelativeLayout rlw_Rate;
    RelativeLayout rlw_UseOfHow;
    RelativeLayout rlw_GoogleGuide;
    /**
     * Holds the live instance for getInstance. It is set in onCreate and cleared in onDestroy, so
     * it is null before the first onCreate and after the last onDestroy.
     */
    public static OtherOptionsView instance;
    SwitchCompat switchCompat,switchTheme;
    RelativeLayout rlw_GdprPrivacy;
    /**
     * Assigned in initConcentDialog. isPrivacyRequired dereferences it, so nothing may read the
     * privacy status before initConcentDialog has run.
     */
    private ConsentInformation information;
    /**
     * Taken once in onCreate and possibly null, which is why onBackPressed checks it before
     * calling recreate.
     */
    PrimaryScreen primaryScreen;

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapper must be attached here, before onCreate and before any view exists, to affect
        // the resources this activity loads.
        super.attachBaseContext(new FontScaleContextWrapper(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: language and theme are set before super.onCreate so they are in force
        // when the activity and its views are built. setSSFlag and setLTR_RTL then run before
        // setContentView inflates the layout.
        ConstantAds.setScreenLan(this);
        ConstantAds.setTheme();
        super.onCreate(savedInstanceState);
        ConstantAds.setSSFlag(OtherOptionsView.this);
        ConstantAds.setLTR_RTL(OtherOptionsView.this);
        setContentView(R.layout.view_other_option);
        MainApplication.getInstance().LogFirebaseEvent("6", getClass().getSimpleName());
        // Must come before isGDPRVisible further down, because it assigns information, which
        // isPrivacyRequired reads.
        initConcentDialog();
        // The static reference keeps the latest instance until that screen is destroyed.
        instance = this;
        primaryScreen = PrimaryScreen.getInstance();

        ivw_Back = findViewById(R.id.imw_Back);
        rlw_Manager = findViewById(R.id.rlw_Manager);
        rlw_Lang = findViewById(R.id.rlw_Lang);
        rlw_2FGuide = findViewById(R.id.rlw_2FGuide);
        rlw_UseOfHow = findViewById(R.id.rlw_UseOfHow);
        rlw_GoogleGuide = findViewById(R.id.rlw_GoogleGuide);
        rlw_Share = findViewById(R.id.rlw_Share);
        rlw_Privacy = findViewById(R.id.rlw_Privacy);
        rlw_More = findViewById(R.id.rlw_More);
        rlw_Rate = findViewById(R.id.rlw_Rate);
        rlw_GdprPrivacy = findViewById(R.id.rlw_GdprPrivacy);
        rlw_ImpExp = findViewById(R.id.rlw_ImpExp);
        switchCompat = findViewById(R.id.switchCompat);
        ll_purchaseview = findViewById(R.id.ll_purchaseview);
        switchTheme = findViewById(R.id.switchTheme);
        bimetric_layout = findViewById(R.id.bimetric_layout);
        backup_layout = findViewById(R.id.backup_layout);

        // Reads the consent status held when onCreate runs. The asynchronous update started by
        // initConcentDialog runs this check again when it completes.
        isGDPRVisible();
        // Checked only here, since onResume adds nothing. A purchase made on another screen shows
        // up on this one only after it is created again.
        isADSVisible();
        // Runs last because it uses every view found above.
        eventHandleClick();

    }

    /**
     * Binds one listener per row and starts both switches from their stored values. Each click
     * logs an analytics event with a numbered id and a row-specific suffix before acting.
     */
    private void eventHandleClick() {
        ivw_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rlw_UseOfHow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_7",getClass().getSimpleName(),getClass().getSimpleName()+"btn_howtoUseClick");
                startActivity(new Intent(getApplicationContext(), TutorialView.class));
            }
        });

        rlw_GoogleGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_8",getClass().getSimpleName(),getClass().getSimpleName()+"btn_GoogleGuideClick");
                startActivity(new Intent(getApplicationContext(), GoogleGuideView.class));
            }
        });
        rlw_Manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The password area opens only from onAdFinished, so the launch waits for the
                    // ad step. FLAG_ACTIVITY_CLEAR_TOP makes an existing PasswordMainView in the
                    // task come forward with the activities above it closed, instead of stacking a
                    // second copy.
                    SplashView.adEaseLoad.Load_Inter_Count_Pwd(OtherOptionsView.this, new AdEaseLoad.InterstitialAdListener() {
                        @Override
                        public void onAdFinished() {
                            MainApplication.getInstance().clickLogFirebaseEvent("Click_9",getClass().getSimpleName(),getClass().getSimpleName()+"btn_pwdMainClick");
                            Intent intent = new Intent(getApplicationContext(), PasswordMainView.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    MainApplication.getInstance().clickLogFirebaseEvent("Click_9",getClass().getSimpleName(),getClass().getSimpleName()+"btn_pwdMainClick");
                    Intent intent = new Intent(getApplicationContext(), PasswordMainView.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        ll_purchaseview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_10",getClass().getSimpleName(),getClass().getSimpleName()+"btn_PurchaseClick");
                startActivity(new Intent(getApplicationContext(), PurchaseView.class));
            }
        });
        rlw_Lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_4",getClass().getSimpleName(),getClass().getSimpleName()+"btn_languageClick");
                startActivity(new Intent(getApplicationContext(), LanguageView.class));
            }
        });
        rlw_2FGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // As for the manager entry, an exception from the ad step opens the guide
                    // without it.
                    SplashView.adEaseLoad.Load_Inter_Count(OtherOptionsView.this, new AdEaseLoad.InterstitialAdListener() {
                        @Override
                        public void onAdFinished() {
                            MainApplication.getInstance().clickLogFirebaseEvent("Click_1",getClass().getSimpleName(),getClass().getSimpleName()+"btn_2fGuideClick");
                            startActivity(new Intent(getApplicationContext(), SocialAccGuideView.class));
                        }
                    });
                } catch (Exception e) {
                    // This fallback opens the guide without logging the click event that the
                    // callback path logs.
                    startActivity(new Intent(getApplicationContext(), SocialAccGuideView.class));
                }
            }
        });
        rlw_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_2",getClass().getSimpleName(),getClass().getSimpleName()+"btn_shareWithFrndClick");
                StoreStream.OnShareApp(OtherOptionsView.this);
            }
        });
        rlw_More.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_3",getClass().getSimpleName(),getClass().getSimpleName()+"btn_moreClick");
                StoreStream.onMoreApps(OtherOptionsView.this);
            }
        });
        rlw_Privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_5",getClass().getSimpleName(),getClass().getSimpleName()+"btn_privacyClick");
                StoreStream.onPrivacyPolicyOpen(OtherOptionsView.this);
            }
        });
        rlw_Rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_6",getClass().getSimpleName(),getClass().getSimpleName()+"btn_rateClick");
                StoreStream.OnRateToApp(OtherOptionsView.this);
            }
        });
        // The row is visible only when isPrivacyRequired returned true, so this path runs only
        // under that status.
        rlw_GdprPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetResetScreen();
            }
        });
        if (switchCompat != null) {
            // The stored value is applied before the listener is attached, so restoring it does
            // not write it back.
            switchCompat.setChecked(AdsPref.isSSAllowed(OtherOptionsView.this));
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each change is saved, then setSSFlag runs again so the new value is applied
                    // to this activity now rather than at the next onCreate.
                    AdsPref.setSSAllowed(OtherOptionsView.this, isChecked);
                    ConstantAds.setSSFlag(OtherOptionsView.this);
                }
            });
        }
        rlw_ImpExp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_9",getClass().getSimpleName(),getClass().getSimpleName()+"btn_importExportClick");
                startActivity(new Intent(getApplicationContext(), ImportExportView.class));
            }
        });


        boolean nightTheme = PrefUtils.getInstance().getBoolean("nightTheme");

        // setChecked runs before the listener exists. Restoring the saved theme therefore neither
        // rewrites the preference nor triggers a restart.
        switchTheme.setChecked(nightTheme);
        switchTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is saved before the restart is scheduled, so the next instance reads
                // it when its onCreate sets this switch.
                PrefUtils.getInstance().putBoolean("nightTheme", isChecked);

                // The restart runs 200 ms later on the thread's looper, the main thread here,
                // through the static recreate rather than Activity.recreate.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        recreate(OtherOptionsView.this);
                    }
                }, 200);


            }
        });


        /*Biometric Authentication*/
        bimetric_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_7",getClass().getSimpleName(),getClass().getSimpleName()+"btn_biometricClick");
                startActivity(new Intent(getApplicationContext(), BiometricView.class));
            }
        });

        /*Token Backup*/
        backup_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_8",getClass().getSimpleName(),getClass().getSimpleName()+"btn_backupClick");
                startActivity(new Intent(getApplicationContext(), TokenBackup_Activity.class));
            }
        });
    }

    /**
     * Any status other than REQUIRED hides the row, including the status held before the consent
     * update arrives. For example, a user outside a region that needs privacy options never sees
     * it.
     */
    private void isGDPRVisible() {
        if (isPrivacyRequired()) {
            rlw_GdprPrivacy.setVisibility(View.VISIBLE);
        } else {
            rlw_GdprPrivacy.setVisibility(View.GONE);
        }
    }

    private void isADSVisible() {
        // The purchase row is hidden if either a subscription or a lifetime purchase is active,
        // and shown only when neither is.
        if (ConstantAds.isSubScribe() || ConstantAds.isLifeTimePurchase()) {
            ll_purchaseview.setVisibility(View.GONE);
        } else {
            ll_purchaseview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        if(primaryScreen != null){
            // primaryScreen is rebuilt before this screen closes, so the screen underneath is
            // recreated with any theme or language chosen here.
            primaryScreen.recreate();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points here. After a theme switch, the new
        // instance's onCreate may already have replaced it, and an unconditional clear would drop
        // that newer reference.
        if (instance == this) {
            instance = null;
        }
    }


    /**
     * Requests a fresh consent status with the under-age tag set to false. On success it refreshes
     * the privacy row and lets the platform show the consent form if one is needed. On failure it
     * only logs the error code and message, and the row keeps whatever state it already has.
     */
    public void initConcentDialog() {
        information = UserMessagingPlatform.getConsentInformation(this);
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        information
                .requestConsentInfoUpdate(this, params,
                        () -> {
                            // The privacy options row follows the updated status.
                            isGDPRVisible();
                            UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, e -> {
                                if (e != null) {
                                    information.canRequestAds();
                                }
                            });
                        },
                        e -> {
                            Log.w("TAG", String.format("%s: %s", e.getErrorCode(), e.getMessage()));
                        });
    }

    public boolean isPrivacyRequired() {
        // Reads the status cached in information, so the answer can change once
        // requestConsentInfoUpdate completes.
        return information.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
    /**
     * Opens the platform's privacy options form. On an error the message appears as a short toast
     * and the user stays here. On success the screen finishes and the splash screen starts again
     * with the flags below, so the app goes through startup under the new consent choice.
     */
    public void SetResetScreen() {
        UserMessagingPlatform.showPrivacyOptionsForm(
                this, e -> {
                    if (e != null) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(this, SplashView.class);
                        // setFlags replaces any flags already on the intent, so it comes first and
                        // the next two are added on top of it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        finish();
                        startActivity(intent);
                    }
                });
    }

    /**
     * Replaces the given activity with a new instance of its own class, passing on the old
     * intent's extras, with a fade-in and fade-out, then finishes the old one. Unlike
     * Activity.recreate, this does not hand over saved instance state, so only the extras carry
     * over.
     */
    public static void recreate(final Activity activity) {
        final Intent intent = new Intent(activity, activity.getClass());
        // getExtras returns null when the intent has no extras, and in that case the copy is
        // skipped.
        if (activity.getIntent().getExtras() != null) {
            intent.putExtras(activity.getIntent().getExtras());
        }

        Bundle options = ActivityOptionsCompat.makeCustomAnimation(activity, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
        ActivityCompat.startActivity(activity, intent, options);
        activity.finish();
    }

    /**
     * Returns null when no instance is alive, so callers must check before using it.
     */
    public static OtherOptionsView getInstance() {
        return instance;
    }
}
