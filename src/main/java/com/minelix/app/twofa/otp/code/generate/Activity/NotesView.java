/*
 * Hosts one note in a create, edit or view mode chosen by the intent's "type" extra. The mode is
 * kept in str_TYPe, which decides which section fragment fills the frame and which toolbar menu
 * items are visible. The three sections are built on each creation with this activity as their
 * listener, so they can call back into CreateNoteItem, AlterNoteItem or NoteViewItem to switch
 * sections. Each switch refreshes the menu. Delete removes the note whose id came in the intent
 * and closes the screen.
 */
package com.minelix.app.twofa.otp.code.generate.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.minelix.app.twofa.otp.code.generate.AdsLoad.ConstantAds;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.Databse.DatabaseManager;
import com.minelix.app.twofa.otp.code.generate.EventItem.NoteOptionEvent;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.SubScreen.ModifyNoteSection;
import com.minelix.app.twofa.otp.code.generate.SubScreen.NoteCreationSection;
import com.minelix.app.twofa.otp.code.generate.SubScreen.ViewNoteSection;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;

public class NotesView extends AppCompatActivity implements NoteOptionEvent {

    NoteCreationSection noteCreationSection;
    ModifyNoteSection modifyNoteSection;

    ViewNoteSection viewNoteSection;

    TextView tvw_Hreader;
    /**
     * Current mode: "create" and "edit" pick their own sections, and any other value shows the
     * view section; the menu also handles "details".
     */
    String str_TYPe;
    Toolbar toolbar;

    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(new FontScaleContextWrapper(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        ConstantAds.setScreenLan(this);
        ConstantAds.setTheme();
        super.onCreate(savedInstanceState);
        ConstantAds.setSSFlag(this);
        ConstantAds.setLTR_RTL(this);
        setContentView(R.layout.view_note);
        MainApplication.getInstance().LogFirebaseEvent("16", this.getClass().getSimpleName());

        // Keeps the soft keyboard closed when the screen opens, even if a section holds an input
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        toolbar = findViewById(R.id.toolbar);
        // Sections and toolbar are set up on every creation. After a recreation the fragment
        // manager restores the shown section itself, and str_TYPe comes from the saved state.
        // Sections must exist before the branches below or a menu item pass them arguments.
        CreateSubSection();
        setToolHeaderTxx();
        if (savedInstanceState == null) {
            // Without a "type" extra no section is committed and the menu falls through to its
            // default case with both items hidden.
            if (getIntent().getExtras().getString("type") != null) {
                str_TYPe = getIntent().getStringExtra("type");
                // The menu is refreshed only after str_TYPe is set, so onCreateOptionsMenu sees
                // the new mode.
                invalidateOptionsMenu();
                if (str_TYPe.equals("create")) {
                    this.CreateNoteItem();
                } else {
                    if (str_TYPe.equals("edit")) {
                        this.AlterNoteItem();
                    } else {
                        this.NoteViewItem();
                    }
                }
            }
        } else {
            str_TYPe = savedInstanceState.getString("type");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", str_TYPe);
    }


    @Override
    public void AlterNoteItem() {
        Bundle bundle = new Bundle();
        // The note id is always read from the launching intent, with 0 when the extra is missing;
        // the section receives it through its arguments.
        int noteId = getIntent().getIntExtra(
                "id", 0);
        bundle.putInt("id", noteId);

        modifyNoteSection.setArguments(bundle);

        invalidateOptionsMenu();

        // commitAllowingStateLoss does not throw if the swap happens after the state has been
        // saved, though such a swap may be lost if the activity is then restored.
        getFragmentManager().beginTransaction().replace(R.id.create_edit_frame, modifyNoteSection).commitAllowingStateLoss();
    }

    @Override
    public void NoteViewItem() {
        Bundle bundle = new Bundle();
        int noteId = getIntent().getIntExtra(
                "id", 0);
        bundle.putInt("id", noteId);

        viewNoteSection.setArguments(bundle);

        invalidateOptionsMenu();

        getFragmentManager().beginTransaction().replace(R.id.create_edit_frame, viewNoteSection).commitAllowingStateLoss();
    }

    @Override
    public void CreateNoteItem() {
        Bundle bundle = new Bundle();
        // The create section receives the mode instead of an id, since no note exists yet.
        bundle.putString("type", str_TYPe);

        noteCreationSection.setArguments(bundle);

        // Only the create path sets the title; edit and view keep the title that setToolHeaderTxx
        // set.
        tvw_Hreader.setText(getString(R.string.create_note));
        invalidateOptionsMenu();

        getFragmentManager().beginTransaction().replace(R.id.create_edit_frame, noteCreationSection).commitAllowingStateLoss();

    }

    /**
     * Each section gets this activity as its listener, which is how they reach CreateNoteItem,
     * AlterNoteItem and NoteViewItem.
     */
    private void CreateSubSection() {
        this.noteCreationSection = new NoteCreationSection();
        this.noteCreationSection.setListener(this);
        this.modifyNoteSection = new ModifyNoteSection();
        this.modifyNoteSection.setListener(this);

        this.viewNoteSection = new ViewNoteSection();
        this.viewNoteSection.setListener(this);
    }

    private void setToolHeaderTxx() {
        tvw_Hreader = toolbar.findViewById(R.id.txt_title);
        tvw_Hreader.setText(getString(R.string.create_note));
        // Making the toolbar the action bar is what routes the home arrow and menu taps to
        // onOptionsItemSelected.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Looks up the note by the intent id, removes it through DatabaseManager, and closes the
     * screen without switching sections.
     */
    private void deleteNoteItem() {
        int id = getIntent().getIntExtra(
                "id", 0);
        DatabaseManager db = new DatabaseManager(getApplicationContext());
        db.discardNote(db.receiveAllNoteByID(id));

        this.finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_delete) {
            this.deleteNoteItem();
            return true;
        } else if (item.getItemId() == R.id.action_edit) {
            // Setting the mode before switching makes the menu refresh inside AlterNoteItem hide
            // Edit and leave only Delete visible.
            this.str_TYPe = "edit";
            this.AlterNoteItem();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.create_edit, menu);

        MenuItem itemEdit = menu.findItem(R.id.action_edit);
        MenuItem itemDelete = menu.findItem(R.id.action_delete);

        // An unset type (e.g. after the activity is recreated) falls back to the default case
        switch (str_TYPe == null ? "" : str_TYPe) {
            case "edit":
                itemDelete.setVisible(true);
                itemEdit.setVisible(false);
                break;
            case "create":
                itemDelete.setVisible(false);
                itemEdit.setVisible(false);
                break;
            case "details":
                itemDelete.setVisible(true);
                itemEdit.setVisible(true);
                break;
            default:
                itemDelete.setVisible(false);
                itemEdit.setVisible(false);
                break;

        }

        return true;

    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the menu each time the screen returns to the foreground so item visibility
        // matches the current mode.
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }
}
