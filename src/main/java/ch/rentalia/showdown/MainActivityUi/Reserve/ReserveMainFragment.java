/*
 * Hosts the reserve screen: a tab bar and a ViewPager with one ReserveGameFragment page for each
 * game model in the activity-wide ReseveViewModel. onCreate registers this fragment as the
 * communication target of each game model and asks RequestMaker for table data with one listener
 * per game. Later callbacks through the CommunicationWithSubFragments methods show the screen once
 * data arrives, refresh the pager, and switch which games may be reserved after a reservation is
 * made or cancelled. The firstTime flag, kept in the ViewModel so it outlives the fragment, hides
 * the content until the first update.
 */
package ch.rentalia.showdown.MainActivityUi.Reserve;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import ch.rentalia.showdown.CommunicationWithSubFragments;
import ch.rentalia.showdown.MainActivity;
import ch.rentalia.showdown.MainActivityViewModels.ReserveGameModel;
import ch.rentalia.showdown.MainActivityViewModels.ReseveViewModel;
import ch.rentalia.showdown.R;
import ch.rentalia.showdown.RequestMaker;

import com.google.android.material.tabs.TabLayout;

public class ReserveMainFragment extends Fragment implements MainActivity.NamedFragment,
        CommunicationWithSubFragments {

    // views and adapter
    private LinearLayout mRootLayout;
    private ViewPager mPager;
    private ReservePagerAdapter mPagerAdapter;

    public ReserveMainFragment(){
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReserveGameModel[] models=ViewModelProviders.of(getActivity()).get(ReseveViewModel.class).games;
        for(ReserveGameModel model: models){
            // Runs before any data request, so each model can call back into this fragment when
            // its answer arrives.
            model.setCommunication(this);
        }
        this.getData();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // load the layout (equivalent to setContentView())
        return inflater.inflate(R.layout.activity_main_fragment_reserve_main, container,
                false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ReseveViewModel  model = ViewModelProviders.of(getActivity()).get(ReseveViewModel.class);
        TabLayout layout = view.findViewById(R.id.activity_main_fragment_reserve_tabs);
        this.mPager = view.findViewById(R.id.activity_main_fragment_reserve_pager);
        this.mPagerAdapter = new ReservePagerAdapter(this.getChildFragmentManager(), model);
        this.mPager.setAdapter(this.mPagerAdapter);
        this.mRootLayout = view.findViewById(R.id.activity_main_fragment_reserve_main_root);
        layout.setupWithViewPager(this.mPager);
        // Until the first notifyUpdate the root stays hidden, so pages with no data are not shown;
        // after that, a recreated view is visible at once.
        if(model.firstTime) {
            this.mRootLayout.setVisibility(View.INVISIBLE);  // set the root layout to invisible to not show anything
        }else{
            this.mRootLayout.setVisibility(View.VISIBLE);
        }
    }

    //region get fragment name
    @Override
    public String getFragmentName() {
        return getResources().getString(R.string.activity_main_fragment_reseve_name);
    }
    //endregion

    // create instance of the class
    public static ReserveMainFragment newInstance(){
        return new ReserveMainFragment();
    }


    @Override
    public void getData() {
        ReseveViewModel model = ViewModelProviders.of(getActivity()).get(ReseveViewModel.class);
        // Listeners go in the same order as the games, so listener i feeds games[i].
        RequestMaker.OnTableDataRecived[] listeners = new RequestMaker.OnTableDataRecived[model.games.length];
        for(int i = 0; i < model.games.length; i++){
            listeners[i] = model.games[i].onTableDataRecived;
        }
        RequestMaker.getInstance().getTableData(listeners);
    }

    @Override
    public void notifyUpdate() {
        // Callbacks can come after the fragment has left its activity; they are dropped then.
        if(getActivity() == null){
            return;
        }
        ViewModelProviders.of(getActivity()).get(ReseveViewModel.class).firstTime = false;
        // Refreshes the pager, so page titles are read again from the game names that have now
        // loaded.
        this.mPagerAdapter.notifyDataSetChanged();
        this.mRootLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void successfulReserveForGame(int gameId) {
        // As in notifyUpdate: after a detach there is no activity; the next getData brings the
        // state.
        if(getActivity() == null){
            return;
        }
        ReseveViewModel model = ViewModelProviders.of(getActivity()).get(ReseveViewModel.class);
        // Example with three games where idForGameName gives 1: games[1] gets true and games[0]
        // and games[2] get false, so only the reserved game stays open.
        int index = ReseveViewModel.idForGameName(gameId);
        for(int i = 0; i < model.games.length; i ++){
            if(i == index){
                model.games[i].setCanReserve(true);
            }else{
                model.games[i].setCanReserve(false);
            }
        }
    }

    @Override
    public void successfulCancelReservation() {
        // As in notifyUpdate: after a detach there is no activity; the next getData brings the
        // state.
        if(getActivity() == null){
            return;
        }
        ReserveGameModel[] models = ViewModelProviders.of(getActivity()).get(ReseveViewModel.class).games;
        for(ReserveGameModel model: models){
            // With no reservation left, every game may be reserved again.
            model.setCanReserve(true);
        }
    }
}
