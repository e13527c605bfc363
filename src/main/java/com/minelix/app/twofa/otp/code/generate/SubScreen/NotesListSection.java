/*
 * Shows the saved notes in a vertical list, with an empty-state panel when there are none and a
 * floating button that opens NotesView in "create" mode. onCreateView only inflates and wires the
 * views. The list itself is loaded by fetchAllNotesList, which runs from onResume, so coming back
 * from NotesView reloads it. Each load also writes a boolean "Login" preference that is true only
 * when at least one note exists.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.app.twofa.otp.code.generate.Activity.NotesView;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.MainApplication;
import com.minelix.app.twofa.otp.code.generate.AdsLoad.SpHelperUtil;
import com.minelix.app.twofa.otp.code.generate.Databse.DatabaseManager;
import com.minelix.app.twofa.otp.code.generate.EntityModel.NoteEntity;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewAdpBinder.NoteListBinder;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class NotesListSection extends Fragment {
    RelativeLayout relw_NoNotes;
    FloatingActionButton relw_CreateNote;
    RecyclerView recyclerViewNotes;
    DatabaseManager databaseClass;
    NoteListBinder listBinder;
    /**
     * Starts as an empty list so the clear() in the first fetchAllNotesList call has something to
     * act on. Each load then replaces it with the list returned by the database.
     */
    List<NoteEntity> noteEntityList = new ArrayList<>();
    SpHelperUtil helperUtil;

    /**
     * Builds and returns a separate new instance with an empty argument bundle; the instance it is
     * called on is left unchanged.
     */
    public NotesListSection init() {
        NotesListSection fragment = new NotesListSection();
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

        View view = inflater.inflate(R.layout.section_note_list, container, false);
        // helperUtil is created here and used later by fetchAllNotesList; onResume runs after
        // onCreateView, so it is set by then.
        helperUtil=new SpHelperUtil(getContext());
        relw_CreateNote = view.findViewById(R.id.relw_CreateNote);
        relw_NoNotes = view.findViewById(R.id.relw_NoNotes);
        recyclerViewNotes = view.findViewById(R.id.recyclerViewNotes);
        recyclerViewNotes.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Declares that the RecyclerView's own size does not depend on the adapter's contents,
        // which lets it skip a layout pass when items change.
        recyclerViewNotes.setHasFixedSize(true);

        relw_CreateNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the click with the class's simple name as the screen and that name plus a
                // fixed suffix as the event detail.
                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", NotesListSection.this.getClass().getSimpleName(), NotesListSection.this.getClass().getSimpleName() + "btn_createnoteclick");
                Intent intent = new Intent(getActivity(), NotesView.class);
                intent.putExtra("type", "create");
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Builds a fresh DatabaseManager and a new adapter on every call instead of updating the
     * existing adapter.
     */
    private void fetchAllNotesList() {
        noteEntityList.clear();
        databaseClass = new DatabaseManager(getActivity());
        noteEntityList = databaseClass.receiveAllNoteEntries();
        // With 0 notes, "Login" is saved as false and the empty panel is shown. With 3 notes, it
        // is saved as true and the panel is hidden. The list is attached either way.
        if (noteEntityList.size() == 0) {
            helperUtil.savedBooleanSharedPreferences("Login",false);
            relw_NoNotes.setVisibility(View.VISIBLE);
        } else {
            helperUtil.savedBooleanSharedPreferences("Login",true);
            relw_NoNotes.setVisibility(View.GONE);
        }
        // The adapter receives the DatabaseManager along with the list.
        listBinder = new NoteListBinder(getActivity(), noteEntityList, databaseClass);
        recyclerViewNotes.setAdapter(listBinder);
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchAllNotesList();
    }

}
