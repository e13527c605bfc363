/*
 * Supplies three intro pages to a pager. Position 0 gives FirstSection, 1 gives SecondSection, and
 * any other position gives a newly built ThirdSection.
 */
package com.minelix.app.twofa.otp.code.generate.ViewAdpBinder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.minelix.app.twofa.otp.code.generate.SubScreen.FirstSection;
import com.minelix.app.twofa.otp.code.generate.SubScreen.SecondSection;
import com.minelix.app.twofa.otp.code.generate.SubScreen.ThirdSection;

public class IntroductionBinder extends FragmentStatePagerAdapter {


    public IntroductionBinder(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        if(position==0)
            return FirstSection.newInstance();
        else if(position==1)
            return SecondSection.newInstance();
        else {
            // The state pager adapter may destroy off-screen pages and call getItem again, so a
            // fresh fragment is returned each time.
            return new ThirdSection();
        }
    }

    @Override
    public int getCount() {
        // With a fixed count of 3, getItem only receives 0, 1 or 2.
        return 3;
    }
}
