/*
 * Hosts the welcome pager. It attaches the three-page adapter and keeps a row of stepper markers
 * in step with the shown page. It also registers a page-step callback on the activity-scoped
 * ViewModel, through which page fragments move the pager. A step before the first page closes the
 * activity, and a step past the last page is rejected.
 */
package ch.rentalia.showdown.WelcomeActivityUi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import ch.rentalia.showdown.R;

public class PagerFragment extends Fragment {

    /**
     * Darstellen eines Fragments mit eigenem Layout-XML (View)
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_register_fragment_welcome_screen_pager, container, false);

        final ViewPager viewPager = rootView.findViewById(R.id.activity_register_fragment_welcome_screens_pager);
        // The child fragment manager is used because the page fragments live inside this fragment,
        // not directly in the activity.
        final PagerAdapter pagerAdapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Scoped to the activity so that WelcomeScreenFragment instances get this same ViewModel
        // and reach the callback set below.
        ViewModel viewModel = ViewModelProviders.of(getActivity()).get(ViewModel.class);

        final LinearLayout stepperLayout = rootView.findViewById(R.id.activity_register_fragment_main_steppers);

        // Initial marker state: the child at the pager's current index (0 on a fresh pager) is red
        // and the others are grey. Every child of the stepper row must be an ImageView, or the
        // cast fails.
        for (int i = 0; i < stepperLayout.getChildCount(); i++) {
            ImageView child = (ImageView) stepperLayout.getChildAt(i);
            if (i == viewPager.getCurrentItem()) {
                child.setImageResource(R.drawable.marker_red);
            } else {
                child.setImageResource(R.drawable.marker_grey);
            }
        }

        // Seitenwechsel: Stepper aktualisieren
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int currentIndex) {
                for (int i = 0; i < stepperLayout.getChildCount(); i++) {
                    ImageView child = (ImageView) stepperLayout.getChildAt(i);
                    if (currentIndex == i) {
                        child.setImageResource(R.drawable.marker_red);
                    } else {
                        child.setImageResource(R.drawable.marker_grey);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Each new view replaces the callback, so the ViewModel drives the latest pager. The diff
        // is +1 from nextPage or -1 from prevPage.
        viewModel.setCallback(new ViewModel.OnPageChange() {
            @Override
            public void onPageChange(int diff) {
                // Example: on page 2 with diff 1, nextIndex is 3, which equals the count, so it
                // throws. With diff -1 on page 0, nextIndex is -1 and the activity finishes.
                int nextIndex = viewPager.getCurrentItem() + diff;

                if (nextIndex < 0) {
                    getActivity().finish();
                }
                else {
                    if (nextIndex >= pagerAdapter.getCount()) {
                        throw new IllegalStateException("Index out of bound");
                    }

                    viewPager.setCurrentItem(nextIndex);
                }
            }
        });

        return rootView;
    }

    /**
     * Factory method for a new instance of the fragment
     *
     * @return Fragment
     */
    public static PagerFragment newInstance() {
        Bundle args = new Bundle();

        PagerFragment fragment = new PagerFragment();
        fragment.setArguments(args);

        return fragment;
    }
}
