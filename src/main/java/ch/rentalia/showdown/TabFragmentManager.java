/*
 * Keeps a separate back stack of fragments for each tab and shows the top of the current tab's
 * stack in one container. addTab seeds each tab's stack with its root fragment. selectTab must run
 * before replaceFragment, goBack, hasBack or getCurrentTab, which all throw while no tab is
 * selected. Navigation pushes and pops on the current stack and swaps the shown fragment in a
 * transaction. Back from a tab's root either switches to the home tab or finishes the activity.
 */
package ch.rentalia.showdown;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Stack;

public class TabFragmentManager {
    public interface OnTabChangeListener {
        void onTabChanged(int newTabId);
    }

    public static final String LOG_TAG = "TAB_FRAGMENT_MANAGER";
    private int mContainer;
    private FragmentManager mFragmentManager = null;
    /**
     * Maps each tab index to its stack, with the root fragment at the bottom. Stacks start with
     * one entry and are never popped below it, so peek always finds a fragment.
     */
    private HashMap<Integer, Stack<Fragment>> mTabs;
    private OnTabChangeListener mOnTabChangedListener = null;
    private Integer mCurrentTab = null;
    private Integer mHomeTab = null;
    private Activity mActivity;

    public TabFragmentManager(int container, FragmentManager fragmentManager, Activity activity) {
        this.mContainer = container;
        this.mFragmentManager = fragmentManager;
        this.mTabs = new HashMap<>();
        this.mActivity = activity;
    }

    /**
     * The stack map is the same object as in prev, not a copy, so both managers see each other's
     * pushes and pops.
     */
    public TabFragmentManager(TabFragmentManager prev, FragmentManager fragmentManager, Activity activity) {
        this.mContainer = prev.mContainer;
        this.mFragmentManager = fragmentManager;
        this.mTabs = prev.mTabs;
        this.mActivity = activity;
        this.mOnTabChangedListener = prev.mOnTabChangedListener;
        this.mHomeTab = prev.mHomeTab;
        this.mCurrentTab = prev.mCurrentTab;
    }

    public void replaceFragment(Fragment fragment){
        if (this.mCurrentTab == null) {
            throw new Error("No tab selected");
        }
        this.mTabs.get(this.mCurrentTab).push(fragment);
        changeFragment(fragment);
    }

    public void goBack(){
        if (this.mCurrentTab == null) {
            throw new Error("No tab selected");
        }
        Log.d(TabFragmentManager.LOG_TAG, String.format("Current tab %d, Size of stack: %d", mCurrentTab, mTabs.get(mCurrentTab).size()));
        // Only the tab's root fragment is left
        if (mTabs.get(this.mCurrentTab).size() == 1) {
            // From a root fragment, back switches to the home tab when one is marked and another
            // tab is showing. On the home tab itself, or with no home tab, it finishes the
            // activity.
            if (this.mHomeTab != null) {
                if (this.mCurrentTab.equals(this.mHomeTab)) {
                    mActivity.finish();
                } else {
                    selectTab(this.mHomeTab);
                }
            } else {
                mActivity.finish();
            }
        } else {
            // Pops first and then peeks, so the fragment below is shown. With three entries, back
            // leaves two and shows the second.
            mTabs.get(this.mCurrentTab).pop();
            Log.d(TabFragmentManager.LOG_TAG, String.format("Current tab %d, Size of stack: %d", mCurrentTab, mTabs.get(mCurrentTab).size()));
            changeFragment(mTabs.get(this.mCurrentTab).peek());
        }
    }

    public void addTab(int index, Fragment fragment){
        if (this.mTabs.containsKey(index)) {
            throw new Error(String.format("Tab with index {%d} already exists", index));
        }
        this.mTabs.put(index, new Stack<Fragment>());
        this.mTabs.get(index).push(fragment);
    }

    public void selectTab(int index){
        if (!this.mTabs.containsKey(index)) {
            throw new Error(String.format("Tab with index {%d} does not exists", index));
        }
        // # Tab is already selected
        if ((this.mCurrentTab != null) && (this.mCurrentTab == index)) {
            // Reselecting the current tab pops everything above the root, so a stack of four drops
            // to one, and the listener is notified. If the tab is already at its root, nothing is
            // committed and no listener fires.
            if (this.mTabs.get(this.mCurrentTab).size() > 1) {
                while (this.mTabs.get(mCurrentTab).size() > 1) {
                    this.mTabs.get(this.mCurrentTab).pop();
                }
                changeFragment(this.mTabs.get(this.mCurrentTab).peek(), this.mOnTabChangedListener, index);
            } else if (this.mTabs.get(this.mCurrentTab).size() == 1) {
                // Nothing to do here
                Log.d(TabFragmentManager.LOG_TAG, "" + mFragmentManager.getFragments().size());
            }
        }
        // Different tab
        else {
            this.mCurrentTab = index;
            changeFragment(this.mTabs.get(this.mCurrentTab).peek(), this.mOnTabChangedListener, index);
        }
    }

    public int getCurrentTab(){
        if (this.mCurrentTab == null) {
            throw new Error("No tab selected");
        }
        return this.mCurrentTab;
    }

    public void markAsHomeTab(int index){
        if (!this.mTabs.containsKey(index)) {
            throw new Error(String.format("Tab with index {%d} does not exists", index));
        }
        this.mHomeTab = index;
    }

    public void setOnTabChange(@Nullable OnTabChangeListener callback){
        mOnTabChangedListener = callback;
    }

    public boolean hasBack(){
        if (this.mCurrentTab == null) {
            throw new Error("No tab selected");
        }
        return this.mTabs.get(this.mCurrentTab).size() > 1;
    }

    private void changeFragment(Fragment fragment){
        mFragmentManager.beginTransaction()
                .replace(mContainer, fragment)
                .commit();
    }

    /**
     * Only tab selections use this overload. The listener runs after the commit, while
     * replaceFragment and goBack pops notify no one.
     */
    private void changeFragment(Fragment fragment, OnTabChangeListener callback, int newTabId){
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction()
                .replace(mContainer, fragment);
        if (callback != null) {
            fragmentTransaction.runOnCommit(new Runnable() {
                @Override
                public void run() {
                    Log.d(TabFragmentManager.LOG_TAG, "hello on commit");
                    callback.onTabChanged(newTabId);
                }
            });
        }
        fragmentTransaction.commit();
    }
}
