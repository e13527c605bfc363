/*
 * Shows the title and text of one note, loaded from DatabaseManager by the integer "id" argument.
 * It uses the platform android.app.Fragment rather than the AndroidX one. The caller must set an
 * arguments bundle holding "id" before the view is created. setListener only stores a
 * NoteOptionEvent for later use.
 */
package com.minelix.app.twofa.otp.code.generate.SubScreen;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minelix.app.twofa.otp.code.generate.Databse.DatabaseManager;
import com.minelix.app.twofa.otp.code.generate.EntityModel.NoteEntity;
import com.minelix.app.twofa.otp.code.generate.EventItem.NoteOptionEvent;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;

public class ViewNoteSection extends Fragment {

    DatabaseManager manager;
    NoteOptionEvent optionEvent;
    int intNotesId;
    NoteEntity noteEntity;

    TextView tvt_NoteTitle, tct_NotesDes;

    @Override
    public void onAttach(Context base) {
        super.onAttach(new FontScaleContextWrapper(base));
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.section_note_views, container, false);
        tvt_NoteTitle = view.findViewById(R.id.tvt_NoteTitle);
        tct_NotesDes = view.findViewById(R.id.tct_NotesDes);

        // The lookup runs inside onCreateView, so the note is read again each time the view is
        // recreated.
        noteEntity = getNoteData();
        tvt_NoteTitle.setText(noteEntity.getTitle());
        tct_NotesDes.setText(noteEntity.getText());

        return view;
    }

    /**
     * Reads "id" from the arguments and fetches the matching note through a new DatabaseManager.
     * getInt returns 0 when the key is absent.
     */
    private NoteEntity getNoteData() {
        Bundle bundle = getArguments();
        intNotesId = bundle.getInt("id");
        manager = new DatabaseManager(getActivity());
        return manager.receiveAllNoteByID(intNotesId);
    }

    /**
     * Stores the callback in optionEvent. Nothing else in this class reads it.
     */
    public void setListener(NoteOptionEvent optionEvent) {
        this.optionEvent = optionEvent;
    }
}
