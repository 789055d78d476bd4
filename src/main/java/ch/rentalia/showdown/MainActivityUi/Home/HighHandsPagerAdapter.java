package ch.rentalia.showdown.MainActivityUi.Home;

import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ch.rentalia.showdown.RequestMaker;

/**
 * Creates one HighHandFragment per HomeData entry, with the entry's game as the page title.
 */
public class HighHandsPagerAdapter extends FragmentStatePagerAdapter  {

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
        // Updates the count and titles, and rebuilds the pages (see getItemPosition) so they show
        // the new data.
        notifyDataSetChanged();
    }

    // Every page counts as changed, so notifyDataSetChanged builds it anew from the new data.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    // No page states are kept: a new view of the home tab builds its pages anew, as the pages
    // of the old view are gone.
    @Override
    public Parcelable saveState() {
        return null;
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
