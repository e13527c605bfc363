/*
 * Shows a searchable list of services fetched from a signed network call. onCreate applies the
 * screen settings, opens a loading dialog, starts a guide banner, and then either fetches the list
 * or closes the dialog with a no-internet toast. A successful response fills arrSocial and sets a
 * new SocialBinder over it on rvList. The search watcher filters arrSocial by title and passes the
 * matches to whatever adapter rvList holds. The dialog must exist before the connectivity check,
 * because every branch after it dismisses the dialog.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.minelix.app.twofa.otp.code.generate.EntityModel.Datum;
import com.minelix.app.twofa.otp.code.generate.EntityModel.GuideViewEntity;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewAdpBinder.SocialBinder;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SocialAccGuideView extends AppCompatActivity {

    /**
     * Replaced on each successful response; the search watcher reaches the adapter through
     * rvList.getAdapter() rather than through this field.
     */
    SocialBinder socialBinder;
    RecyclerView rvList;
    Dialog dialogLoad;
    /**
     * The full, unfiltered list. Each response clears and refills it, and each search reads it, so
     * filtering never shrinks it.
     */
    ArrayList<Datum> arrSocial;
    EditText edtSearch;
    ImageView icBack;

    @Override
    protected void attachBaseContext(Context base) {
        // Every resource and layout this activity inflates goes through FontScaleContextWrapper,
        // because the wrapper replaces the base context before anything else uses it.
        super.attachBaseContext(new FontScaleContextWrapper(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screen language and theme are set before super.onCreate and the other two settings after
        // it; setContentView comes last of all.
        ConstantAds.setScreenLan(this);
        ConstantAds.setTheme();
        super.onCreate(savedInstanceState);
        ConstantAds.setSSFlag(this);
        ConstantAds.setLTR_RTL(this);
        setContentView(R.layout.view_social_acc_guide);

        MainApplication.getInstance().LogFirebaseEvent("7", getClass().getSimpleName());
        // The dialog is created here, ahead of the connectivity branch, because both branches
        // dismiss it. Moved below them, dialogLoad would still be null when dismiss is called.
        loadPopDialog();

        icBack = findViewById(R.id.imw_Back);
        edtSearch = findViewById(R.id.edtSearch);
        rvList = findViewById(R.id.rvList);

        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        arrSocial = new ArrayList<>();
        try {
            // Relies on the static SplashView.adEaseLoad, which SplashView.onCreate assigns. Any
            // exception, including a null loader when the splash never ran in this process, is
            // swallowed so that the list still loads.
            SplashView.adEaseLoad.loadGuideBanner(this, findViewById(R.id.adFrameLayout));
        } catch (Exception e) {
        }

        // Only connectivity is checked here; a connected device can still fail the request and end
        // in onFailure.
        if (NetworkChecker.isConnected()) {
            fetchNetworkData();
        } else {
            dialogLoad.dismiss();
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        clickEventManage();
    }

    private void clickEventManage() {
        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilt on every edit by a case-insensitive substring match on each title. For
                // example, "MAI" becomes "mai" and keeps a title "Mail". An empty query matches
                // every title.
                ArrayList<Datum> filtered = new ArrayList<>();
                for (int i = 0; i < arrSocial.size(); i++) {
                    if (arrSocial.get(i).title.toLowerCase().contains(s.toString().toLowerCase())) {
                        filtered.add(arrSocial.get(i));
                    }
                }

                // Until a response arrives no adapter is set, so typing has no effect; arrSocial
                // is also empty then.
                if (rvList.getAdapter() != null) {
                    ((SocialBinder) rvList.getAdapter()).filter(filtered);
                }
            }
        });
    }

    private void loadPopDialog(){
        dialogLoad = new Dialog(SocialAccGuideView.this);
        dialogLoad.setContentView(R.layout.pop_load);
        dialogLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelable, so the user can close the dialog while a request is still running.
        dialogLoad.setCancelable(true);
        dialogLoad.show();
    }

    private void fetchNetworkData() {
        ApiInterface apiInterface = AdsApiClient.getClient().create(ApiInterface.class);
        // Whole seconds since the epoch. The same value is signed and sent, so the two always
        // agree.
        long unixTime = System.currentTimeMillis() / 1000L;

        // The request is signed with an HMAC of the timestamp
        String sig = null;
        try {
            // Only the decimal text of the seconds value is signed. A signing failure is rethrown
            // unchecked out of onCreate instead of reaching the toast path.
            sig = HMACSigner.generateHMAC(unixTime+"", ConstantAds.APP_KEY);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        apiInterface.getAllSocial(sig, String.valueOf(unixTime)).enqueue(new Callback<GuideViewEntity>() {
            @Override
            public void onResponse(Call<GuideViewEntity> call, Response<GuideViewEntity> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        GuideViewEntity guideViewEntity = response.body();
                        // Cleared before the add, so the list is replaced rather than appended to.
                        arrSocial.clear();
                        arrSocial.addAll(guideViewEntity.data);
                        // A new adapter is built over the same arrSocial instance that the search
                        // watcher filters.
                        socialBinder = new SocialBinder(SocialAccGuideView.this, arrSocial);
                        rvList.setAdapter(socialBinder);
                        dialogLoad.dismiss();
                    } else {
                        // An error status or an empty body ends as a failed call does.
                        onFailure(call, null);
                    }
                } catch (Exception e) {
                    // Catches exceptions from the success branch, such as addAll throwing on a
                    // null data list, and ends with the same toast that onFailure shows.
                    dialogLoad.dismiss();
                    Toast.makeText(SocialAccGuideView.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GuideViewEntity> call, Throwable t) {
                // Reached both from Retrofit and from the direct call with a null Throwable, so t
                // is never read here.
                dialogLoad.dismiss();
                Toast.makeText(SocialAccGuideView.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
