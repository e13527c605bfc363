/*
 * Runs an onboarding pager whose header, title and button texts are set for page indexes 0 to 2,
 * and ends by clearing the first-time intro flag and opening PrimaryScreen. Taps on the step area
 * advance the pager through handleListener. On the last page a tap either opens the main screen
 * directly or, from Android 13, first asks for the notification permission. The answer in
 * onRequestPermissionsResult opens the main screen whether the permission is granted or not, so
 * the permission never blocks the user.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.AdsPref;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewAdpBinder.IntroductionBinder;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

public class IntroFirstView extends AppCompatActivity {

    ViewPager viewPager;
    IntroductionBinder introductionBinder;
    WormDotsIndicator indicator;
    RelativeLayout rel_step;
    TextView tvw_Header,tvw_title;
    TextView tvw_Next;
    /**
     * This is the request code for the notification permission, and onRequestPermissionsResult
     * acts only on this code.
     */
    private static final int NotificationCode = 1000;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new FontScaleContextWrapper(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConstantAds.setSSFlag(this);
        ConstantAds.setTheme();
        ConstantAds.setLTR_RTL(this);
        setContentView(R.layout.view_intro_first);
        MainApplication.getInstance().LogFirebaseEvent("21",getClass().getSimpleName()) ;
        viewPager = findViewById(R.id.pager);
        indicator = findViewById(R.id.indicator);
        rel_step = findViewById(R.id.rel_step);
        tvw_Next = findViewById(R.id.tvw_Next);
        tvw_Header = findViewById(R.id.tvw_Header);
        tvw_title = findViewById(R.id.tvw_title);
        introductionBinder = new IntroductionBinder(getSupportFragmentManager());
        viewPager.setAdapter(introductionBinder);
        indicator.attachTo(viewPager);
        handleListener();
    }

    // Below Android 13 no notification permission is needed, so the main screen opens directly
    public boolean isPermissionAllowed(){
        boolean granted=false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(IntroFirstView.this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED){
                granted =true;
            }
        }else {
            // Below Android 13 the main screen opens here as a side effect and false is returned,
            // so the caller goes on to requestForPostNotification, which does nothing on those
            // versions.
            OpenPrimaryScreen();
        }
        return granted;
    }

    private void requestForPostNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, NotificationCode);
        }
    }

    private void handleListener() {
        rel_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getItem(+1) is the index after the current page, so a tap on page 0 gives 1, and
                // a tap on the last text page, index 2, gives 3, which is the case that finishes
                // the intro.
                int position = getItem(+1);
                if (position == 1) {
                    // onPageScrolled can replace the texts set in these branches as the pager
                    // moves, because that listener ties the same texts to indexes 0 to 2, one
                    // lower than here.
                    tvw_Header.setText("Authenticator");
                    tvw_title.setText("No longer need to be concerned about hackers and illegal access to your internet accounts.");
                    viewPager.setCurrentItem(position);
                    tvw_Next.setText("Next");
                } else if (position == 2) {
                    tvw_Header.setText("Quick Set Up");
                    tvw_title.setText("All you have to do is scan the 2FA QR code to add any account.");
                    viewPager.setCurrentItem(position);
                    tvw_Next.setText("Next");
                } else if (position == 3) {
                    tvw_Header.setText("Secure With 2FA");
                    tvw_title.setText("A single tap provides unmatched security. Get easy protection without sacrificing security.");
                    viewPager.setCurrentItem(position);
                    tvw_Next.setText("Start");
                    // From Android 13 a granted permission opens the main screen at once;
                    // otherwise the request is shown and the result callback opens it.
                    if (isPermissionAllowed()) {
                        OpenPrimaryScreen();
                    } else {
                        requestForPostNotification();
                    }
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires again and again during a swipe with the leftmost visible
                // page, so the texts switch as soon as that page changes, not only when a page
                // settles.
                if (position == 0) {
                    tvw_Header.setText("Authenticator");
                    tvw_title.setText("No longer need to be concerned about hackers and illegal access to your internet accounts.");
                    tvw_Next.setText("Next");
                } else if (position == 1) {
                    tvw_Header.setText("Quick Set Up");
                    tvw_title.setText("All you have to do is scan the 2FA QR code to add any account.");
                    tvw_Next.setText("Next");

                } else if (position == 2) {
                    tvw_Header.setText("Secure With 2FA");
                    tvw_title.setText("A single tap provides unmatched security. Get easy protection without sacrificing security.");
                    tvw_Next.setText("Start");
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Returns an index relative to the current page without limiting it to the adapter's page
     * count.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    private void OpenPrimaryScreen() {
        // Clearing the first-time flag before starting PrimaryScreen marks the intro as done; this
        // activity is not finished here.
        AdsPref.setFirstTimeIntro(getApplicationContext(), false);
        Intent intent = new Intent(IntroFirstView.this, PrimaryScreen.class);
        startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, opens nothing; for NotificationCode
        // both a grant and a denial open the main screen.
        if (grantResults.length > 0) {
            if (requestCode == NotificationCode) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    OpenPrimaryScreen();
                } else {
                    OpenPrimaryScreen();
                }
            }
        }
    }



}
