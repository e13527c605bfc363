/*
 * Supplies a fragment whose whole view is the section_one layout; newInstance takes no arguments
 * and sets no state.
 */
package com.minelix.app.twofa.otp.code.generate.SubScreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.minelix.app.twofa.otp.code.generate.R;

public class FirstSection extends Fragment {

    public static FirstSection newInstance() {
        return new FirstSection();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager instead of adding it to
        // container here.
        return inflater.inflate(R.layout.section_one, container, false);
    }
}
