/*
 * Static screen that only inflates the section_two layout and has no state or listeners.
 */
package com.minelix.app.twofa.otp.code.generate.SubScreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.minelix.app.twofa.otp.code.generate.R;

public class SecondSection extends Fragment {

    /**
     * Factory that returns a new instance with no arguments set.
     */
    public static SecondSection newInstance() {
        return new SecondSection();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        return inflater.inflate(R.layout.section_two, container, false);
    }
}
