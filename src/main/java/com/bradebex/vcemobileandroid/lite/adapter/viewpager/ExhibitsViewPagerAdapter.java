/*
 * Supplies a ViewPager with one ExhibitFragment per exhibit, each given the same question offset.
 */
package com.bradebex.vcemobileandroid.lite.adapter.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bradebex.vcemobileandroid.examparser.Exhibit;
import com.bradebex.vcemobileandroid.lite.fragment.ExhibitFragment;

import java.util.List;

public class ExhibitsViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Exhibit> exhibits;
    /**
     * Passed unchanged to every page's fragment.
     */
    private final int questionOffset;

    public ExhibitsViewPagerAdapter(FragmentManager fm, List<Exhibit> exhibits, int questionOffset) {
        super(fm);

        this.exhibits = exhibits;
        this.questionOffset = questionOffset;
    }

    @Override
    public int getCount() {
        return exhibits.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls this when a page is needed, so a fresh fragment is built
        // here each time rather than kept.
        return ExhibitFragment.newInstance(exhibits.get(position), questionOffset);
    }
}
