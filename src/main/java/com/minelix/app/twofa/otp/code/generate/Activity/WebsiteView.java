/*
 * Shows one of three fragment sections for a single website record (create, edit or view) inside
 * frame_website, with edit and delete actions in the toolbar menu. The mode is held in strTYpe. On
 * a fresh start it comes from the launching intent's "type" extra, on recreation it comes from the
 * saved state, and onSaveInstanceState writes it back. Each section gets this activity as its
 * WebOptionEvent listener, so a section can call CreateWebsiteItem, AlterWebItem or GetWebSiteItem
 * to switch the frame. onCreateOptionsMenu reads strTYpe to decide which actions show, and
 * CallforWebsitesection, CreateWebsiteItem and AlterWebItem call invalidateOptionsMenu to rebuild
 * the menu.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.Databse.DatabaseManager;
import com.minelix.app.twofa.otp.code.generate.EntityModel.WebsiteEntity;
import com.minelix.app.twofa.otp.code.generate.EventItem.WebOptionEvent;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.SubScreen.ModifyWebsiteSection;
import com.minelix.app.twofa.otp.code.generate.SubScreen.ViewWebsiteSection;
import com.minelix.app.twofa.otp.code.generate.SubScreen.WebCreationSection;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;

public class WebsiteView extends AppCompatActivity implements WebOptionEvent {
    TextView txt_title;
    Toolbar toolbar;
    /**
     * The current mode: "create", "edit", "details" or another string. It is null until read from
     * the intent or the saved state.
     */
    String strTYpe;
    DatabaseManager databaseManager;
    ViewWebsiteSection viewWebsiteSection;
    WebCreationSection webCreationSection;
    ModifyWebsiteSection modifyWebsiteSection;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new FontScaleContextWrapper(newBase));
    }

    @Override
    public void onCreate(Bundle BundleState) {
        ConstantAds.setScreenLan(WebsiteView.this);
        ConstantAds.setTheme();
        super.onCreate(BundleState);
        ConstantAds.setSSFlag(WebsiteView.this);
        ConstantAds.setLTR_RTL(WebsiteView.this);

        setContentView(R.layout.view_website);
        MainApplication.getInstance().LogFirebaseEvent("15",getClass().getSimpleName());
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        toolbar = findViewById(R.id.toolbar);
        txt_title =toolbar.findViewById(R.id.txt_title);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because setSupportActionBar was just called. The up
        // arrow it enables is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        txt_title.setText(getResources().getString(R.string.create_website));

        // Used for every lookup and deletion of the record by its intent id.
        databaseManager = new DatabaseManager(this);

        // The sections must exist and have this activity as their listener before
        // CallforWebsitesection or a menu item adds one.
        ReteriveSections();
        // On recreation the fragment manager restores the shown section itself, so a section is
        // added only on a fresh start; the type comes from the saved state.
        if (BundleState == null) {
            CallforWebsitesection();
        } else {
            strTYpe = BundleState.getString("type");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving strTYpe lets onCreate restore the mode, and with it the menu state, after
        // recreation.
        outState.putString("type", strTYpe);
    }

    private void CallforWebsitesection() {
        // getExtras() is dereferenced directly, so the launching intent has to carry extras.
        // "create" shows the creation section and "edit" the modify section. Any other non-null
        // value, such as "details", shows the view section. If there is no type, strTYpe stays
        // null and no section is added.
        if (getIntent().getExtras().getString("type")!=null) {
            strTYpe = getIntent().getStringExtra("type");
            if (strTYpe != null) {
                // The menu is rebuilt from the new strTYpe before the section is swapped in.
                invalidateOptionsMenu();
                switch (strTYpe) {
                    case "create":
                        CreateWebsiteItem();
                        break;
                    case "edit":
                        AlterWebItem();
                        break;
                    default:
                        GetWebSiteItem();
                        break;
                }
            }
        }
    }

    private void ReteriveSections() {
        webCreationSection =new WebCreationSection();
        viewWebsiteSection =new ViewWebsiteSection();
        modifyWebsiteSection =new ModifyWebsiteSection();

        // Each section gets this activity as its listener, which lets a section switch to another
        // one through the WebOptionEvent calls.
        webCreationSection.setListener(this);
        viewWebsiteSection.setListener(this);
        modifyWebsiteSection.setListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Delete removes the record and closes the screen.
        if(item.getItemId()==R.id.action_delete) {
            deleteWebsite();
            return true;
        }
        if(item.getItemId()==R.id.action_edit) {
            // strTYpe is set before AlterWebItem so that the invalidateOptionsMenu call inside it
            // rebuilds the menu in "edit" mode: delete stays visible and edit is hidden.
            strTYpe="edit";
            AlterWebItem();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void deleteWebsite(){
        // The id comes from the intent and defaults to 0 if absent. The record is looked up by
        // that id and passed to discardWebsite, and then the screen closes.
        int id=getIntent().getIntExtra("id",0);
        databaseManager.discardWebsite(databaseManager.receiveAllWebByIDEntries(id));

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_edit, menu);
        MenuItem menu_edit = menu.findItem(R.id.action_edit);
        MenuItem menu_del = menu.findItem(R.id.action_delete);
        // Visibility by mode: "create" hides both actions, "edit" shows delete only, "details"
        // shows both, and any other value hides both. When strTYpe is null the items keep whatever
        // visibility the menu resource gives them.
        if (strTYpe!=null) {
            switch (strTYpe) {
                case "create":
                    menu_del.setVisible(false);
                    menu_edit.setVisible(false);
                    break;
                case "edit":
                    menu_del.setVisible(true);
                    menu_edit.setVisible(false);
                    break;
                case "details":
                    menu_del.setVisible(true);
                    menu_edit.setVisible(true);
                    break;
                default:
                    menu_del.setVisible(false);
                    menu_edit.setVisible(false);
            }
        }
        return true;
    }

    private void LoadBundle() {
        // The creation section receives the current mode as its "type" argument.
        Bundle bundle = new Bundle();
        bundle.putString("type", strTYpe);
        webCreationSection.setArguments(bundle);
    }
    @Override
    public void CreateWebsiteItem() {
        LoadBundle();
        txt_title.setText(getString(R.string.create_website));
        invalidateOptionsMenu();
        // replace swaps out whichever section is in frame_website. No back-stack entry is added.
        getFragmentManager().beginTransaction().replace(R.id.frame_website, webCreationSection).commit();
    }
    @Override
    public void AlterWebItem() {
        // ModifyWebBundle loads the record and sets the title to its name before the section is
        // shown.
        ModifyWebBundle();
        invalidateOptionsMenu();
        getFragmentManager().beginTransaction().replace(R.id.frame_website, modifyWebsiteSection).commit();
    }

    private void ModifyWebBundle(){
        // The id defaults to 0 when the intent has none. The record fetched for it supplies the
        // toolbar title.
        int id = getIntent().getIntExtra("id",0);
        Bundle bundle = new Bundle();
        bundle.putInt("id",id);
        modifyWebsiteSection.setArguments(bundle);
        WebsiteEntity websiteEntry = databaseManager.receiveAllWebByIDEntries(id);
        txt_title.setText(websiteEntry.getName());
    }

    private void ViewBundleWeb(){
        // Same as ModifyWebBundle, but the id argument goes to the view section.
        int id = getIntent().getIntExtra("id",0);
        Bundle bundle = new Bundle();
        bundle.putInt("id",id);
        viewWebsiteSection.setArguments(bundle);
        WebsiteEntity websiteEntry = databaseManager.receiveAllWebByIDEntries(id);
        txt_title.setText(websiteEntry.getName());
    }

    @Override
    public void GetWebSiteItem() {
       // Unlike the other two switches, this one does not call invalidateOptionsMenu itself. The
       // menu is rebuilt by CallforWebsitesection or onResume.
       ViewBundleWeb();
        getFragmentManager().beginTransaction().replace(R.id.frame_website, viewWebsiteSection).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the menu on every resume so its visibility matches strTYpe after returning from
        // another screen.
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the default back handling so the activity closes.
        finish();
    }
}
