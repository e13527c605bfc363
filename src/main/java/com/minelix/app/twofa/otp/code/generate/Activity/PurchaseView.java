/*
 * Presents two paid plans, yearly and lifetime, as a two-way choice and starts a purchase or
 * restore for whichever one is chosen. Prices and trial length come from the billing manager held
 * in MainApplication.manager and are written into the labels by callbacks. The isYearlySelected
 * and isLifetimeSelected flags are set together by the initial state and by the two card handlers,
 * and they decide which product list the buy and restore buttons read. Closing the screen records
 * a preference flag when the "isPrimaryScreen" extra is "true".
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.StoreStream;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.PrefUtils;
import com.google.android.material.snackbar.Snackbar;

public class PurchaseView extends AppCompatActivity {

    /**
     * After onCreate exactly one of the two flags is true, because the initial block and each card
     * handler always set both.
     */
    public boolean isYearlySelected;
    public boolean isLifetimeSelected;

    /**
     * Raw string extra that is null when the launcher omits it. onBackPressed treats null the same
     * as any value other than "true".
     */
    String isPrimaryScreen;

    ImageView img_year_select, img_lifetime_select;
    TextView txt_yearly_purchase, txt_lifetime_purchase;
    LinearLayout lay_yearly_purchase, lay_lifetime_purchase;
    TextView txt_privacy, txt_terms,
            txtYearPrice, txtLifetimePrice, txtDaystrial;
    ImageView imgClose;
    TextView txt_start_plan;
    TextView yearText;
    TextView oneTimeTxt;
    RelativeLayout img_getplan, purchaseMainBg;
    TextView txt_restoreplan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConstantAds.setScreenLan(this);
        ConstantAds.setSSFlag(this);
        ConstantAds.setTheme();
        ConstantAds.setLTR_RTL(this);
        setContentView(R.layout.view_purchase);        
        MainApplication.getInstance().LogFirebaseEvent("23",getClass().getSimpleName());

        isPrimaryScreen = getIntent().getStringExtra("isPrimaryScreen");
        img_year_select = findViewById(R.id.img_year_select);
        img_lifetime_select = findViewById(R.id.img_lifetime_select);

        txt_yearly_purchase = findViewById(R.id.txt_yearly_purchase);
        txt_lifetime_purchase = findViewById(R.id.txt_lifetime_purchase);

        lay_yearly_purchase = findViewById(R.id.lay_yearly_purchase);
        lay_lifetime_purchase = findViewById(R.id.lay_lifetime_purchase);

        txt_privacy = findViewById(R.id.txt_privacy);
        txt_terms = findViewById(R.id.txt_terms);

        txtYearPrice = findViewById(R.id.txtYearPrice);
        txtLifetimePrice = findViewById(R.id.txtLifetimePrice);
        txtDaystrial = findViewById(R.id.txtDaystrial);
        img_getplan = findViewById(R.id.img_getplan);
        purchaseMainBg = findViewById(R.id.purchaseMainBg);
        txt_restoreplan = findViewById(R.id.txt_restoreplan);

        imgClose = findViewById(R.id.imgClose);
        txt_start_plan = findViewById(R.id.txt_start_plan);
        yearText = findViewById(R.id.yearText);
        oneTimeTxt = findViewById(R.id.oneTimeTxt);


        // Price text is filled in by callbacks from the manager rather than read here directly.
        MainApplication.manager.fetchInAppPurchasePrice(this, price -> txtLifetimePrice.setText(price));

        // The trial answer chooses which yearly price to fetch. "0" means no trial, so the plain
        // subscription price is used, while any other string, such as "7", takes the free-trial
        // price. The callback must deliver a non-null string, since equals is called on it.
        MainApplication.manager.fetchTrailAvailableOrNot(this, trialDays -> {
            if(trialDays.equals("0")){
                MainApplication.manager.fetchYearSubPrice(this, price -> txtYearPrice.setText(price));
            }else{
                MainApplication.manager.fetchYearSubPriceFreeTrial(this, price -> txtYearPrice.setText(price));
            }
        });

        // A second request for the same trial value builds the badge text by appending the
        // day_free_trial string to the day count, e.g. "7" plus that suffix. An answer of "0"
        // still produces a label starting with "0".
        MainApplication.manager.fetchTrailAvailableOrNot(this, trialDays -> txtDaystrial.setText(trialDays+ getString(R.string.day_free_trial)));

        // Resolves the theme's primary_txt attribute to a color int; with resolveRefs true, the
        // data field holds the final color. The captured value is reused for the unselected card's
        // texts in both handlers.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.primary_txt, typedValue, true);
        @ColorInt int color = typedValue.data;

        // The initial state mirrors the yearly card handler, so the screen opens with yearly
        // selected and the free-trial start label.
        img_year_select.setImageResource(R.drawable.img_radio_select);
        txt_yearly_purchase.setTextColor(getResources().getColor(R.color.second_txt));
        lay_yearly_purchase.setBackgroundResource(R.drawable.bg_purchase_selected);


        yearText.setTextColor(getResources().getColor(R.color.primary_txt));

        txtYearPrice.setTextColor(getResources().getColor(R.color.primary_txt));
        txtDaystrial.setTextColor(getResources().getColor(R.color.white));
        isYearlySelected = true;
        txt_start_plan.setText(R.string.start_plan_free);

        img_lifetime_select.setImageResource(R.drawable.img_radio_unselect);
        txt_lifetime_purchase.setTextColor(getResources().getColor(R.color.second_txt));
        lay_lifetime_purchase.setBackgroundResource(R.drawable.bg_purchase_unselected);
        oneTimeTxt.setTextColor(color);
        txtLifetimePrice.setTextColor(color);
        isLifetimeSelected = false;

        txt_privacy.setOnClickListener(v -> StoreStream.onPrivacyPolicyOpen(this));

        txt_terms.setOnClickListener(v -> StoreStream.onTermOfUse(this));

        // Selecting a card restyles both cards and flips both flags together, which keeps the buy
        // and restore buttons pointed at a single product.
        lay_yearly_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_year_select.setImageResource(R.drawable.img_radio_select);
                txt_yearly_purchase.setTextColor(getResources().getColor(R.color.second_txt));
                lay_yearly_purchase.setBackgroundResource(R.drawable.bg_purchase_selected);

                yearText.setTextColor(getResources().getColor(R.color.primary_txt));

                txtYearPrice.setTextColor(getResources().getColor(R.color.primary_txt));
                txtDaystrial.setTextColor(getResources().getColor(R.color.white));
                isYearlySelected = true;
                txt_start_plan.setText(R.string.start_plan_free);

                img_lifetime_select.setImageResource(R.drawable.img_radio_unselect);
                txt_lifetime_purchase.setTextColor(getResources().getColor(R.color.second_txt));
                lay_lifetime_purchase.setBackgroundResource(R.drawable.bg_purchase_unselected);

                oneTimeTxt.setTextColor(color);
                txtLifetimePrice.setTextColor(color);
                isLifetimeSelected = false;
            }
        });

        lay_lifetime_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_lifetime_select.setImageResource(R.drawable.img_radio_select);
                txt_lifetime_purchase.setTextColor(getResources().getColor(R.color.second_txt));
                lay_lifetime_purchase.setBackgroundResource(R.drawable.bg_purchase_selected);

                oneTimeTxt.setTextColor(getResources().getColor(R.color.primary_txt));
                txtLifetimePrice.setTextColor(getResources().getColor(R.color.primary_txt));
                isLifetimeSelected = true;
                // The lifetime plan uses the plain start_plan label instead of the free-trial one.
                txt_start_plan.setText(R.string.start_plan);

                img_year_select.setImageResource(R.drawable.img_radio_unselect);
                txt_yearly_purchase.setTextColor(getResources().getColor(R.color.second_txt));
                lay_yearly_purchase.setBackgroundResource(R.drawable.bg_purchase_unselected);

                yearText.setTextColor(color);

                txtYearPrice.setTextColor(color);
                // The trial badge stays white whichever card is chosen.
                txtDaystrial.setTextColor(getResources().getColor(R.color.white));

                isYearlySelected = false;
            }
        });

        img_getplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first product in each list is bought. An empty list means the manager
                // has no product details, and a Snackbar on purchaseMainBg reports this instead of
                // launching billing.
                if (isYearlySelected) {
                    if (!MainApplication.manager.getProductYearlyDetailsList().isEmpty()) {
                        MainApplication.manager.launchSubscription(PurchaseView.this, MainApplication.manager.getProductYearlyDetailsList().get(0));
                    } else {
                        Snackbar.make(purchaseMainBg, "Unable to initiate purchase", Snackbar.LENGTH_LONG).show();
                    }
                } else if (isLifetimeSelected) {
                    if (!MainApplication.manager.getProductDetailsListInApp().isEmpty()) {
                        MainApplication.manager.launchPurchaseInApp(PurchaseView.this, MainApplication.manager.getProductDetailsListInApp().get(0));
                    } else {
                        Snackbar.make(purchaseMainBg, "Unable to initiate purchase", Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });

        txt_restoreplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore uses the same selection and empty-list checks as purchase, but passes
                // the chosen product to restorePurchase.
                if (isYearlySelected) {
                    if (!MainApplication.manager.getProductYearlyDetailsList().isEmpty()) {
                        MainApplication.manager.restorePurchase(PurchaseView.this, MainApplication.manager.getProductYearlyDetailsList().get(0));
                    } else {
                        Snackbar.make(purchaseMainBg, "Unable to initiate purchase", Snackbar.LENGTH_LONG).show();
                    }
                } else if (isLifetimeSelected) {
                    if (!MainApplication.manager.getProductDetailsListInApp().isEmpty()) {
                        MainApplication.manager.restorePurchase(PurchaseView.this, MainApplication.manager.getProductDetailsListInApp().get(0));
                    } else {
                        Snackbar.make(purchaseMainBg, "Unable to initiate purchase", Snackbar.LENGTH_LONG).show();
                    }
                }

            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. The preference is then written only when the extra was
        // exactly "true", and finish plus the fade pair close the screen.
        super.onBackPressed();
        if (isPrimaryScreen != null) {
            if (isPrimaryScreen.equals("true")) {
                // Persists "showOfferAfterPurchase" as true through PrefUtils; nothing on this
                // screen ever clears it.
                PrefUtils.getInstance().putBoolean("showOfferAfterPurchase", true);
            }
        }
        finish();
        // Called after finish so that the fade pair replaces the default exit animation.
        overridePendingTransition(R.anim.purchase_fade_in, R.anim.purchase_fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, and hands this activity to
        // the manager's getBackPurchasePlane.
        MainApplication.manager.getBackPurchasePlane(this);
    }

}
