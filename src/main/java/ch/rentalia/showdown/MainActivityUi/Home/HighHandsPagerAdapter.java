package ch.rentalia.showdown.MainActivityUi.Home;

import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ch.rentalia.showdown.RequestMaker;

/**
 * Creates one HighHandFragment per HomeData entry, with the entry's game as the page title.
 */
public class HighHandsPagerAdapter extends FragmentPagerAdapter  {

    private static final String LOG_TAG = "HighHandsPagerAdapter";

    private RequestMaker.HomeData[] mHomeData;

    /**
     * data must not be null, because getCount reads its length.
     */
    public HighHandsPagerAdapter(FragmentManager fm, RequestMaker.HomeData[] data) {
        super(fm);
        mHomeData = data;
    }

    public void setHomeData(RequestMaker.HomeData[] data) {
        mHomeData = data;
        // Updates the count and titles. FragmentPagerAdapter reuses fragments it already created
        // for a position, so those pages may keep their old data.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(LOG_TAG, "Item returned");
        return HighHandFragment.newInstance(mHomeData[position]);
    }

    @Override
    public int getCount() {
        return mHomeData.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mHomeData[position].getGame();
    }
}
