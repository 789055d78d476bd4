/*
 * Runs the home tab: a win-chips progress card, a tabbed pager of high hands, and a countdown
 * shown in place of the high hands until they are due. All displayed data comes from the
 * activity-scoped HomeViewModel through observers bound to the view lifecycle. This fragment only
 * requests fresh home data, once in onStart and then every two minutes from a timer that runs
 * between onResume and onPause. The countdown is a CountDownTimer rebuilt on each timer update and
 * cancelled in onDestroyView.
 */
package ch.rentalia.showdown.MainActivityUi.Home;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import ch.rentalia.showdown.MainActivity;
import ch.rentalia.showdown.MainActivityViewModels.HomeViewModel;
import ch.rentalia.showdown.Providers.UserProvider;
import ch.rentalia.showdown.R;
import ch.rentalia.showdown.RequestMaker;

import com.google.android.material.tabs.TabLayout;

import java.util.Timer;
import java.util.TimerTask;

public class HomeMainFragment extends Fragment implements MainActivity.NamedFragment {

    private static final String LOG_TAG = "fragment_home";

    /**
     * Only one countdown runs at a time, because setupTimer cancels the old one before starting
     * another.
     */
    private CountDownTimer mTimer = null;
    /**
     * Background refresh timer; null while the fragment is paused.
     */
    private Timer mRefreshTimer = null;
    /**
     * Kept in fields because setupTimer and the countdown's ticks reach them outside onCreateView.
     */
    private TextView mCounterView = null, mCounterTitle = null, mHighHandDescription = null;
    private ConstraintLayout mHighHandContainer = null, mCounterContainer = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_main_fragment_home_main, container, false);
        // Scoped to the activity, so its data outlives this view and is shared with onStart and
        // the refresh task.
        final HomeViewModel viewModel = ViewModelProviders.of(getActivity()).get(HomeViewModel.class);
        CardView chipCard = v.findViewById(R.id.activity_main_fragment_home_main_win_chips_card);
        TextView winChipsPercentage = v.findViewById(R.id.activity_main_fragment_home_main_win_chips_percentage);
        ProgressBar winChipsProgress = v.findViewById(R.id.activity_main_fragment_home_main_win_chips_progress_bar);
        ImageView winChip = v.findViewById(R.id.activity_main_fragment_home_main_win_chips_chip);
        ProgressBar highHandProgress = v.findViewById(R.id.activity_main_fragment_home_main_high_hand_progress_bar);
        final ViewPager highHandPager = v.findViewById(R.id.activity_main_fragment_home_main_high_hands);
        TabLayout highHandTabLayout = v.findViewById(R.id.activity_main_fragment_home_main_high_hand_tabs);
        // Tab titles come from the adapter's page titles, which are the game name of each entry.
        highHandTabLayout.setupWithViewPager(highHandPager);

        viewModel.getUserData().observe(getViewLifecycleOwner(), new Observer<UserProvider.User>() {
            @Override
            public void onChanged(UserProvider.User user) {
                if (user == null) return;
                // The same progress goes to the text, with a percent sign, and to the bar. Only
                // exactly 100 switches the chip to its active image, the same test the card's
                // click uses.
                winChipsPercentage.setText(Integer.toString(viewModel.getUserData().getValue().getProgress()) + "%");
                winChipsProgress.setProgress(viewModel.getUserData().getValue().getProgress());
                if (viewModel.getUserData().getValue().getProgress() == 100) {
                    winChip.setImageResource(R.drawable.chip_active);
                } else {
                    winChip.setImageResource(R.drawable.chip_inactive);
                }
            }
        });

        viewModel.getHomeData().observe(getViewLifecycleOwner(), new Observer<RequestMaker.HomeData[]>() {
            @Override
            public void onChanged(RequestMaker.HomeData[] homeData) {
                // The first home data creates the adapter with the child fragment manager. Later
                // data goes to setHomeData, which rebuilds every page.
                if (highHandPager.getAdapter() == null) {
                    highHandPager.setAdapter(new HighHandsPagerAdapter(getChildFragmentManager(), homeData));
                } else {
                    ((HighHandsPagerAdapter)highHandPager.getAdapter()).setHomeData(homeData);
                }
            }
        });

        viewModel.getHighHandProcentage().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer procentage) {
                highHandProgress.setProgress(procentage);
            }
        });

        chipCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until user data exists and progress is exactly 100.
                if (viewModel.getUserData().getValue() != null && viewModel.getUserData().getValue().getProgress() == 100) {
                    // The second argument is the current plaquette count plus one; the progress is
                    // reset right after the dialog is requested.
                    WinChipsDialog.newInstance(1, viewModel.getUserData().getValue().getPlaquettes() + 1)
                            .show(getFragmentManager(), null);
                    UserProvider.getInstance().resetProgress();
                }
            }
        });

        mCounterView = v.findViewById(R.id.activity_main_fragment_home_main_high_hand_counter_text);
        mCounterTitle = v.findViewById(R.id.activity_main_fragment_home_main_high_hand_counter_title);
        mCounterContainer = v.findViewById(R.id.activity_main_fragment_home_main_high_hand_counter_container);
        mHighHandContainer = v.findViewById(R.id.activity_main_fragment_home_main_high_hand_container);

        viewModel.getTimerData().observe(getViewLifecycleOwner(), new Observer<HomeViewModel.TimerData>() {
            @Override
            public void onChanged(HomeViewModel.TimerData data) {
                setupTimer(data);
            }
        });

        return v;
    }

    /**
     * Shows either the high hands or a countdown until they are shown.
     *
     * @param data the timer state to display
     */
    private void setupTimer(HomeViewModel.TimerData data) {

        // Example: isToShow false with 3,725,000 ms left hides the high hands, shows the counter
        // and counts down from 01:02:05.
        if (!data.isToShow()) {
            if (mHighHandContainer != null && mCounterContainer != null) {
                mHighHandContainer.setVisibility(View.GONE);
                mCounterContainer.setVisibility(View.VISIBLE);
            }

            // Cancel the running countdown so that two timers never write to the counter at once.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }

            mTimer = new CountDownTimer(data.getTimeLeft(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Hours are not wrapped, so 100 hours left shows as 100:00:00; %02d only pads
                    // to two digits.
                    long seconds = millisUntilFinished / 1000 % 60;
                    long minutes = millisUntilFinished / (1000 * 60) % 60;
                    long hours = millisUntilFinished / (1000 * 60 * 60);

                    if (mCounterView != null) {
                        mCounterView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
                    }
                }

                // Nothing happens at zero; the counter keeps its last text until new TimerData
                // arrives.
                @Override
                public void onFinish() {

                }
            }.start();
        } else {
            if (mHighHandContainer != null && mCounterContainer != null) {
                mHighHandContainer.setVisibility(View.VISIBLE);
                mCounterContainer.setVisibility(View.GONE);
            }
        }
    }

    private void setupRefreshTimer() {
        // Drop any earlier timer so that only one refresh schedule exists.
        if (mRefreshTimer != null) {
            mRefreshTimer.purge();
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
        mRefreshTimer = new Timer();
        // First run after two minutes and then every two minutes (1000 * 60 * 2 = 120,000 ms).
        // onStart has already fetched once, so there is no run at zero.
        mRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the main thread, and passes the view model's
                // onHomeDataRecived as the result callback.
                HomeViewModel viewModel = ViewModelProviders.of(getActivity()).get(HomeViewModel.class);
                RequestMaker.getInstance().getHomeData(viewModel.onHomeDataRecived);
            }
        }, 1000 * 60 * 2, 1000 * 60 * 2);
    }

    @Override
    public void onStart() {
        super.onStart();

        HomeViewModel viewModel = ViewModelProviders.of(getActivity()).get(HomeViewModel.class);
        // Fetches at each start, before onResume starts the two-minute timer.
        RequestMaker.getInstance().getHomeData(viewModel.onHomeDataRecived);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupRefreshTimer();
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(LOG_TAG, "Timer paused");
        // The refresh timer stops while paused and onResume restarts it. The countdown keeps
        // running until the view is destroyed.
        if (mRefreshTimer != null) {
            mRefreshTimer.purge();
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown writes to this view's counter, so it stops together with the view.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public static HomeMainFragment newInstance() {
        HomeMainFragment fragment = new HomeMainFragment();
        return fragment;
    }

    @Override
    public String getFragmentName() {
        // A fixed literal, unlike the club and QR titles, which come from string resources.
        return "Home";
    }
}
