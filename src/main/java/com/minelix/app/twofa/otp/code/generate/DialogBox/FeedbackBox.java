/*
 * Builds a rating dialog whose whole setup runs in the constructor, with the chosen star count
 * deciding what the submit button does. A rating above four opens the app's store listing, and any
 * lower non-zero rating opens a prefilled feedback mail. Tapping submit, the dismiss text or the
 * close icon writes true under "isRateDialogShowKey". Submit with a non-zero rating, the dismiss
 * text and the close icon also stamp the current time into both PrimaryScreen.dateOfInitialRate
 * and the "RateBarDate" preference, then close the dialog. With no stars chosen, submit shows a
 * toast and the dialog stays open.
 */
package com.minelix.app.twofa.otp.code.generate.DialogBox;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.minelix.app.twofa.otp.code.generate.Activity.PrimaryScreen;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.PrefUtils;

public class FeedbackBox extends Dialog {
    /**
     * Last rating reported by the bar; it stays 0 until the user moves the bar, and at 0 submit
     * only shows the toast.
     */
    float selectedRating=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs when the dialog is first shown, after the constructor's setup, and stretches the
        // window to screen width with the height fitted to the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public FeedbackBox(final Activity activity) {
        super(activity);
        ConstantAds.setScreenLan(activity);
        // requestWindowFeature must come before setContentView; Android throws if it is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pop_feedback_box);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RatingBar rateBar = findViewById(R.id.rateBar);
        TextView tvw_terminate = findViewById(R.id.tvw_terminate);
        TextView tvw_submit = findViewById(R.id.tvw_submit);
        ImageView iv_close = findViewById(R.id.iv_close);

        tvw_submit.setOnClickListener(view -> {
            // The flag is written before the rating check, so it is set even when no stars are
            // chosen and the dialog stays open.
            PrefUtils.getInstance().putBoolean("isRateDialogShowKey",true);
            // For example, 5 stars goes to the store listing and 3 stars goes to the feedback
            // mail. Both paths record the same timestamp after dismissing.
            if (selectedRating > 4) {
                onReviewOpen(activity);
                dismiss();
                PrimaryScreen.dateOfInitialRate = System.currentTimeMillis();
                PrefUtils.getInstance().putLong("RateBarDate",PrimaryScreen.dateOfInitialRate);
            } else if (selectedRating > 0) {
                feebackMail(activity);
                dismiss();
                PrimaryScreen.dateOfInitialRate = System.currentTimeMillis();
                PrefUtils.getInstance().putLong("RateBarDate",PrimaryScreen.dateOfInitialRate);
            } else {
                Toast.makeText(activity, getContext().getString(R.string.select_5_star_rating), Toast.LENGTH_SHORT).show();
            }

        });
        // The initial label matches the zero-rating state that the listener below also restores.
        tvw_submit.setText(getContext().getString(R.string.rate_us));

        // Keeps selectedRating and the button label in step: for example, 5 shows the store label,
        // 3 shows the plain rate label, and 0 returns to the initial label.
        rateBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            try {
                if (rating > 4) {
                    selectedRating = rating;
                    tvw_submit.setText(getContext().getString(R.string.rate_on_playstore));
                } else if (rating > 0) {
                    selectedRating = rating;
                    tvw_submit.setText(getContext().getString(R.string.rate));
                } else if (rating == 0) {
                    selectedRating = rating;
                    tvw_submit.setText(getContext().getString(R.string.rate_us));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Does the same bookkeeping as a successful submit, without opening the store or a mail
        // app.
        tvw_terminate.setOnClickListener(view -> {
            PrefUtils.getInstance().putBoolean("isRateDialogShowKey",true);
            dismiss();
            PrimaryScreen.dateOfInitialRate = System.currentTimeMillis();
            PrefUtils.getInstance().putLong("RateBarDate",PrimaryScreen.dateOfInitialRate);
        });


        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefUtils.getInstance().putBoolean("isRateDialogShowKey",true);
                dismiss();
                PrimaryScreen.dateOfInitialRate = System.currentTimeMillis();
                PrefUtils.getInstance().putLong("RateBarDate",PrimaryScreen.dateOfInitialRate);
            }
        });

    }

    /**
     * Tries the store app through a market: URI first. If no app handles it, the method falls back
     * to the store's web page. Any other failure, including no app for the web URI, is only
     * logged.
     */
    private void onReviewOpen(Activity activity) {
        try {
            final String appPackageName = activity.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens a mail chooser with a prefilled recipient and subject
    private void feebackMail(Activity activity) {
        try {
            String subjectFormat = activity.getResources().getString(R.string.subject_email);
            String appName = activity.getResources().getString(R.string.app_name);
            // subject_email is a format string whose placeholder receives the app name.
            String subject = String.format(subjectFormat,appName);
            Intent uriIntent = new Intent(Intent.ACTION_SENDTO);
            uriIntent.setData(Uri.parse("mailto:"));
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app-support.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // The mailto: selector limits the chooser to mail apps, while the ACTION_SEND intent
            // carries the recipient and subject as extras.
            emailIntent.setSelector(uriIntent);
            activity.startActivity(Intent.createChooser(emailIntent, activity.getResources().getString(R.string.send_mail)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
