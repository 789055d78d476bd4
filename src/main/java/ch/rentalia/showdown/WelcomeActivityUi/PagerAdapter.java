/*
 * Supplies three welcome-screen fragments to a view pager, one per position, each built from the
 * Page whose ordinal equals that position.
 */
package ch.rentalia.showdown.WelcomeActivityUi;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class PagerAdapter extends FragmentPagerAdapter {

    public PagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return WelcomeScreenFragment.newInstance(WelcomeScreenFragment.Page.fromInt(position));
    }

    @Override
    public int getCount() {
        return 3;
    }
}
