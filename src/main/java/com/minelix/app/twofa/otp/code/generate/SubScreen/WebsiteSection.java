/*
 * Lists saved website entries in a one-column grid, with an empty-state panel and a floating
 * button that opens WebsiteView in "create" mode. onCreateView reads the entries once to set the
 * panel and a boolean "Login" preference (true when any entry exists), but attaches no adapter.
 * onResume then calls getwebDatafromDB, which queries again, sets the panel and attaches a new
 * WebsiteBinder, so the list refreshes when returning from WebsiteView.
 */
package com.minelix.app.twofa.otp.code.generate.SubScreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.app.twofa.otp.code.generate.Activity.WebsiteView;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.SpHelperUtil;
import com.minelix.app.twofa.otp.code.generate.Databse.DatabaseManager;
import com.minelix.app.twofa.otp.code.generate.EntityModel.WebsiteEntity;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewAdpBinder.WebsiteBinder;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class WebsiteSection extends Fragment {

    FloatingActionButton rel_addWebsite;
    DatabaseManager databaseManager;
    RecyclerView recycle_Web;
    WebsiteBinder websiteBinder;
    RelativeLayout relNo_Website;
    /**
     * Starts empty and is replaced by the database result on each load.
     */
    List<WebsiteEntity> entityList = new ArrayList<>();
    SpHelperUtil helperUtil;
    /**
     * Builds and returns a separate new instance with an empty argument bundle; the instance it is
     * called on is left unchanged.
     */
    public WebsiteSection ReteriveWebsite() {
        WebsiteSection fragment = new WebsiteSection();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wraps the base context in FontScaleContextWrapper before attaching, so resources resolved
     * through this fragment's context go through that wrapper.
     */
    @Override
    public void onAttach(Context base) {
        super.onAttach(new FontScaleContextWrapper(base));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.section_website, container, false);
         helperUtil = new SpHelperUtil(getContext());

        rel_addWebsite = view.findViewById(R.id.rel_addWebsite);
        recycle_Web = view.findViewById(R.id.recycle_Web);
        relNo_Website=view.findViewById(R.id.relNo_Website);
        // The same databaseManager is reused by getwebDatafromDB. That works because onResume runs
        // after onCreateView has set it.
        databaseManager = new DatabaseManager(getActivity());
        entityList = databaseManager.receiveAllWebEntries();

        // With 0 entries, "Login" is saved as false and the empty panel is shown. With 2 entries,
        // it is saved as true and the panel is hidden.
        if(entityList.size()==0) {
            helperUtil.savedBooleanSharedPreferences("Login",false);
            relNo_Website.setVisibility(View.VISIBLE);
        }else{
            helperUtil.savedBooleanSharedPreferences("Login",true);
            relNo_Website.setVisibility(View.GONE);
        }

        // A span count of 1 gives a single column, laid out like a vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recycle_Web.setLayoutManager(layoutManager);
        recycle_Web.setHasFixedSize(true);

        rel_addWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the click with the class's simple name as the screen and that name plus a
                // fixed suffix as the event detail.
                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", WebsiteSection.this.getClass().getSimpleName(), WebsiteSection.this.getClass().getSimpleName() + "add_websiteBtnClick");
                Intent intent = new Intent(getActivity(), WebsiteView.class);
                intent.putExtra("type", "create");
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Queries again, toggles the empty panel and attaches a new adapter. It does not write the
     * "Login" preference, so that flag keeps the value set in onCreateView.
     */
    private void getwebDatafromDB() {
        entityList.clear();
        entityList = databaseManager.receiveAllWebEntries();
        if(entityList.size()==0) {
            relNo_Website.setVisibility(View.VISIBLE);
        }else{
            relNo_Website.setVisibility(View.GONE);
        }
        // The adapter receives the DatabaseManager along with the list.
        websiteBinder = new WebsiteBinder(getActivity(), entityList, databaseManager);
        recycle_Web.setAdapter(websiteBinder);
    }

    @Override
    public void onResume() {
        super.onResume();
        getwebDatafromDB();
    }
}
