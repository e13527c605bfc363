/*
 * Collects an issuer name, an account label and a secret key, builds an otpauth TOTP URI from
 * them, posts it as a TokenEvent on the application bus and finishes. An "EditToken" extra
 * switches to edit mode: fields are prefilled from that Token, the key is locked and masked, and
 * the posted event carries the token's database id. The chosen icon travels through the "iconName"
 * shared preference. Typing a name that matches an entry of PrimaryScreen.iconEntityList, picking
 * one in the AppLogoSheet, or loading an edited token writes it; save reads it into the URI's icon
 * parameter and then resets it. Icons are SVG files from assets, drawn with AndroidSVG.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.SpHelperUtil;
import com.minelix.app.twofa.otp.code.generate.DialogBox.AppLogoSheet;
import com.minelix.app.twofa.otp.code.generate.EntityModel.IconEntity;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.PrefUtils;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.Token;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.TokenEvent;
import com.caverock.androidsvg.SVG;

import java.util.Locale;

public class AddManualAccView extends AppCompatActivity {
    ImageView ivw_Back, ivw_Icon;
    EditText edt_Name, edt_Key, edt_userNames;
    Intent intent;
    boolean isAlter;
    FrameLayout adFrameLayout;
    AppLogoSheet appLogoSheet;
    TextView ivw_Save;
    SpHelperUtil spHelperUtil;
    String st_IssuerName;

    /**
     * Wraps the base context in FontScaleContextWrapper before the activity attaches it, so every
     * later resource lookup of this screen goes through the wrapper.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = new FontScaleContextWrapper(newBase);
        super.attachBaseContext(context);
    }

    /**
     * The language and theme helpers run before super.onCreate, and views are looked up only after
     * setContentView, so the order of these first calls must be kept.
     */
    public void onCreate(Bundle savedInstanceState) {
        ConstantAds.setScreenLan(this);
        ConstantAds.setTheme();
        super.onCreate(savedInstanceState);
        ConstantAds.setSSFlag(this);
        ConstantAds.setLTR_RTL(this);
        setContentView(R.layout.view_add_manual_acc);
        MainApplication.getInstance().LogFirebaseEvent("4", this.getClass().getSimpleName());
        spHelperUtil = new SpHelperUtil(getApplicationContext());
        ivw_Back = findViewById(R.id.imw_Back);
        ivw_Save = findViewById(R.id.ivw_Save);
        edt_Name = findViewById(R.id.edt_webname);
        edt_userNames = findViewById(R.id.edtNames);
        edt_Key = findViewById(R.id.edtPrivateKey);
        adFrameLayout = findViewById(R.id.adFrameLayout);
        ivw_Icon = findViewById(R.id.ivw_Icon);
        // Any exception thrown while loading the banner is swallowed, so the form still opens
        // without an ad.
        try {
            SplashView.adEaseLoad.loadAddManualBanner(AddManualAccView.this, adFrameLayout);
        } catch (Exception e) {
        }
        // After a recreation the system restores a shown sheet itself; that one gets the callback
        // below instead of a new sheet.
        appLogoSheet = (AppLogoSheet) getSupportFragmentManager().findFragmentByTag("IconImage");
        if (appLogoSheet == null) appLogoSheet = new AppLogoSheet();

        // With cancelable off, back presses and outside taps do not dismiss the sheet.
        appLogoSheet.setCancelable(false);
        intent = getIntent();
        // Edit mode depends only on the extra being present; a null Token inside it leaves the
        // fields empty while isAlter stays true.
        if (intent.hasExtra("EditToken")) {
            isAlter = true;
            fetchModifyViews();
        } else {
            isAlter = false;
        }
        // The watcher is added after fetchModifyViews, so the name prefilled in edit mode does not
        // fire it and the token's own icon stays selected until the user types.
        edt_Name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typed text and hint are both trimmed and lowercased; the Google icon is used
                // only when the field is empty and the hint reads "Ex : Google".
                String typedName = s.toString().trim().toLowerCase();
                String hint = edt_Name.getHint().toString().trim().toLowerCase();
                if (typedName.isEmpty() && hint.equalsIgnoreCase("Ex : Google")) {
                    ivw_Icon.setImageResource(R.drawable.ic_google_default);
                    spHelperUtil.savedStringSharedPreferences("iconName", "ic_google_default");
                } else {
                    // Linear scan with case-insensitive match, e.g. typed "  GitHub " becomes
                    // "github"; the first matching entry wins and return skips the fallback. A
                    // null or empty list, or no match, gives the default user icon, which also
                    // replaces an icon picked from the sheet earlier.
                    if (PrimaryScreen.iconEntityList != null && !PrimaryScreen.iconEntityList.isEmpty()) {
                        for (IconEntity iconEntity : PrimaryScreen.iconEntityList) {
                            if (iconEntity.getImageName().equalsIgnoreCase(typedName)) {
                                String st_svg_Name = iconEntity.getDrawable();
                                spHelperUtil.savedStringSharedPreferences("iconName", st_svg_Name);
                                setSvgfromAssest(ivw_Icon, st_svg_Name);
                                return;
                            }
                        }
                    }
                    ivw_Icon.setImageResource(R.drawable.ic_default_user);
                    spHelperUtil.savedStringSharedPreferences("iconName", "ic_default_user");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        ivw_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", this.getClass().getSimpleName()
                        , this.getClass().getSimpleName() + "btn_savetokenclick");
                // Valid input means a non-empty name and a key of 8 to 200 characters inclusive;
                // otherwise the else chain marks only the first rule broken. A name of spaces only
                // counts as non-empty here.
                if (edt_Name.getText().length() > 0 && edt_Key.getText().length() >= 8 && edt_Key.getText().length() <= 200) {
                    String name = Uri.encode(edt_Name.getText().toString());
                    // In edit mode the stored issuer goes into the URI path unencoded; the issuer
                    // query parameter always gets the encoded typed name.
                    String st_IssuerExt = st_IssuerName != null ? st_IssuerName : Uri.encode(edt_Name.getText().toString());
                    String authURI = String.format(Locale.US, "otpauth://%s/%s:%s?secret=%s&icon=%s" + "&algorithm=%s&digits=%d&issuer=%s", "totp", st_IssuerExt, Uri.encode(edt_userNames.getText().toString()), Uri.encode(edt_Key.getText().toString()), spHelperUtil.getStringSharedPreferences("iconName"), "sha1", 6, name);
                    authURI = authURI.concat(String.format(Locale.US, "&period=%d", 30));
                    // The intent is still set here because it is cleared only after posting; the
                    // id tells the receiver which stored token the URI belongs to.
                    if (isAlter) {
                        MainApplication.getBus().post(new TokenEvent(authURI, ((Token) intent.getParcelableExtra("EditToken")).getDatabaseId()));
                    } else {
                        MainApplication.getBus().post(new TokenEvent(authURI));
                    }
                    // After posting, the icon preference goes back to "no" and the "isBackup" flag
                    // is cleared on every successful save, new or edited.
                    intent = null;
                    spHelperUtil.savedStringSharedPreferences("iconName", "no");
                    PrefUtils.getInstance().putBoolean("isBackup", false);
                    finish();
                } else if (edt_Name.getText().length() == 0) {
                    edt_Name.setError("Please Enter Your Website Name.");
                } else if (edt_Key.getText().length() == 0) {
                    edt_Key.setError("Please Enter Your Secret Key.");
                } else if (edt_Key.getText().length() < 8) {
                    edt_Key.setError("Secret key Must be grater than 8 character.");
                } else if (edt_Key.getText().length() > 200) {
                    edt_Key.setError("Secret key Must be less than 200 character.");
                }
            }
        });
        ivw_Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility check stops a repeated tap from showing the same fragment
                // instance a second time.
                if (!appLogoSheet.isVisible()) {
                    appLogoSheet.show(getSupportFragmentManager(), "IconImage");
                }
            }
        });
        // The callback is registered on every onCreate, whether the sheet is new or was restored;
        // a pick updates the field, the preference and the displayed icon together.
        appLogoSheet.OnRecycleViewClick(new AppLogoSheet.RecyclerItemClick() {
            @Override
            public void onAppLogoClick(IconEntity item) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_2", this.getClass().getSimpleName()
                        , this.getClass().getSimpleName() + "btn_IconItemClick");
                st_iconName = item.getDrawable();
                spHelperUtil.savedStringSharedPreferences("iconName", st_iconName);
                setSvgfromAssest(ivw_Icon, st_iconName);
            }
        });
        ivw_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * img is a path relative to the assets root; the file is parsed, rendered to a Picture and
     * wrapped in a PictureDrawable. A missing file or an unparsable SVG is only logged and the
     * image view keeps its previous drawable.
     */
    private void setSvgfromAssest(ImageView imageView, String img) {
        try {
            SVG svg = SVG.getFromInputStream(getAssets().open(img));
            Drawable drawable = new PictureDrawable(svg.renderToPicture());
            imageView.setImageDrawable(drawable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    String st_iconName;

    /**
     * Returns without changes when the extra holds no Token.
     */
    private void fetchModifyViews() {
        Token token = intent.getParcelableExtra("EditToken");
        if (token != null) {
            edt_Key.setEnabled(false);
            // When mIssuerInt is set, it is shown for editing while mIssuerExt is kept for the URI
            // path; otherwise getIssuer serves both.
            if (token.mIssuerInt != null) {
                st_IssuerName = token.mIssuerExt;
                edt_Name.setText(token.mIssuerInt);
            } else {
                st_IssuerName = token.getIssuer();
                edt_Name.setText(token.getIssuer());
            }
            setSvgfromAssest(ivw_Icon, token.getStrIcon());
            spHelperUtil.savedStringSharedPreferences("iconName", token.getStrIcon());
            edt_userNames.setText(token.getLabel());
            edt_Key.setText(token.getSecret());
            token.getDigits();
            // The key is filled in first and then masked, and its field stays disabled so an edit
            // keeps the original secret.
            edt_Key.setTransformationMethod(new PasswordTransformationMethod());
            edt_Key.setTextColor(getResources().getColor(R.color.second_txt));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The intent is dropped after the back navigation.
        intent = null;
    }
}
