/*
 * Static screen that inflates the section_three layout and has no state, arguments or listeners.
 */
package com.minelix.app.twofa.otp.code.generate.SubScreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.minelix.app.twofa.otp.code.generate.R;

public class ThirdSection extends Fragment {

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public ThirdSection() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.section_three, container, false);
    }
}
