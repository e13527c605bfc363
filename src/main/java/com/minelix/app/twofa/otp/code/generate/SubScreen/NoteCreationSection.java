/*
 * Creates a new note. Tapping tvt_notes_create checks that the title and then the description are
 * non-empty, stores them as a fresh NoteEntity through createNotesEntry and then leaves the
 * screen.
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
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;

public class NoteCreationSection extends Fragment {
    EditText edt_NoteDe, edt_NTtitle;
    NoteOptionEvent noteOptionEvent;
    TextView tvt_notes_create;

    @Override
    public void onAttach(Context context) {
        super.onAttach(new FontScaleContextWrapper(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.section_note_creation, container, false);
        edt_NoteDe = view.findViewById(R.id.edt_NoteDe);
        edt_NTtitle = view.findViewById(R.id.edt_NTtitle);
        tvt_notes_create = view.findViewById(R.id.tvt_notes_create);
        tvt_notes_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The else-if chain shows at most one error per tap, the title's first; text made
                // only of spaces still passes.
                if (edt_NTtitle.getText().toString().length() < 1) {
                    edt_NTtitle.setError(getString(R.string.title_error));
                } else if (edt_NoteDe.getText().toString().length() < 1) {
                    edt_NoteDe.setError(getString(R.string.desc_err));
                } else {
                    String title = edt_NTtitle.getText().toString();
                    String text = edt_NoteDe.getText().toString();
                    // InsertNoteEntry runs before onBackPressed, and nothing here catches its
                    // exceptions, unlike the edit screens.
                    InsertNoteEntry(title, text);
                    getActivity().onBackPressed();
                }
            }
        });
        return view;
    }

    public void InsertNoteEntry(String title, String text) {
        // Only text and title are set on the new entity, and a new DatabaseManager is built for
        // each insert.
        NoteEntity noteEntity = new NoteEntity();
        noteEntity.setText(text);
        noteEntity.setTitle(title);
        new DatabaseManager(getActivity()).createNotesEntry(noteEntity);
    }

    public void setListener(NoteOptionEvent noteOptionEvent) {
        this.noteOptionEvent = noteOptionEvent;
    }
}
