/*
 * Shows one answer panel out of six, chosen by the "ShowQueAns" string extra that TutorialView
 * passes in, and offers links to a guide screen and to a prefilled support email. onCreate runs
 * the ConstantAds language, theme, flag and direction calls around super.onCreate, inflates the
 * layout and logs a screen event. init then binds the views, wires the clicks and finally picks
 * the visible panel. ReteriveAnswer has to run after the views are bound because it writes to all
 * six panel fields.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;

public class TutorialDetailView extends AppCompatActivity {
    /**
     * The six answer panels. After ReteriveAnswer at most one is VISIBLE, the one whose number
     * matches the requested question.
     */
    LinearLayout lq_step1,lq_step2,lq_step3,lq_step4,lq_step5,lq_step6;
    TextView tvt_2f,tvt_mailtous;
    ImageView imv_back;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped in FontScaleContextWrapper before it is attached, so every
        // resource lookup of this activity goes through that wrapper.
        super.attachBaseContext(new FontScaleContextWrapper(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setScreenLan and setTheme are applied before the activity's base setup in
        // super.onCreate, while setSSFlag and setLTR_RTL run only once that setup is done.
        ConstantAds.setScreenLan(TutorialDetailView.this);
        ConstantAds.setTheme();
        super.onCreate(savedInstanceState);
        ConstantAds.setSSFlag(TutorialDetailView.this);
        ConstantAds.setLTR_RTL(TutorialDetailView.this);

        setContentView(R.layout.view_tutorial_details);
        MainApplication.getInstance().LogFirebaseEvent("10",getClass().getSimpleName());
        init();
    }

    private void init() {
        imv_back=findViewById(R.id.imw_Back);
        lq_step1=findViewById(R.id.lq_step1);
        lq_step2=findViewById(R.id.lq_step2);
        lq_step3=findViewById(R.id.lq_step3);
        lq_step4=findViewById(R.id.lq_step4);
        lq_step5=findViewById(R.id.lq_step5);
        lq_step6=findViewById(R.id.lq_step6);

tvt_2f=findViewById(R.id.tvt_2f);
tvt_mailtous=findViewById(R.id.tvt_mailtous);



// Listeners are wired before the panel is chosen. Both steps need the fields found above to be set
// first.
ClicEventManage();
ReteriveAnswer();
    }

    private void ClicEventManage() {
// The guide text logs a click and opens SocialAccGuideView. The intent is built with the
// application context but started from this activity, so the new screen stacks on top of this one.
tvt_2f.setOnClickListener(v -> {
    MainApplication.getInstance().clickLogFirebaseEvent(
            "Click_1",
            getClass().getSimpleName(),
            getClass().getSimpleName()+"btn_QaReadGuideClick");
    startActivity(new Intent(getApplicationContext(), SocialAccGuideView.class));
});

tvt_mailtous.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        MainApplication.getInstance().clickLogFirebaseEvent(
                "Click_2",
                TutorialDetailView.this.getClass().getSimpleName(),
                TutorialDetailView.this.getClass().getSimpleName()+"btn_QaDetail_contactClick");

        // Builds a send intent with the recipient, the app name as subject, and a body holding the
        // app name, the Android release and the device model, then wraps it in a chooser.
        // setPackage limits it to activities of one mail package. If starting it throws, the
        // exception is caught and the tap has no visible effect.
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            i.putExtra(Intent.EXTRA_TEXT, "Please do not remove this portion because this will help to identify technical issues."+"\n\n"
                    +"Product Name:  "+ getString(R.string.app_name) +"\n\n"
                    +"Application Version:  25"+"\n" + "Operating System Version  : Android "+ Build.VERSION.RELEASE+ "\n"+"Phone Model : "+ Build.MODEL+"\n\n"
                    + "Write your issue here.....");
            i.setType("text/html");
            i.setPackage("com.google.android.gm");
            startActivity(Intent.createChooser(i, "Send mail"));
        } catch (Exception ex) {
        }
    }
});

// The back arrow goes through the same onBackPressed path as the system back button.
imv_back.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Maps "Que1" to "Que6" onto lq_step1 to lq_step6. For example, "Que3" leaves only lq_step3
     * VISIBLE and sets the other five to GONE. equals is called on the extra in each branch, so
     * the launching intent has to carry the "ShowQueAns" string.
     */
    public void ReteriveAnswer(){
        if (getIntent().getStringExtra("ShowQueAns").equals("Que1")){
            lq_step1.setVisibility(View.VISIBLE);
            lq_step2.setVisibility(View.GONE);
            lq_step3.setVisibility(View.GONE);
            lq_step4.setVisibility(View.GONE);
            lq_step5.setVisibility(View.GONE);
            lq_step6.setVisibility(View.GONE);
        }else if (getIntent().getStringExtra("ShowQueAns").equals("Que2")){
            lq_step1.setVisibility(View.GONE);
            lq_step2.setVisibility(View.VISIBLE);
            lq_step3.setVisibility(View.GONE);
            lq_step4.setVisibility(View.GONE);
            lq_step5.setVisibility(View.GONE);
            lq_step6.setVisibility(View.GONE);
        }else if (getIntent().getStringExtra("ShowQueAns").equals("Que3")){
            lq_step1.setVisibility(View.GONE);
            lq_step2.setVisibility(View.GONE);
            lq_step3.setVisibility(View.VISIBLE);
            lq_step4.setVisibility(View.GONE);
            lq_step5.setVisibility(View.GONE);
            lq_step6.setVisibility(View.GONE);
        }else if (getIntent().getStringExtra("ShowQueAns").equals("Que4")){
            lq_step1.setVisibility(View.GONE);
            lq_step2.setVisibility(View.GONE);
            lq_step3.setVisibility(View.GONE);
            lq_step4.setVisibility(View.VISIBLE);
            lq_step5.setVisibility(View.GONE);
            lq_step6.setVisibility(View.GONE);
        }else if (getIntent().getStringExtra("ShowQueAns").equals("Que5")){
            lq_step1.setVisibility(View.GONE);
            lq_step2.setVisibility(View.GONE);
            lq_step3.setVisibility(View.GONE);
            lq_step4.setVisibility(View.GONE);
            lq_step5.setVisibility(View.VISIBLE);
            lq_step6.setVisibility(View.GONE);
        }else if (getIntent().getStringExtra("ShowQueAns").equals("Que6")){
            lq_step1.setVisibility(View.GONE);
            lq_step2.setVisibility(View.GONE);
            lq_step3.setVisibility(View.GONE);
            lq_step4.setVisibility(View.GONE);
            lq_step5.setVisibility(View.GONE);
            lq_step6.setVisibility(View.VISIBLE);
        }else{
            lq_step1.setVisibility(View.GONE);
            lq_step2.setVisibility(View.GONE);
            lq_step3.setVisibility(View.GONE);
            lq_step4.setVisibility(View.GONE);
            lq_step5.setVisibility(View.GONE);
            lq_step6.setVisibility(View.GONE);
        }

    }

}
