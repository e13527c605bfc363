/*
 * Hosts a two-page pager whose tabs carry the websites and notes titles, plus a back arrow. After
 * the usual ConstantAds setup around super.onCreate and a screen event log, it builds a
 * ViewPagerAdapter over the support fragment manager with both titles and a page count of 2. It
 * attaches the adapter to the pager and links the tab layout to the pager.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewAdpBinder.ViewPagerAdapter;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;
import com.google.android.material.tabs.TabLayout;

public class ViewpagerScreen extends AppCompatActivity {
    ViewPager pager;
    TabLayout tabLayout;
    ImageView ivw_Back;
    ViewPagerAdapter pagerAdapter;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new FontScaleContextWrapper(newBase));
    }
    @Override
    public void onCreate(Bundle BundleState) {
        ConstantAds.setScreenLan(ViewpagerScreen.this);
        ConstantAds.setTheme();
        super.onCreate(BundleState);
        ConstantAds.setSSFlag(ViewpagerScreen.this);
        ConstantAds.setLTR_RTL(ViewpagerScreen.this);

        setContentView(R.layout.screen_view_pager);
        MainApplication.getInstance().LogFirebaseEvent("14",getClass().getSimpleName());

        ivw_Back=findViewById(R.id.imw_Back);
        tabLayout =  findViewById(R.id.layout);
        pager =findViewById(R.id.view_pager);

        // The title order sets the tab order: index 0 is websites and index 1 is notes. The count
        // of 2 passed next matches this array's length.
        CharSequence titles[] = {this.getString(R.string.websites),this.getString(R.string.notes)};
        pagerAdapter=new ViewPagerAdapter(getSupportFragmentManager(), titles, 2);
        pager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's pages and keeps tab selection and
        // swiping in step.
        tabLayout.setupWithViewPager(pager);
        ivw_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
