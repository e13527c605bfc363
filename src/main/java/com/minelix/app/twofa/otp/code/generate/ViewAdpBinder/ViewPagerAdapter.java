/*
 * Supplies the pages of a tabbed pager: position 0 is the website section, position 1 is the notes
 * list, and any other position falls back to the website section. Page titles come from the given
 * array and the page count from the given tab count.
 */
package com.minelix.app.twofa.otp.code.generate.ViewAdpBinder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.minelix.app.twofa.otp.code.generate.SubScreen.NotesListSection;
import com.minelix.app.twofa.otp.code.generate.SubScreen.WebsiteSection;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    CharSequence title[];
    int tabCount;
    /**
     * mTabCount is the tab count. title needs at least that many entries, because getPageTitle indexes
     * it directly.
     */
    public ViewPagerAdapter(FragmentManager fm, CharSequence mTitle[], int mTabCount) {
        super(fm);
        this.title=mTitle;
        this.tabCount=mTabCount;

    }


    @Override
    public Fragment getItem(int position) {

        // A new fragment is built on each call, and the pager calls this only when it needs to
        // create a page.
        switch (position) {

            case 0:
                return new WebsiteSection().ReteriveWebsite();

            case 1:
                return new NotesListSection().init();


            default:
                return new WebsiteSection().ReteriveWebsite();

        }

    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return  title[position];
    }

    @Override
    public int getCount() {
        // The count is the number passed in, not the length of the title array.
        return tabCount;
    }


}
