/*
 * Keeps one process-wide MainActivityProvider that owns the TabFragmentManager for the main
 * activity's five navigation tabs. An activity calls init with its fragment container, its
 * fragment manager and itself. The first call builds the tabs; later calls, while an instance
 * exists, rebuild the provider around the existing manager for the new activity. getInstance
 * throws until init has run, so isReady can be checked first. finit drops the instance only for
 * the activity that created it.
 */
package ch.rentalia.showdown.MainActivityViewModels;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;

import ch.rentalia.showdown.MainActivityUi.Club.ClubMainFragment;
import ch.rentalia.showdown.MainActivityUi.Home.HomeMainFragment;
import ch.rentalia.showdown.MainActivityUi.News.NewsMainFragment;
import ch.rentalia.showdown.MainActivityUi.Profile.ProfileMainFragment;
import ch.rentalia.showdown.MainActivityUi.Reserve.ReserveMainFragment;
import ch.rentalia.showdown.R;
import ch.rentalia.showdown.TabFragmentManager;

/*
in each Tab one fragment for this tab
and a TabFragmentManager per the activity for all Tabs
 */
public class MainActivityProvider extends ViewModel {
    private static final String LOG_TAG = "main_activity_provider";
    private static MainActivityProvider instance = null;
    private TabFragmentManager manager = null;
    private boolean mIsAlreadyStarted;
    private Activity mActivity;

    private static TabFragmentManager savedInstance = null;

    private MainActivityProvider(int fragmentContainer, FragmentManager fragmentManager, Activity activity) {
        mActivity = activity;
        //create Objekt
        manager = new TabFragmentManager(fragmentContainer, fragmentManager, activity);
        manager.addTab(R.id.navigation_home, HomeMainFragment.newInstance());
        manager.addTab(R.id.navigation_reserve, ReserveMainFragment.newInstance());
        manager.addTab(R.id.navigation_news, NewsMainFragment.newInstance());
        manager.addTab(R.id.navigation_club, ClubMainFragment.newInstance());
        manager.addTab(R.id.navigation_account, ProfileMainFragment.newInstance());
        //set standard tab
        manager.selectTab(R.id.navigation_home);
        //set home tab
        manager.markAsHomeTab(R.id.navigation_home);

        // A freshly built provider reports not started until activityStarted is called.
        mIsAlreadyStarted = false;

        Log.d(LOG_TAG, "fst constructor");
    }

    /**
     * Used on re-init: the previous TabFragmentManager is passed to the TabFragmentManager
     * constructor with the new fragment manager and activity. mIsAlreadyStarted keeps its default
     * false, so a re-initialized provider also reports not started.
     */
    private MainActivityProvider(TabFragmentManager manager, FragmentManager fragmentManager, Activity activity) {
        mActivity = activity;
        this.manager = new TabFragmentManager(manager, fragmentManager, activity);
        Log.d(LOG_TAG, "snd const");
    }

    public TabFragmentManager getTabFragmentManager() {
        return manager;
    }

    public static void init(int fragmentContainer, FragmentManager fragmentManager, Activity activity) {
        if (instance == null) {
            instance = new MainActivityProvider(fragmentContainer, fragmentManager, activity);
        } else {
            instance = new MainActivityProvider(instance.getTabFragmentManager(), fragmentManager, activity);
        }
    }

    public static MainActivityProvider getInstance() {
        if (instance == null) {
            // This is thrown as an Error rather than an Exception, so ordinary catch (Exception)
            // blocks do not catch it.
            throw new Error("Can not get not initialized provider for main activity");
        }
        return instance;
    }

    public static void finit(AppCompatActivity activity) {
        // The identity check stops a stale activity's teardown from clearing an instance that a
        // newer activity has already re-initialized. Once the instance is cleared, the next init
        // builds a fresh set of tabs.
        if (instance != null && instance.mActivity == activity) {
            savedInstance = instance.manager;
            instance = null;
        }
    }

    public static boolean isReady() {
        return instance != null;
    }

    public boolean isAlreadyStarted() {
        return mIsAlreadyStarted;
    }

    public void activityStarted() {
        mIsAlreadyStarted = true;
    }
}
