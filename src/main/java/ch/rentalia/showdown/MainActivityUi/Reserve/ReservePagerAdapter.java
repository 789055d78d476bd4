/*
 * Supplies one ReserveGameFragment page for each game in the shared ReseveViewModel. A page gets
 * only its position as an argument and reads its own model from the ViewModel, and tab titles come
 * from each game's current name.
 */
package ch.rentalia.showdown.MainActivityUi.Reserve;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ch.rentalia.showdown.MainActivityViewModels.ReseveViewModel;

public class ReservePagerAdapter extends FragmentPagerAdapter {

    private ReseveViewModel mModel;
    /**
     * Argument key for the index into ReseveViewModel.games that a page shows.
     */
    public static String ARG_GAME_MODEL = "arg_game_model";
    public static String ARG_GAME_ID = "arg_game_id";

    public ReservePagerAdapter(FragmentManager fm, ReseveViewModel model){
        super(fm);
        mModel = model;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = ReserveGameFragment.newInstance();
        Bundle bundle = new Bundle();
        // Only the position travels in the bundle; the page fetches games[position] itself, so the
        // model is not copied into arguments.
        bundle.putInt(ARG_GAME_MODEL, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return mModel.games.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Reads the current value, so the title is null until the game name has loaded.
        return mModel.games[position].getGameName().getValue();
    }
}
