/*
 * Shows an exit-confirmation bottom sheet with a themed Lottie animation and two buttons. When the
 * view is created it applies the ConstantAds settings, logs an event, shows ads_txt and hides the
 * ad frame. "Yes" finishes the task's activities and ends the process, while "No" closes only the
 * sheet.
 */
package com.minelix.app.twofa.otp.code.generate.bottomSheet;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ExitBottomSheetDialog extends BottomSheetDialogFragment {

    LinearLayout ll_no, ll_yes;
    LinearLayout ads_txt;

    FrameLayout adFrameLayout;


    public ExitBottomSheetDialog() {
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view to the dialog
        // itself.
        return inflater.inflate(R.layout.view_exit_last, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        // requireActivity() is safe here because onViewCreated runs while the fragment is
        // attached; it throws if the fragment is not attached.
        ConstantAds.setScreenLan(requireActivity());
        ConstantAds.setTheme();
        ConstantAds.setSSFlag(requireActivity());
        MainApplication.getInstance().LogFirebaseEvent("19",getClass().getSimpleName());


        adFrameLayout = view.findViewById(R.id.adFrameLayout);
        ads_txt = view.findViewById(R.id.ads_txt);
        // Nothing in this class changes these two visibilities later.
        ads_txt.setVisibility(View.VISIBLE);
        adFrameLayout.setVisibility(View.GONE);


        // The animation is tinted with the theme's primary_txt color.
        LottieAnimationView progressView = view.findViewById(R.id.progressBar);

        // Resolve the color from your theme attrs
        TypedValue typedValue = new TypedValue();
        // Passing true resolves references, so data holds the final color value rather than a
        // resource id.
        progressView.getContext().getTheme().resolveAttribute(R.attr.primary_txt, typedValue, true);
        // The "**" key path below matches every layer, and SRC_ATOP keeps each shape's alpha while
        // replacing its color.
        int colorInt = typedValue.data;

        // Apply color filter dynamically
        progressView.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new LottieValueCallback<>(new PorterDuffColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP))
        );



        ll_yes = view.findViewById(R.id.ll_yes);
        ll_yes.setOnClickListener(v -> {
            MainApplication.getInstance().clickLogFirebaseEvent("Click_1",getClass().getSimpleName(),getClass().getSimpleName()+"btn_exitYesClick");
            // finishAffinity closes this activity and those below it in the task before
            // System.exit(0) ends the process.
            requireActivity().finishAffinity();
            System.exit(0);
        });


        ll_no = view.findViewById(R.id.ll_no);
        ll_no.setOnClickListener(v -> {
            MainApplication.getInstance().clickLogFirebaseEvent("Click_2",getClass().getSimpleName(),getClass().getSimpleName()+"btn_exitNoClick");
            // Only the sheet closes; the host activity keeps running.
            this.dismiss();
        });


    }


}
