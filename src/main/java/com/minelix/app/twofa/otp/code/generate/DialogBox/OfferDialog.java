/*
 * Shows a discounted yearly-subscription offer whose prices come from the billing manager held in
 * MainApplication.manager. onCreate reads the yearly offer price, using the free-trial variant
 * unless FreeTrailAvailableOrNot returns "0". It derives a per-month figure with getMonthlyPrice
 * and prefixes that figure with the currency symbol of the chosen offer. Tapping the offer starts
 * the purchase for the first yearly product, and the close icon only dismisses. The manager must
 * have loaded the yearly product details before the dialog is shown, because onCreate indexes into
 * them.
 */
package com.minelix.app.twofa.otp.code.generate.DialogBox;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.R;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class OfferDialog extends Dialog {
    Activity context;
    RelativeLayout rlGetPremium;
    ImageView iv_close, ivPurchase;
    TextView txtOfferPrice, txtOfferMonthPrice, txtOfferPercent;
    RelativeLayout rlGetOffer;
    /**
     * Monthly figure from getMonthlyPrice, or -1 when the price text could not be parsed.
     */
    float monthPrice;
    /**
     * Overwritten in both branches of onCreate with the currency code read from the product
     * details.
     */
    String priceCurrencyCode=" ";

    public OfferDialog(Activity context) {
        // The activity is kept in its own field because the purchase click handler passes it to
        // launchOfferSubscription.
        super(context, R.style.OfferDialogTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dailog_offer);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        iv_close = findViewById(R.id.iv_close);
        rlGetPremium = findViewById(R.id.rl_get_premium);

        ivPurchase = findViewById(R.id.ivPurchase);
        txtOfferPrice = findViewById(R.id.txtOfferPrice);
        txtOfferMonthPrice = findViewById(R.id.txtOfferMonthPrice);
        txtOfferPercent = findViewById(R.id.txtOfferPercent);
        rlGetOffer = findViewById(R.id.rlGetOffer);

        // One Animation instance drives both views, so they bounce together.
        Animation animation = AnimationUtils.loadAnimation(OfferDialog.this.getContext(), R.anim.bounce);
        rlGetPremium.startAnimation(animation);
        ivPurchase.startAnimation(animation);
        Locale defaultLocale = Locale.getDefault();

        Log.e("TAG", "OfferDialog: "+MainApplication.manager.getProductYearlyDetailsList());
        txtOfferPercent.setText(MainApplication.manager.getPersentageOffer()+context.getResources().getString(R.string._30_off));

        // "0" selects the plain yearly offer price and reads the currency code from subscription
        // offer index 0. Any other value selects the free-trial price and reads the code from
        // index 1.
        if (MainApplication.manager.FreeTrailAvailableOrNot().equals("0")) {
            txtOfferPrice.setText(context.getResources().getString(R.string.billed_yearly)+MainApplication.manager.getYearOfferSubPrice()+context.getResources().getString(R.string.braces));
            monthPrice=getMonthlyPrice(MainApplication.manager.getYearOfferSubPrice(), defaultLocale);
            priceCurrencyCode = MainApplication.manager.productYearlyDetailsList.get(0).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
        } else {
            txtOfferPrice.setText(context.getResources().getString(R.string.billed_yearly)+MainApplication.manager.getYearSubPriceOfferFreeTrial()+context.getResources().getString(R.string.braces));
            monthPrice=getMonthlyPrice(MainApplication.manager.getYearSubPriceOfferFreeTrial(), defaultLocale);
            priceCurrencyCode = MainApplication.manager.productYearlyDetailsList.get(0).getSubscriptionOfferDetails().get(1).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();

        }

        // -1 is the parse-failure sentinel; in that case the month text is left as the layout
        // defines it.
        if (monthPrice != -1) {
            // Currency.getInstance takes the ISO 4217 code, and getSymbol renders it for the
            // device locale; for example, USD gives "$" in an English US locale.
            String currencySymbol=Currency.getInstance(priceCurrencyCode).getSymbol(Locale.getDefault());
            // The float is appended as Java prints it, with no rounding, so 59.99 shows as roughly
            // 4.9992 followed by further digits.
            txtOfferMonthPrice.setText(currencySymbol+monthPrice+context.getResources().getString(R.string._52_73_month));
        } else {
            System.out.println("Failed to calculate monthly price.");
        }

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        rlGetOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This check means an empty product list shows a toast instead of starting
                // billing.
                if (!MainApplication.manager.getProductYearlyDetailsList().isEmpty()) {
                    MainApplication.manager.launchOfferSubscription(context, MainApplication.manager.getProductYearlyDetailsList().get(0));
                } else {
                    Toast.makeText(context, "Unable to initiate purchase", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Strips every character except digits and dots, then divides by 12; for example, "$59.99"
     * becomes "59.99" and returns about 4.9992. Text with no digits fails to parse, and the method
     * returns -1.
     */
    private float getMonthlyPrice(String price, Locale defaultLocale) {
        float amount = 0.0f;
        try {
            amount = Float.parseFloat(price.replaceAll("[^\\d.]", ""));
        } catch (NumberFormatException e) {
            Log.e("TAG", "getMonthlyPrice: " + e.getMessage());
            return -1;
        }

        return (amount / 12);
    }

    private String formatPrice(float price, Locale locale) {
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);
        String formattedPrice = numberFormat.format(price);
        return formattedPrice;
    }
}
