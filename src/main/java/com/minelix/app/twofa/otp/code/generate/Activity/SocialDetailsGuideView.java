/*
 * Shows the setup steps for the single service named by the "heading" intent extra. onCreate
 * applies the screen settings and shows a loading dialog before LoadNetworkCall runs.
 * LoadNetworkCall puts the heading in the toolbar, wires the back button and layout manager, and
 * then either posts a signed JSON request or dismisses the dialog. The response's data list is
 * copied into stepsEntities and shown through a new Guide2FABinder. Every outcome dismisses the
 * dialog, so fetchDialog has to run first.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.AdsApiClient;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.ApiInterface;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.HMACSigner;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.NetworkChecker;
import com.minelix.app.twofa.otp.code.generate.EntityModel.GuideEntity;
import com.minelix.app.twofa.otp.code.generate.EntityModel.GuideStepsEntity;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewAdpBinder.Guide2FABinder;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SocialDetailsGuideView extends AppCompatActivity {

    RecyclerView recyclerView;
    Intent intent;
    Dialog dialog;
    /**
     * signature stays null if building the params or signing throws, and it is then passed to
     * get2FAGuide as null.
     */
    String heading, signature = null;
    TextView tvt_toolbar;
    ImageView ivw_back;
    /**
     * Created in LoadNetworkCall, then cleared and refilled on each response.
     */
    ArrayList<GuideStepsEntity> stepsEntities;


    Guide2FABinder guide2FABinder;
    LinearLayoutManager manager;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(new FontScaleContextWrapper(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ConstantAds.setScreenLan(this);
        ConstantAds.setTheme();
        super.onCreate(savedInstanceState);
        ConstantAds.setSSFlag(this);
        ConstantAds.setLTR_RTL(this);
        setContentView(R.layout.view_social_details_guide);

        MainApplication.getInstance().LogFirebaseEvent("17", getClass().getSimpleName());

        recyclerView = findViewById(R.id._recycle_);
        tvt_toolbar = findViewById(R.id.tv_toolbar);
        ivw_back = findViewById(R.id.imw_Back);

        // The order matters: the dialog has to exist before LoadNetworkCall, whose offline branch
        // and callbacks dismiss it.
        fetchDialog();
        LoadNetworkCall();
    }

    private void fetchDialog(){
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.pop_load);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.show();
    }
    private void LoadNetworkCall() {
        stepsEntities = new ArrayList<>();
        intent = getIntent();
        // If the extra is absent, heading is null. setText accepts null, but heading.toLowerCase()
        // then throws inside FetchGuideListItems' try. That leaves params without "id" and
        // signature null, and the request is still sent.
        heading = intent.getStringExtra("heading");
        tvt_toolbar.setText(heading);
        ivw_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

        if (NetworkChecker.isConnected()) {
            FetchGuideListItems();
        } else {
            dialog.dismiss();
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void FetchGuideListItems() {
        ApiInterface apiInterface = AdsApiClient.getClient().create(ApiInterface.class);
        long unixTime = System.currentTimeMillis() / 1000L;
        JSONObject params = new JSONObject();
        try {
            params.put("account_name", "evolabs");
            // The lowercased heading, so "Mail" is sent as "mail".
            params.put("id", heading.toLowerCase());
            // Signature covers the JSON body followed by the timestamp
            signature = HMACSigner.generateHMAC(params.toString()+unixTime, ConstantAds.APP_KEY);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Produced from the same unchanged object that was signed, so the body text matches the
        // signed prefix.
        String jsonString = params.toString();
        // Sends the JSON text with an application/json media type.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonString);
        apiInterface.get2FAGuide(signature, String.valueOf(unixTime), requestBody).enqueue(new Callback<GuideEntity>() {
            @Override
            public void onResponse(Call<GuideEntity> call, Response<GuideEntity> response) {

                // Cleared before parsing, so a response replaces the steps rather than appending
                // to them.
                stepsEntities.clear();
                try {
                    // An error status gives a null body. The resulting NullPointerException falls
                    // into the catch below, which dismisses the dialog and shows the toast.
                    stepsEntities.addAll(response.body().getData());
                    guide2FABinder = new Guide2FABinder(SocialDetailsGuideView.this, stepsEntities);
                    recyclerView.setAdapter(guide2FABinder);
                    dialog.dismiss();
                } catch (Exception e) {
                    dialog.dismiss();
                    Toast.makeText(SocialDetailsGuideView.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<GuideEntity> call, Throwable t) {
                dialog.dismiss();

                // Logs only the Throwable message; t here always comes from Retrofit.
                Log.e("TAG", "onFailure: "+t.getMessage());
                Toast.makeText(SocialDetailsGuideView.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
