/*
 * Lists six tutorial questions and opens TutorialDetailView for the one tapped; it also has a back
 * arrow and a prefilled support email. onCreate does the ConstantAds setup around super.onCreate,
 * inflates the layout and logs a screen event. init then binds the views, and HandlerEventClick
 * attaches every listener. Each question row sends a value from "Que1" to "Que6" under the
 * "ShowQueAns" key, which are the exact strings TutorialDetailView compares against, so both files
 * have to keep these keys and values in step.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;

public class TutorialView extends AppCompatActivity{
    ImageView ivw_Back;
    TextView tvt_Mail;
    /**
     * The question rows, in order: rlw_StepN opens answer N.
     */
    RelativeLayout rlw_Step1,rlw_Step2,rlw_Step3,rlw_Step4,rlw_Step5,rlw_Step6;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in FontScaleContextWrapper, the same as the other activities, so
        // resources are resolved through it.
        super.attachBaseContext(new FontScaleContextWrapper(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same setup order as the other screens: language and theme go before super.onCreate, the
        // flag and layout direction after it.
        ConstantAds.setScreenLan(TutorialView.this);
        ConstantAds.setTheme();
        super.onCreate(savedInstanceState);
        ConstantAds.setSSFlag(TutorialView.this);
        ConstantAds.setLTR_RTL(TutorialView.this);

        setContentView(R.layout.view_tutorial);
        MainApplication.getInstance().LogFirebaseEvent("9",getClass().getSimpleName());

        init();
    }

    private void init() {
        // The back arrow and mail text use the same view ids as TutorialDetailView's layout,
        // imw_Back and tvt_mailtous.
        ivw_Back=findViewById(R.id.imw_Back);

        tvt_Mail=findViewById(R.id.tvt_mailtous);
        // The rows are found out of order. That has no effect, because each goes into its own
        // field and listeners are attached only after all six are bound.
        rlw_Step1=findViewById(R.id.rlw_Step1);
        rlw_Step4=findViewById(R.id.rlw_Step4);
        rlw_Step2=findViewById(R.id.rlw_Step2);
        rlw_Step6=findViewById(R.id.rlw_Step6);
        rlw_Step3=findViewById(R.id.rlw_Step3);
        rlw_Step5=findViewById(R.id.rlw_Step5);
        HandlerEventClick();
    }

    private void HandlerEventClick() {
        tvt_Mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside this anonymous listener getClass() is the listener's own class, not
                // TutorialView. TutorialDetailView instead qualifies it with
                // TutorialDetailView.this, so the logged names differ between the two screens.
                MainApplication.getInstance().clickLogFirebaseEvent(
                        "Click_7",
                        getClass().getSimpleName(),

                        getClass().getSimpleName()+"btn_Qa_contactUsClick");

                // Same mail intent as in TutorialDetailView: recipient, the app name as subject, a
                // body with the Android release and device model, and a single mail package. A
                // failure to start it is caught without any message.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    i.putExtra(Intent.EXTRA_TEXT, "Please do not remove this portion because this will help to identify technical issues."+"\n\n"
                            +"Product Name:  "+ getString(R.string.app_name) +"\n\n"
                            +"Application Version:  25"+"\n" + "Operating System Version  : Android "+ Build.VERSION.RELEASE+ "\n"+"Phone Model : "+Build.MODEL+"\n\n"
                            + "Write your issue here.....");
                    i.setType("text/html");
                    i.setPackage("com.google.android.gm");
                    startActivity(Intent.createChooser(i, "Send mail"));
                } catch (Exception ex) {
                }
            }
        });

        // The back arrow uses the same onBackPressed path as the system back button.
        ivw_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Row 1 logs a click and starts TutorialDetailView with "Que1". Rows 2 to 6 repeat this
        // with their own click id and value; row 4, for example, logs "Click_4" and sends "Que4".
        // The mail text uses "Click_7", so click ids 1 to 6 belong to the rows.
        rlw_Step1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent(
                        "Click_1",
                        getClass().getSimpleName(),
                        getClass().getSimpleName()+"_ques1Click");

                // Built from the application context but started from this activity, so the detail
                // screen stacks above this list and back returns here.
                Intent in=new Intent(getApplicationContext(),TutorialDetailView.class);
                in.putExtra("ShowQueAns","Que1");
                startActivity(in);
            }
        });
        rlw_Step2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent(
                        "Click_2",
                        getClass().getSimpleName(),
                        getClass().getSimpleName()+"btn_que2Click");

                Intent in=new Intent(getApplicationContext(),TutorialDetailView.class);
                in.putExtra("ShowQueAns","Que2");
                startActivity(in);
            }
        });
        rlw_Step3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent(
                        "Click_3",
                        getClass().getSimpleName(),
                        getClass().getSimpleName()+"btn_que3Click");

                Intent in=new Intent(getApplicationContext(),TutorialDetailView.class);
                in.putExtra("ShowQueAns","Que3");
                startActivity(in);
            }
        });
        rlw_Step4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent(
                        "Click_4",
                        getClass().getSimpleName(),
                        getClass().getSimpleName()+"btn_que4Click");

                Intent in=new Intent(getApplicationContext(),TutorialDetailView.class);
                in.putExtra("ShowQueAns","Que4");
                startActivity(in);
            }
        });
        rlw_Step5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent(
                        "Click_5",
                        getClass().getSimpleName(),
                        getClass().getSimpleName()+"btn_que5Click");

                Intent in=new Intent(getApplicationContext(),TutorialDetailView.class);
                in.putExtra("ShowQueAns","Que5");
                startActivity(in);
            }
        });
        rlw_Step6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent(
                        "Click_6",
                        getClass().getSimpleName(),
                        getClass().getSimpleName()+"btn_que6Click");

                Intent in=new Intent(getApplicationContext(),TutorialDetailView.class);
                in.putExtra("ShowQueAns","Que6");
                startActivity(in);
            }
        });

    }
}
