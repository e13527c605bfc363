/*
 * Edits an existing note. The id in the fragment arguments selects the row that DatabaseManager
 * loads, and its title and text fill two EditText fields. Tapping tvt_edit checks those fields,
 * writes the new values into that same NoteEntity and saves it with changeNoteEntry before going
 * back. getNoteData must run before any tap, because it sets both noteEntity and databaseManager.
 */
package com.minelix.app.twofa.otp.code.generate.SubScreen;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.minelix.app.twofa.otp.code.generate.Databse.DatabaseManager;
import com.minelix.app.twofa.otp.code.generate.EntityModel.NoteEntity;
import com.minelix.app.twofa.otp.code.generate.EventItem.NoteOptionEvent;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.EncryptionHelper;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;

public class ModifyNoteSection extends Fragment {
    EditText edt_NoteDess, edt_NoteTitle;
    NoteOptionEvent noteOptionEvent;
    TextView tvt_edit;
    NoteEntity noteEntity;
    int editNoteId;
    DatabaseManager databaseManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(new FontScaleContextWrapper(context));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.section_note_modify, container, false);
        edt_NoteTitle = view.findViewById(R.id.edt_NTtitle);
        edt_NoteDess = view.findViewById(R.id.edt_NoteDe);
        tvt_edit = view.findViewById(R.id.tvt_edit);
        // Loads the entity and creates databaseManager; the save handler below relies on both
        // being set here.
        noteEntity = getNoteData();
        edt_NoteDess.setText(noteEntity.getText());
        edt_NoteTitle.setText(noteEntity.getTitle());
        tvt_edit.setOnClickListener(v -> {
            try {
                EncryptionHelper encryptionHelper = new EncryptionHelper(getActivity());
                // The else-if chain flags only the first empty field, so with both fields empty
                // only the title shows an error; text made only of spaces counts as content.
                if (edt_NoteTitle.getText().toString().length() < 1)
                    edt_NoteTitle.setError(getString(R.string.title_error));
                else if (edt_NoteDess.getText().toString().length() < 1)
                    edt_NoteDess.setError(getString(R.string.desc_err));
                else {
                    // Updates the entity returned by receiveAllNoteByID instead of building a new
                    // one, and passes that same object to changeNoteEntry.
                    noteEntity.setText(getText());
                    noteEntity.setTitle(getTitle());
                    databaseManager.changeNoteEntry(noteEntity);
                    getActivity().onBackPressed();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return view;
    }


    private NoteEntity getNoteData() {
        // Requires an arguments Bundle; if it lacks the id key, getInt yields 0 and that id is
        // looked up.
        Bundle bundle = getArguments();
        editNoteId = bundle.getInt("id");
        databaseManager = new DatabaseManager(getActivity());
        return databaseManager.receiveAllNoteByID(editNoteId);
    }

    public String getTitle() {
        return edt_NoteTitle.getText().toString();
    }

    public String getText() {
        return edt_NoteDess.getText().toString();
    }

    public void setListener(NoteOptionEvent noteOptionEvent) {
        this.noteOptionEvent = noteOptionEvent;
    }


}
