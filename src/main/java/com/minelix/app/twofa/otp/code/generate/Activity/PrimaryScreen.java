/*
 * Shows the main list of stored one-time-password tokens. A CursorLoader reads tokens from the
 * provider at ProviderHelper.GENERATE_TOKEN_URI, filters them by hidden state and search text, and
 * hands the cursor to a CodeCreateBinder adapter. A data observer on that adapter switches between
 * the empty-state, guide and list views. New tokens arrive as TokenEvent posts on the shared bus,
 * from the scanner result (code 283) or the gallery picker; onTokenUriReceived rejects duplicates,
 * writes the token through Cupboard and may start a Drive backup. Adapter and drag-drop callbacks
 * write edits back to the same provider, and a five-minute countdown and stored dates drive an
 * offer label and a rating prompt.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.AdEaseLoad;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.SpHelperUtil;
import com.minelix.app.twofa.otp.code.generate.Databse.ProviderHelper;
import com.minelix.app.twofa.otp.code.generate.DialogBox.FeedbackBox;
import com.minelix.app.twofa.otp.code.generate.DialogBox.OfferDialog;
import com.minelix.app.twofa.otp.code.generate.EntityModel.IconEntity;
import com.minelix.app.twofa.otp.code.generate.EventItem.TokenHideOperationInterFace;
import com.minelix.app.twofa.otp.code.generate.EventItem.TokenOptionEvent;
import com.minelix.app.twofa.otp.code.generate.GoogleDriveBackup.DriveData_Repository;
import com.minelix.app.twofa.otp.code.generate.GoogleDriveBackup.GoogleCloud_Activity;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewAdpBinder.CodeCreateBinder;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.AppConfig;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.BetterActivityResult;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.DragDropTouchHelper;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.MalformedTokenException;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.PrefUtils;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.Token;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.TokenEvent;
import com.minelix.app.twofa.otp.code.generate.bottomSheet.ExitBottomSheetDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.services.drive.Drive;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PrimaryScreen extends GoogleCloud_Activity implements LoaderManager.LoaderCallbacks<Cursor>, TokenOptionEvent, DragDropTouchHelper.ReorderListener, TokenHideOperationInterFace {
    /**
     * Created and started in onCreate and cancelled in onDestroy, so it is never null while the
     * activity lives.
     */
    CountDownTimer countDownTimer;
    TextView ttSync, tt_read_2fa, tt_read_view, tv_no_search, tv_offer;
    ImageView imw_close, iv_lottie_close;
    FloatingActionButton rlw_AddOptions;
    RelativeLayout rlw_Addkey, rlw_QRScan, rlw_galleryPic;
    RecyclerView recycle_code;
    LinearLayout ll_code_view, ll_Options, ll_guide_2f, ll_2f_guideView, ll_offer;
    RelativeLayout rlw_not_added_code, rlw_Toolbar_icon, rlw_Toolbar_search;
    SearchView search_view;
    CodeCreateBinder createBinder;
    RecyclerView.AdapterDataObserver dataObserver;
    ImageView imw_menus, imw_search, imw_advert, imw_icGuide;
    /**
     * Mirrors the "RateBarDate" preference. LoadPopUpRates reloads it, and the two rating buttons
     * overwrite it with the current time.
     */
    public static Long dateOfInitialRate;
    CardView card_scan_qr, card_add_manual;
    /**
     * Holds the most recently created screen. It is set in initFields() and used by the
     * search listener as the loader callback.
     */
    public static PrimaryScreen instance;
    /**
     * Tri-state flag: null until restored or toggled. getLoaderId and onSaveInstanceState treat
     * null as false. When true, the loader uses id 1, which lists hidden tokens too.
     */
    Boolean hiddenItems;
    Dialog dialog;
    /**
     * Last token passed to ShareTokenData. It is kept so that a result for request code 285 can
     * reopen its QR screen.
     */
    Token token;
    /**
     * isFindView is true once search text has changed. It makes the observer show the "no results"
     * view instead of the first-run empty state.
     */
    public static boolean isFindView, is_Switch_Auto_Backup, interCount;
    /**
     * Static list, replaced in every onCreate by the icons read from assets.
     */
    public static List<IconEntity> iconEntityList = new ArrayList<>();
    /**
     * Tracks whether the ll_Options add menu is showing. Every open and close path sets it
     * together with the view's visibility.
     */
    Boolean isOpen = false;
    /**
     * Registered in a field initializer, so it exists before the activity starts. AndroidX result
     * launchers must be registered before the STARTED state.
     */
    public final BetterActivityResult<Intent, ActivityResult> activityResult = BetterActivityResult.registerActivityForResult(this);
    FrameLayout adFrameLayout;
    SpHelperUtil helperUtil;
    Activity activity;
    /**
     * Stays null until onDriveSignInComplete runs. It is passed to the backup call in
     * onTokenUriReceived.
     */
    public DriveData_Repository driveData_repository;
    FeedbackBox feedbackBox;
    OfferDialog offerDialog;
    LottieAnimationView offer_lottie;
    RelativeLayout relUnProtect;
    /**
     * Set to true when request 284 or 285 returns RESULT_OK.
     */
    boolean isCodeAuthorized;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resources are resolved, so every later resource lookup
        // in this activity goes through FontScaleContextWrapper.
        super.attachBaseContext(new FontScaleContextWrapper(newBase));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the "unprotected" banner unless the "isBackup" preference is true. onResume
        // repeats the same check that onCreate makes.
        if (PrefUtils.getInstance().getBoolean("isBackup")) {
            relUnProtect.setVisibility(View.GONE);
        } else {
            relUnProtect.setVisibility(View.VISIBLE);
        }
        ConstantAds.setTheme();
        // Restarts the loader, so the list reloads on each return to this screen and reflects
        // edits made in other screens.
        setPrimaryrecycleData();
        isFindView = false;
        fetchAdsData();
        // The rating check only runs here after a rating-dialog button has set this key. On a
        // first install, the prompt can only come from the token-count paths.
        if (PrefUtils.getInstance().getBoolean("isRateDialogShowKey")) {
            LoadPopUpRates();
        }
        // Consumes the one-shot SplashView.AdsClose flag, but only for users with neither
        // purchase. Each of those users sees the purchase screen once, with "true" telling it that
        // it was opened from here.
        if (SplashView.AdsClose) {
            if (!ConstantAds.isLifeTimePurchase() && !ConstantAds.isSubScribe()) {
                Intent intent = new Intent(PrimaryScreen.this, PurchaseView.class);
                intent.putExtra("isPrimaryScreen", "true");
                startActivity(intent);
                SplashView.AdsClose = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (feedbackBox != null) {
            feedbackBox.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Clears any search, then shows the exit bottom sheet. super is not called, so the back
        // key never finishes the activity directly.
        search_view.setQuery("", false);
        ExitBottomSheetDialog bottomSheetDialog = new ExitBottomSheetDialog();
        bottomSheetDialog.show(getSupportFragmentManager(), "exit_bottom_sheet");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the bus registration made in onCreate, so a later TokenEvent does not reach this
        // destroyed activity.
        MainApplication.getBus().unregister(this);
        countDownTimer.cancel();
        try {
            if (createBinder != null) {
                // The observer is only registered when onLoadFinished builds the adapter. The try
                // block absorbs the exception that unregistering an observer that was never
                // registered can raise.
                createBinder.unregisterAdapterDataObserver(dataObserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of these calls matters. initFields sets activity and helperUtil, which later
        // code uses. FetchAllViews must run before anything touches a view. savedBundlesState must
        // restore hiddenItems before setPrimaryrecycleData picks the loader id.
        super.onCreate(savedInstanceState);
        ConstantAds.setScreenLan(PrimaryScreen.this);
        setContentView(R.layout.primary_screen);
        ConstantAds.setSSFlag(PrimaryScreen.this);
        ConstantAds.setLTR_RTL(PrimaryScreen.this);
        // Registration lets onTokenUriReceived receive TokenEvent posts from the gallery callback
        // and from onActivityResult.
        MainApplication.getBus().register(this);
        MainApplication.getInstance().LogFirebaseEvent("2", getClass().getSimpleName());
        if (iconEntityList == null) {
            iconEntityList = new ArrayList<>();
        }
        // The null check just above is superseded, because the list is replaced here on every
        // create.
        iconEntityList = AppConfig.getIconFromAssets(PrimaryScreen.this);
        initFields();
        FetchAllViews();
        initAdsView();
        HandleClickEvents();
        savedBundlesState(savedInstanceState);
        saveManagerLAyout();
        setPrimaryrecycleData();
        fetchAdsData();

        if (PrefUtils.getInstance().getBoolean("isBackup")) {
            relUnProtect.setVisibility(View.GONE);
        } else {
            relUnProtect.setVisibility(View.VISIBLE);
        }
        // Cancelable timer for 5 minutes
        countDownTimer = new CountDownTimer(300000, 1000) { // Set timer for 5 minutes
            public void onTick(long millisUntilFinished) {
                // Calculate minutes and seconds from millisUntilFinished
                long minutes = (millisUntilFinished / 1000) / 60;
                // Worked example: 125000 ms left gives 125 s, so minutes 2 and seconds 5, which
                // the next lines render as "2:05".
                long seconds = (millisUntilFinished / 1000) % 60;

                // Seconds get a leading zero, minutes do not
                String secondsString = String.format("%02d", seconds);

                // Combine the minutes and formatted seconds
                String formattedTime = minutes + ":" + secondsString;

                tv_offer.setText(formattedTime);
            }

            public void onFinish() {
                Log.d("Timer", "Time is up!");
                ll_offer.setVisibility(View.GONE);
                iv_lottie_close.setVisibility(View.GONE);

            }
        }.start();
    }

    private void initFields() {
        isFindView = false;
        // Publishes this screen through the static instance. The search listener passes it to
        // restartLoader as the callbacks.
        instance = this;
        activity = PrimaryScreen.this;
        helperUtil = new SpHelperUtil(PrimaryScreen.this);
    }

    private void FetchAllViews() {
        recycle_code = findViewById(R.id.recycle_code);
        ll_code_view = findViewById(R.id.ll_code_view);
        rlw_not_added_code = findViewById(R.id.rlw_not_added_code);
        ll_Options = findViewById(R.id.ll_Options);
        imw_advert = findViewById(R.id.imw_advert);
        adFrameLayout = findViewById(R.id.adFrameLayout);
        imw_menus = findViewById(R.id.imw_menus);
        search_view = findViewById(R.id.search_view);
        rlw_AddOptions = findViewById(R.id.rlw_AddOptions);
        rlw_galleryPic = findViewById(R.id.rlw_galleryPic);
        rlw_QRScan = findViewById(R.id.rlw_QRScan);
        rlw_Addkey = findViewById(R.id.rlw_Addkey);
        tt_read_view = findViewById(R.id.tt_read_view);
        imw_icGuide = findViewById(R.id.imw_icGuide);
        ll_guide_2f = findViewById(R.id.ll_guide_2f);
        tt_read_2fa = findViewById(R.id.tt_read_2fa);
        ll_2f_guideView = findViewById(R.id.ll_2f_guideView);
        card_scan_qr = findViewById(R.id.card_scan_qr);
        card_add_manual = findViewById(R.id.card_add_manual);
        imw_search = findViewById(R.id.imw_search);
        rlw_Toolbar_icon = findViewById(R.id.rlw_Toolbar_icon);
        rlw_Toolbar_search = findViewById(R.id.rlw_Toolbar_search);
        imw_close = findViewById(R.id.imw_close);
        tv_no_search = findViewById(R.id.tv_no_search);
        offer_lottie = findViewById(R.id.offer_lottie);
        ll_offer = findViewById(R.id.ll_offer);
        tv_offer = findViewById(R.id.tv_offer);
        relUnProtect = findViewById(R.id.relUnProtect);
        ttSync = findViewById(R.id.ttSync);
        iv_lottie_close = findViewById(R.id.iv_lottie_close);

        // OR-ing UNDERLINE_TEXT_FLAG into the current paint flags adds an underline and keeps the
        // other flags.
        tt_read_2fa.setPaintFlags(tt_read_2fa.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tt_read_view.setPaintFlags(tt_read_view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The offer row and its close icon start hidden. Only the countdown and the close icon
        // change them after this.
        ll_offer.setVisibility(View.GONE);
        iv_lottie_close.setVisibility(View.GONE);

    }

    private void initAdsView() {

        // The add menu starts closed, which matches isOpen = false.
        ll_Options.setVisibility(View.GONE);
        try {
            // Any exception from the banner load is swallowed, so a failed ad leaves adFrameLayout
            // empty and does not crash the screen.
            SplashView.adEaseLoad.loadBanner(this, adFrameLayout);
        } catch (Exception e) {

        }
    }

    private void HandleClickEvents() {
        ttSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TokenBackup_Activity.class);
                startActivity(intent);
            }
        });
        iv_lottie_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_offer.setVisibility(View.GONE);
                iv_lottie_close.setVisibility(View.GONE);
            }
        });
        offer_lottie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offerDialog = new OfferDialog(PrimaryScreen.this);
                offerDialog.show();
            }
        });
        // Tapping the menu backdrop only closes the menu. It has no effect while the menu is
        // closed.
        ll_Options.setOnClickListener(view -> {
            if (isOpen) {
                ll_Options.setVisibility(View.GONE);
                isOpen = false;
            }
        });

        // Toggles the add menu. It also binds the three menu buttons on each tap, replacing their
        // previous listeners; until this button has been tapped once, this class sets no listener
        // on them.
        rlw_AddOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen) {
                    ll_Options.setVisibility(View.GONE);
                    isOpen = false;
                } else {
                    ll_Options.setVisibility(View.VISIBLE);
                    isOpen = true;
                }
                /**************others options show.... >>>>>>>>>*******************/
                MainApplication.getInstance().clickLogFirebaseEvent("Click_4", getClass().getSimpleName(), getClass().getSimpleName() + "_add_manualBtnClick");
                rlw_QRScan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainApplication.getInstance().clickLogFirebaseEvent("Click_5", getClass().getSimpleName(), getClass().getSimpleName() + "_scanqrbtnClick");
                        // Without camera permission, this only asks for it.
                        // onRequestPermissionsResult with code 1 then opens the scanner if the
                        // user grants it.
                        if (!isCameraAllowedByUser()) {
                            requestUserForCamera();
                        } else {
                            try {
                                // Navigation happens when the interstitial callback fires. If the
                                // ad call throws, the scanner opens at once.
                                SplashView.adEaseLoad.Load_Inter_Count(PrimaryScreen.this, new AdEaseLoad.InterstitialAdListener() {
                                    @Override
                                    public void onAdFinished() {
                                        Intent intent = new Intent(PrimaryScreen.this, ScanQrCodeView.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // Code 283 marks a scanner result. onActivityResult turns
                                        // its "ExtraQr" string into a TokenEvent.
                                        startActivityForResult(intent, 283);
                                        ll_Options.setVisibility(View.GONE);
                                        isOpen = false;
                                    }
                                });
                            } catch (Exception e) {
                                startActivityForResult(new Intent(PrimaryScreen.this, ScanQrCodeView.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 283);
                            }

                        }
                    }
                });

                rlw_Addkey.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            SplashView.adEaseLoad.Load_Inter_Count(PrimaryScreen.this, new AdEaseLoad.InterstitialAdListener() {
                                @Override
                                public void onAdFinished() {
                                    MainApplication.getInstance().clickLogFirebaseEvent("Click_6", getClass().getSimpleName(), getClass().getSimpleName() + "_addManualbtnClick");
                                    Intent intent = new Intent(PrimaryScreen.this, AddManualAccView.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    ll_Options.setVisibility(View.GONE);
                                    isOpen = false;
                                }
                            });
                        } catch (Exception e) {
                            startActivity(new Intent(PrimaryScreen.this, AddManualAccView.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    }
                });
                rlw_galleryPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainApplication.getInstance().clickLogFirebaseEvent("Click_7", getClass().getSimpleName(), getClass().getSimpleName() + "_gallerybtnClick");
                        // Android 13 and later check READ_MEDIA_IMAGES, older versions check
                        // READ_EXTERNAL_STORAGE. A denial is counted under request code 20.
                        if (!isStorageAllowed()) {
                            requestUserForPermission();
                        } else {
                            Intent intent = new Intent(PrimaryScreen.this, GalleryView.class);
                            // The picker's result carries the QR text in "ExtraQr". Posting it on
                            // the bus sends it through the same onTokenUriReceived path as a
                            // camera scan. A null result data posts nothing.
                            activityResult.launch(intent, result -> {

                                if (result.getData() != null) {
                                    MainApplication.getBus().post(new TokenEvent(result.getData().getStringExtra("ExtraQr")));

                                }
                            });
                        }
                        // The menu closes whether the picker opened or permission was requested
                        // instead.
                        ll_Options.setVisibility(View.GONE);
                        isOpen = false;
                    }
                });
            }
        });

        // Empty-state shortcut to the scanner. It follows the same permission and interstitial
        // flow as rlw_QRScan but leaves the add menu as it is.
        card_scan_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCameraAllowedByUser()) {
                    requestUserForCamera();
                } else {
                    try {
                        SplashView.adEaseLoad.Load_Inter_Count(PrimaryScreen.this, new AdEaseLoad.InterstitialAdListener() {
                            @Override
                            public void onAdFinished() {
                                Intent intent = new Intent(PrimaryScreen.this, ScanQrCodeView.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(intent, 283);
                            }
                        });
                    } catch (Exception e) {
                        startActivityForResult(new Intent(PrimaryScreen.this, ScanQrCodeView.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 283);
                    }

                }
            }
        });

        // Empty-state shortcut to manual entry, shown behind an interstitial. It falls back to
        // opening the screen directly if the ad call throws.
        card_add_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SplashView.adEaseLoad.Load_Inter_Count(PrimaryScreen.this, new AdEaseLoad.InterstitialAdListener() {
                        @Override
                        public void onAdFinished() {
                            Intent intent = new Intent(PrimaryScreen.this, AddManualAccView.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    startActivity(new Intent(PrimaryScreen.this, AddManualAccView.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            }
        });

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Every keystroke rebuilds the query. Restarting the loader makes onCreateLoader
                // read the current search text and discard the previous cursor.
                isFindView = true;
                // getLoaderId keeps the hidden-token mode, so searching never changes whether
                // hidden tokens are listed.
                getSupportLoaderManager().restartLoader(getLoaderId(), null, PrimaryScreen.getInstance());
                return false;
            }
        });

        imw_menus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainApplication.getInstance().clickLogFirebaseEvent("Click_8", getClass().getSimpleName(), getClass().getSimpleName() + "btn_settingClick");
                Intent intent = new Intent(PrimaryScreen.this.getApplicationContext(), OtherOptionsView.class);
                startActivity(intent);
            }
        });

        imw_advert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_11", getClass().getSimpleName(), getClass().getSimpleName() + "btn_adproClick");
                Intent intent = new Intent(PrimaryScreen.this.getApplicationContext(), PurchaseView.class);
                // "false" tells the purchase screen it was opened from the toolbar button, not
                // from the automatic onResume path, which passes "true".
                intent.putExtra("isPrimaryScreen", "false");
                startActivity(intent);
                overridePendingTransition(R.anim.purchase_fade_in, R.anim.purchase_fade_out);
            }
        });

        tt_read_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SplashView.adEaseLoad.Load_Inter_Count(PrimaryScreen.this, new AdEaseLoad.InterstitialAdListener() {
                        @Override
                        public void onAdFinished() {
                            MainApplication.getInstance().clickLogFirebaseEvent("Click_9", getClass().getSimpleName(), getClass().getSimpleName() + "_guidetxtClick");
                            Intent intent = new Intent(PrimaryScreen.this, SocialAccGuideView.class);
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    startActivity(new Intent(PrimaryScreen.this, SocialAccGuideView.class));
                }

            }

        });

        // This guide link and the two around it open the same guide screen behind an interstitial.
        // They differ only in the logged event name.
        ll_guide_2f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SplashView.adEaseLoad.Load_Inter_Count(PrimaryScreen.this, new AdEaseLoad.InterstitialAdListener() {
                        @Override
                        public void onAdFinished() {
                            MainApplication.getInstance().clickLogFirebaseEvent("Click_10", getClass().getSimpleName(), getClass().getSimpleName() + "_guidelayoutClick");
                            Intent intent = new Intent(PrimaryScreen.this, SocialAccGuideView.class);
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    startActivity(new Intent(PrimaryScreen.this, SocialAccGuideView.class));
                }

            }
        });

        imw_icGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SplashView.adEaseLoad.Load_Inter_Count(PrimaryScreen.this, new AdEaseLoad.InterstitialAdListener() {
                        @Override
                        public void onAdFinished() {
                            MainApplication.getInstance().clickLogFirebaseEvent("Click_12", getClass().getSimpleName(), getClass().getSimpleName() + "_iconguideClick");
                            Intent intent = new Intent(PrimaryScreen.this, SocialAccGuideView.class);
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    startActivity(new Intent(PrimaryScreen.this, SocialAccGuideView.class));
                }
            }
        });

        imw_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlw_Toolbar_icon.setVisibility(View.GONE);
                rlw_Toolbar_search.setVisibility(View.VISIBLE);

                // Focus and the soft keyboard are requested 100 ms later, after the search bar has
                // become visible. Requesting them on a view that is still GONE would not bring up
                // the keyboard.
                rlw_Toolbar_search.postDelayed(() -> {
                    search_view.requestFocus();
                    search_view.setIconified(false);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(search_view, InputMethodManager.SHOW_IMPLICIT);
                }, 100);

            }
        });

        imw_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlw_Toolbar_icon.setVisibility(View.VISIBLE);
                rlw_Toolbar_search.setVisibility(View.GONE);
                // Resets search mode before the query is cleared, so an empty list shows the
                // first-run empty state again.
                isFindView = false;
                search_view.setQuery("", false);
                search_view.clearFocus();

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(search_view.getWindowToken(), 0);
            }
        });

        relUnProtect.setOnClickListener(v -> {
            Intent intent = new Intent(this, TokenBackup_Activity.class);
            startActivity(intent);

        });

    }

    private void fetchAdsData() {

        // Subscribers and lifetime buyers see neither the upgrade button nor the banner area.
        // Everyone else sees both.
        if (ConstantAds.isSubScribe() || ConstantAds.isLifeTimePurchase()) {
            imw_advert.setVisibility(View.GONE);
            adFrameLayout.setVisibility(View.GONE);

        } else {
            imw_advert.setVisibility(View.VISIBLE);
            adFrameLayout.setVisibility(View.VISIBLE);


        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null hiddenItems is saved as false. permissionFor travels in the same bundle under
        // "perm_for".
        boolean hiddenItems = this.hiddenItems == null ? false : this.hiddenItems;
        outState.putBoolean("arg_hidden", hiddenItems);
        outState.putInt("perm_for", permissionFor);
    }

    private void setPrimaryrecycleData() {
        // Made once: onLoadFinished registers it with the adapter and onDestroy unregisters it.
        if (dataObserver == null) dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (createBinder.getTokenItem() == 0) {
                    // isExitShow and Token are stored as inverse flags. Zero tokens stores
                    // isExitShow true and Token false, and any tokens reverse both.
                    helperUtil.savedBooleanSharedPreferences("isExitShow", true);
                    helperUtil.savedBooleanSharedPreferences("Token", false);
                    if (!isFindView) {
                        rlw_AddOptions.setVisibility(View.GONE);
                        imw_search.setVisibility(View.GONE);
                        rlw_not_added_code.setVisibility(View.VISIBLE);
                        ll_code_view.setVisibility(View.GONE);
                        tv_no_search.setVisibility(View.GONE);
                    } else {
                        rlw_not_added_code.setVisibility(View.GONE);
                        ll_code_view.setVisibility(View.VISIBLE);
                        tv_no_search.setVisibility(View.VISIBLE);
                    }

                } else {
                    helperUtil.savedBooleanSharedPreferences("isExitShow", false);
                    helperUtil.savedBooleanSharedPreferences("Token", true);
                    rlw_not_added_code.setVisibility(View.GONE);
                    rlw_AddOptions.setVisibility(View.VISIBLE);
                    imw_search.setVisibility(View.VISIBLE);
                    ll_code_view.setVisibility(View.VISIBLE);
                    ll_2f_guideView.setVisibility(View.VISIBLE);
                    tv_no_search.setVisibility(View.GONE);
                    if (createBinder.getTokenItem() > 2) {
                        ll_2f_guideView.setVisibility(View.GONE);
                    }
                }
            }
        };
        // After an import from the Google export path, a rating check runs only if the adapter
        // exists and still reports fewer than 1 row. The flag is cleared only when that check
        // runs.
        if (ScanQrCodeView.isGoogleExport) {
            if (createBinder != null && createBinder.getTokenItem() < 1) {
                LoadPopUpRates();
                ScanQrCodeView.isGoogleExport = false;
            }
        }
        // Start loading the data, this happens asynchronously
        getSupportLoaderManager().restartLoader(getLoaderId(), null, this);
    }

    private void saveManagerLAyout() {
        // Single-column grid. It is recreated on configuration changes because
        // onConfigurationChanged calls this again.
        recycle_code.setLayoutManager(new GridLayoutManager(this, 1));
    }

    private List<Token> getAllTokensFromDb() {
        // Synchronous query over every stored token, hidden ones included, in the list's order. It
        // is used for the duplicate check and, with hidden tokens listed, for the scroll position.
        Cursor generate_cursor = cupboard().withContext(activity).query(ProviderHelper.GENERATE_TOKEN_URI, Token.class).orderBy("sortOrder ASC").getCursor();
        return cupboard().withCursor(generate_cursor).list(Token.class);
    }

    private void LoadPopUpRates() {
        // Rating gate, worked through. Suppose current_date is first stored as T and RateBarDate
        // is still 0, so the remind threshold is 172800000 ms after the epoch. A call at T + 3
        // days is before the window end of T + 1296000000 ms (15 days) and after that threshold,
        // so the dialog shows.
        dateOfInitialRate = PrefUtils.getInstance().getLong("RateBarDate", 0);
        // The first call anchors the 15-day window at the current time. Later calls keep that
        // anchor.
        if (PrefUtils.getInstance().getLong("current_date") == 0) {
            PrefUtils.getInstance().putLong("current_date", System.currentTimeMillis());
        }

        // The day products are computed in int: 1296000000 fits below Integer.MAX_VALUE before it
        // is widened and added to the long.
        long afterFifteenDay = PrefUtils.getInstance().getLong("current_date") + (3600 * 1000 * 24 * 15);
        long afterTwoDay = 3600 * 1000 * 24 * 2;
        long differnce_afterRemindMeLater = dateOfInitialRate + afterTwoDay;

        if (System.currentTimeMillis() < afterFifteenDay) {
            if (System.currentTimeMillis() > differnce_afterRemindMeLater) {
                DoYouLikeDialog();
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        saveManagerLAyout();
    }

    private void savedBundlesState(Bundle state) {
        if (state != null) {
            // Restores only values that are still unset, so a state already set in this instance
            // is not overwritten by the bundle.
            if (hiddenItems == null)
                hiddenItems = state.getBoolean("arg_hidden");

            if (permissionFor == 0)
                permissionFor = state.getInt("perm_for", 0);
        }
    }

    @Override
    public void onToggleHiddenItems(Boolean hide) {
        toggleHidden(hide);
    }

    private void toggleHidden(boolean hide) {
        // Switching hidden mode changes getLoaderId between 0 and 1. Restarting under the new id
        // runs onCreateLoader with or without the hidden=0 filter.
        this.hiddenItems = hide;
        getSupportLoaderManager().restartLoader(getLoaderId(), null, this);

    }
    /**
     * Otto subscriber for TokenEvent. It runs for scanner and gallery results posted on the bus
     * registered in onCreate.
     */
    @Subscribe
    public void onTokenUriReceived(TokenEvent tokenEvent)
    {
        if (tokenEvent != null) {
            try {
                // Parses the token URI. A malformed URI throws MalformedTokenException, which the
                // catch below reports with an "invalid token" toast, and nothing is stored.
                Token token = new Token(tokenEvent.Turi);
                final List<Token> allTokens = getAllTokensFromDb();

                // Duplicate test by Token.equals against every stored token, hidden ones included.
                // A match scrolls to it instead of inserting.
                if (allTokens.contains(token)) {
                    TokenScrollToPos(token, allTokens);
                    Toast.makeText(activity, getString(R.string.toast_duplicate), Toast.LENGTH_SHORT).show();
                } else {
                    int orders = getPrefs().getInt("next_token_orders", 0);
                    // An event that carries a database id (Tid of 0 or more) is written under that
                    // id and leaves the order counter unchanged. Otherwise next_token_orders in
                    // "auths" is increased by one before the insert.
                    if (tokenEvent.Tid > -1) {
                        token.setDatabaseId(tokenEvent.Tid);

                        cupboard().withContext(this).put(ProviderHelper.GENERATE_TOKEN_URI, token);

                    } else {
                        getPrefs().edit().putInt("next_token_orders", orders + 1).apply();
                        cupboard().withContext(this).put(ProviderHelper.GENERATE_TOKEN_URI, token);
                    }

                    // Counts below are read from the adapter right after notifyDataSetChanged,
                    // before the loader delivers a new cursor.
                    if (createBinder != null) {
                        createBinder.notifyDataSetChanged();
                    }

                    if (createBinder != null) {
                        if (createBinder.getTokenItem() > 1) {
                            ll_2f_guideView.setVisibility(View.GONE);
                        } else {
                            ll_2f_guideView.setVisibility(View.VISIBLE);
                        }

                        if (createBinder.getTokenItem() > 0) {
                            helperUtil.savedBooleanSharedPreferences("isExitShow", true);

                        } else {
                            helperUtil.savedBooleanSharedPreferences("isExitShow", false);
                        }
                        if (createBinder.getTokenItem() < 1) {
                            if (!ScanQrCodeView.isGoogleExport) {
                                LoadPopUpRates();
                            }
                        }
                        // The stored "isSwitchAutoBackupKey" wins; the static field is only the
                        // default when the key is missing. With auto backup on, the last Google
                        // account, if any, is passed to onGoogleSignedInSuccess before the backup
                        // method runs with the current driveData_repository.
                        boolean autoBackup = PrefUtils.getInstance().getBoolean("isSwitchAutoBackupKey", is_Switch_Auto_Backup);
                        if (autoBackup) {
                            GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(PrimaryScreen.this);
                            if (googleAccount != null) {
                                onGoogleSignedInSuccess(googleAccount);
                            }
                            TokenBackup_Activity BackupActivity = new TokenBackup_Activity();
                            BackupActivity.BackupProcessMethod(PrimaryScreen.this, driveData_repository, helperUtil);
                        }
                    }

                    Toast toastHtml = Toast.makeText(PrimaryScreen.this, R.string.token_added, Toast.LENGTH_LONG);
                    toastHtml.setGravity(Gravity.CENTER, 0, 0);
                    toastHtml.show();
                }

            } catch (MalformedTokenException e) {
                e.printStackTrace();
                Toast toastHtml = Toast.makeText(PrimaryScreen.this, R.string.invalid_token, Toast.LENGTH_LONG);
                toastHtml.setGravity(Gravity.CENTER, 0, 0);
                toastHtml.show();
            }
        }
    }

    private void TokenScrollToPos(Token token, List<Token> allTokens) {
        // allTokens comes from getAllTokensFromDb and contains the token. Its index there is the
        // list position only when hidden tokens are shown.
        int indexOfToken = allTokens.indexOf(token);
        boolean tokenHidden = allTokens.get(indexOfToken).isHidden();
        if (hiddenItems != null && hiddenItems) {
            recycle_code.scrollToPosition(indexOfToken);
        } else if (tokenHidden) {
            toggleHidden(true);
        } else {
            // With the visible-only list, the position is looked up in the adapter's own cursor. A
            // token absent there (index -1) causes no scroll.
            Cursor cursor = createBinder.getCursorToken();
            cursor.moveToFirst();
            List<Token> tokens = cupboard().withCursor(cursor).list(Token.class);
            int index = tokens.indexOf(token);
            if (index >= 0) {
                recycle_code.scrollToPosition(index);
            }
        }
    }

    public SharedPreferences getPrefs() {
        // Private "auths" file that holds next_token_orders, the sort-order counter shared by
        // inserts and reordering.
        return getSharedPreferences("auths", MODE_PRIVATE);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = null;
        CharSequence query = search_view.getQuery();
        // Loader id 1 (hidden mode) lists every token; any other id adds hidden=0.
        if (id != 1) selection = "hidden=0";
        String[] selectionArgs = null;
        if (query != null) {
            // Example: hidden mode off and query "git" give "hidden=0 AND (label LIKE ? OR
            // issuer_ext LIKE ? OR issuer_int LIKE ?)" with three "%git%" arguments. An empty
            // query becomes "%%".
            String prefix = selection == null ? "" : selection + " AND ";
            selection = prefix + "(label LIKE ? OR issuer_ext LIKE ? OR issuer_int LIKE ?)";
            selectionArgs = new String[]{"%" + query + "%", "%" + query + "%", "%" + query + "%"};
        }
        // The search text is passed as bound selection arguments. Rows are ordered by sortOrder,
        // the same order getAllTokensFromDb uses.
        return new CursorLoader(activity, ProviderHelper.GENERATE_TOKEN_URI, null, selection, selectionArgs, "sortOrder ASC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // The first cursor builds the adapter and registers the observer. The manual onChanged
        // applies the empty or list views immediately. Later loads only swap the cursor into the
        // existing adapter.
        if (createBinder == null) {
            createBinder = new CodeCreateBinder(this, this, cursor);
            recycle_code.setAdapter(createBinder);
            createBinder.registerAdapterDataObserver(dataObserver);
            dataObserver.onChanged();
        } else {
            createBinder.CursorSwap(cursor);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (createBinder != null) {
            // Detaches the old cursor so the adapter stops reading from a cursor the loader is
            // releasing.
            createBinder.CursorSwap(null);
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onItemMoveStarted(int position) {

    }

    @Override
    public void StoreTokenData(Token token) {

        // Writes the edited token back through the provider at the same URI the loader queries.
        cupboard().withContext(this).put(ProviderHelper.GENERATE_TOKEN_URI, token);


    }

    @Override
    public void RemoveTokenData(Token token) {
        cupboard().withContext(PrimaryScreen.this).delete(ProviderHelper.GENERATE_TOKEN_URI, token);

    }

    @Override
    public void ShareTokenData(Token token) {
        this.token = token;
        // Keeps the token in the field first, because a result for request 285 calls
        // showQRCode(token) again with it.
        showQRCode(token);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves happen only in the adapter while dragging. Nothing is stored until
        // onItemMoveComplete.
        if (fromPosition != toPosition) {
            createBinder.tokenReorderItem(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemMoveComplete(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            SharedPreferences prefs = getPrefs();
            // Persists the dragged order and stores the returned value plus one as
            // next_token_orders, so later inserts continue after the highest saved order.
            int torder = createBinder.saveNewTokenSortOrder();
            prefs.edit().putInt("next_token_orders", torder + 1).apply();
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // A swipe passes true to setHiddenState for the token at that position and does not delete
        // it. A null token leaves the row unchanged.
        Token token = createBinder.getTokenCursor(position);
        if (token != null) {
            createBinder.setHiddenState(token, position, true);
        }
    }

    public int getLoaderId() {
        // 1 when hidden tokens are shown, else 0. onCreateLoader reads this id to decide on the
        // hidden=0 filter.
        return hiddenItems != null && hiddenItems ? 1 : 0;
    }

    private void showQRCode(Token token) {
        Intent intent = new Intent(PrimaryScreen.this, PasswordQrViewScreen.class);
        // The cast requires Token to implement Parcelable; otherwise a ClassCastException is
        // thrown here.
        intent.putExtra("qr_token", (Parcelable) token);
        startActivity(intent);
    }

    private boolean isStorageAllowed() {
        /*Getting the permission status*/
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            result = ContextCompat.checkSelfPermission(PrimaryScreen.this,
                    Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            result = ContextCompat.checkSelfPermission(PrimaryScreen.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        /*If permission is granted returning true*/
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestUserForPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(PrimaryScreen.this, new String[]{ Manifest.permission.READ_MEDIA_IMAGES}, 20);
        } else {
            ActivityCompat.requestPermissions(PrimaryScreen.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
        }
    }

    private boolean isCameraAllowedByUser() {
        int resultCode = ContextCompat.checkSelfPermission(PrimaryScreen.this,
                Manifest.permission.CAMERA);
        return resultCode == PackageManager.PERMISSION_GRANTED;
    }

    private void requestUserForCamera() {
        // Request code 1 marks camera requests in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(PrimaryScreen.this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    /**
     * Only written by restoring "perm_for" from the saved bundle and saved back in
     * onSaveInstanceState.
     */
    private int permissionFor;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked. A granted camera request (code 1) opens the
        // scanner and resets the camera denial count. A granted storage request (code 20) starts
        // nothing here, so the gallery opens on the next tap.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                if (permissions.length > 0) {
                    try {
                        SplashView.adEaseLoad.Load_Inter_Count(PrimaryScreen.this, new AdEaseLoad.InterstitialAdListener() {
                            @Override
                            public void onAdFinished() {

                                AppConfig.resetCameraPermissionDeniedCount();
                                Intent intent = new Intent(PrimaryScreen.this, ScanQrCodeView.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(intent, 283);
                                ll_Options.setVisibility(View.GONE);
                                isOpen = false;

                            }
                        });
                    } catch (Exception e) {
                        startActivityForResult(new Intent(PrimaryScreen.this, ScanQrCodeView.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 283);
                    }
                }
            }
        } else {
            // Permission denied
            if (requestCode == 1) {
                // Camera permission denied
                AppConfig.incrementCameraPermissionDeniedCount();
                // Both denial counters show the settings dialog from the second denial onward,
                // checked after the increment, so the first denial stays silent.
                if (AppConfig.getCameraPermissionDeniedCount() >= 2) {
                    AppConfig.showPermissionDeniedDialog(activity);
                }
            } else if (requestCode == 20) {
                // Storage permission denied
                AppConfig.incrementPermissionDeniedCount();
                if (AppConfig.getPermissionDeniedCount() >= 2) {
                    AppConfig.showPermissionDeniedDialog(activity);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any result other than RESULT_OK ends here, for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Codes 284 and 285 mark the screen as authorised. 285 also reopens the QR screen for the
        // token kept by ShareTokenData.
        if (requestCode == 284) {
            isCodeAuthorized = true;
        } else if (requestCode == 285) {
            isCodeAuthorized = true;
            showQRCode(token);
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == 283) {
            if (resultCode == Activity.RESULT_OK) {
                // The post runs the bus delivery on a later turn of the main looper, after
                // onActivityResult returns. onTokenUriReceived then parses the "ExtraQr" string.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        MainApplication.getBus().post(new TokenEvent(intent.getStringExtra("ExtraQr")));

                    }
                });
            }
        }
    }

    @Override
    protected void onDriveSignInComplete(Drive driveService) {
        // Builds the repository that onTokenUriReceived passes to the backup method.
        driveData_repository = new DriveData_Repository(driveService);
        // Writes "isBackup" back with its current value.
        PrefUtils.getInstance().putBoolean("isBackup", PrefUtils.getInstance().getBoolean("isBackup"));
    }

    @Override
    protected void onDriveSignInError(ApiException exception) {
        // A failed Drive sign-in clears "isBackup", so the next onResume shows the unprotected
        // banner.
        PrefUtils.getInstance().putBoolean("isBackup", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen closes search mode: the toolbar returns to icons, the query is
        // cleared, and the keyboard is dismissed.
        rlw_Toolbar_search.setVisibility(View.GONE);
        rlw_Toolbar_icon.setVisibility(View.VISIBLE);
        search_view.setQuery("", false);
        search_view.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(search_view.getWindowToken(), 0);
    }

    /************************************* Will you like This App Dialog ********************************/

    public void DoYouLikeDialog() {
        // Stored in the field so that onPause can dismiss it.
        dialog = new Dialog(PrimaryScreen.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_youlike);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so only the two buttons close it, and each of them records the prompt
        // time.
        dialog.setCancelable(false);

        LinearLayout lin_cancel = dialog.findViewById(R.id.lin_cancel);
        LinearLayout lin_yes = dialog.findViewById(R.id.lin_yes);

        lin_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving RateBarDate keeps the prompt away for the next 2 days.
                dateOfInitialRate = System.currentTimeMillis();
                PrefUtils.getInstance().putLong("RateBarDate", dateOfInitialRate);
                PrefUtils.getInstance().putBoolean("isRateDialogShowKey", true);
                dialog.dismiss();
            }
        });

        lin_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Kept in a field so that onPause can dismiss it. Set non-cancelable after show,
                // so it closes only through its own controls.
                feedbackBox = new FeedbackBox(PrimaryScreen.this);
                feedbackBox.show();
                feedbackBox.setCancelable(false);
                // Both buttons set this key and RateBarDate. onResume runs the rating check only
                // while the key is true, so a feedback box left unanswered asks again after 2 days.
                dateOfInitialRate = System.currentTimeMillis();
                PrefUtils.getInstance().putLong("RateBarDate", dateOfInitialRate);
                PrefUtils.getInstance().putBoolean("isRateDialogShowKey", true);
            }
        });
        dialog.show();
    }

    public static PrimaryScreen getInstance() {
        // Returns the screen last set by initFields. It is null until some PrimaryScreen has run
        // onCreate.
        return instance;
    }
}
