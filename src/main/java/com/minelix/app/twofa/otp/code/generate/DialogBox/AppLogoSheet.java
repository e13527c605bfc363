/*
 * Shows a bottom sheet with a five-column grid of icons from the shared
 * PrimaryScreen.iconEntityList, lets the user narrow it with a search box, and hands the tapped
 * icon to a registered RecyclerItemClick before closing. Typing calls findWords, which pushes a
 * filtered list to the LogoListBinder. Clearing the text restores the full list and hides the
 * keyboard, whether the user clears it or the clear, close or pick action does. The listener must
 * be set through OnRecycleViewClick before the user can tap an icon.
 */
package com.minelix.app.twofa.otp.code.generate.DialogBox;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minelix.app.twofa.otp.code.generate.Activity.PrimaryScreen;
import com.minelix.app.twofa.otp.code.generate.EntityModel.IconEntity;
import com.minelix.app.twofa.otp.code.generate.R;
import com.minelix.app.twofa.otp.code.generate.ViewAdpBinder.LogoListBinder;
import com.minelix.app.twofa.otp.code.generate.ViewUtils.FontScaleContextWrapper;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppLogoSheet extends BottomSheetDialogFragment {
    /**
     * Receiver of the chosen icon; it is assigned only by OnRecycleViewClick and called directly
     * from the grid's click handler.
     */
    RecyclerItemClick recyclerOnClick;
    LogoListBinder logoListBinder;
    EditText edt_find;
    RecyclerView rvw_iconCell;
    Executor executor;
    ImageView ivw_remove,ivw_end;

    @Override
    public void onAttach(@NonNull Context context) {
        Context contextOverride = new FontScaleContextWrapper(context);
        super.onAttach(contextOverride);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, for CustomDialogTheme to apply to
        // it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogTheme);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pop_app_logo_sheet, container, false);
        executor = Executors.newSingleThreadExecutor();
        rvw_iconCell = view.findViewById(R.id.rvw_iconCell);
        edt_find = view.findViewById(R.id.edt_find);
        ivw_remove = view.findViewById(R.id.ivw_remove);
        ivw_end = view.findViewById(R.id.ivw_end);
        rvw_iconCell.setHasFixedSize(true);
        // Five icons per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        rvw_iconCell.setLayoutManager(gridLayoutManager);
        // The adapter starts with the full shared list; findWords and the empty-query branch later
        // swap its contents through AlterIconList.
        logoListBinder = new LogoListBinder(getActivity(), PrimaryScreen.iconEntityList);
        rvw_iconCell.setAdapter(logoListBinder);
        logoListBinder.ClickRecycleHandle(new LogoListBinder.RecyclerOnclick() {
            @Override
            public void ClickOnLogo(IconEntity iconEntity) {
                if (iconEntity != null) {
                    recyclerOnClick.onAppLogoClick(iconEntity);
                    // Clearing the query runs onTextChanged's empty branch, which restores the
                    // full list and hides the keyboard before the sheet is dismissed.
                    edt_find.setText("");
                    dismiss();
                }
            }
        });
        edt_find.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text filters the grid and shows the clear icon; an empty edit,
                // including each setText("") call in this class, takes the reset branch.
                if (s != null && !s.equals("") && s.length() > 0) {
                    findWords(s.toString());
                    ivw_remove.setVisibility(View.VISIBLE);
                } else {
                    // Empty query: hide the keyboard and show the full icon list again
                    ivw_remove.setVisibility(View.GONE);
                    edt_find.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edt_find.getWindowToken(), 0);
                    logoListBinder.AlterIconList(PrimaryScreen.iconEntityList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ivw_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text sends the reset through the watcher's empty branch rather
                // than resetting the list here.
                edt_find.setText("");
            }
        });
        ivw_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query is cleared first so the watcher hides the keyboard before dismiss
                // closes the sheet.
                edt_find.setText("");
                dismiss();
            }
        });
        return view;
    }

    /**
     * Keeps icons whose image name contains the query, ignoring case and preserving the shared
     * list's order; for example "ank" keeps "Bank" and "MyBank" but drops "Chat". With a null or
     * empty shared list the adapter is left unchanged. A query with no matches sends an empty
     * list, which leaves a blank grid.
     */
    public void findWords(String words) {
        List<IconEntity> filteredList = new ArrayList<>();
        if (PrimaryScreen.iconEntityList != null && !PrimaryScreen.iconEntityList.isEmpty()) {
            for (IconEntity item : PrimaryScreen.iconEntityList) {
                if (item.getImageName().toLowerCase().contains(words.toLowerCase())) {
                    filteredList.add(item);
                }
            }
            if (filteredList.isEmpty()) {
                logoListBinder.AlterIconList(filteredList);
            } else {
                logoListBinder.AlterIconList(filteredList);
            }
        }
    }

    /**
     * Callback contract for the host; onAppLogoClick only ever receives a non-null IconEntity
     * because the click handler skips nulls.
     */
    public interface RecyclerItemClick {
        void onAppLogoClick(IconEntity iconEntity);
    }

    /**
     * Must be called before a logo is tapped; a later call replaces the earlier listener.
     */
    public void OnRecycleViewClick(RecyclerItemClick onClick) {
        this.recyclerOnClick = onClick;
    }
}
