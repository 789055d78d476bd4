/*
 * Robolectric test for the path a new user takes through the welcome screens. Without a stored
 * login, MainActivity finishes and starts WelcomeActivity. The button on each of its three pager
 * pages moves to the next page, and on the last page it starts RegisterActivity. Back steps
 * through the pages in reverse and finishes the activity from the first page.
 */
package ch.rentalia.showdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import ch.rentalia.showdown.WelcomeActivityUi.PagerFragment;

import org.junit.Test;

public class WelcomeTest extends AppHarness {

    private void pressButton(WelcomeActivity activity, int page) {
        // Finds the button on the given page through the tag the pager's adapter gives that page
        // fragment, then clicks it.
        shown(activity, PagerFragment.class).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.activity_register_fragment_welcome_screens_pager + ":" + page)
                .getView().findViewById(R.id.activity_register_fragment_main_button).performClick();
        // One wait step with a condition that already holds, so the click's effects settle before
        // the next step.
        waitUntil(() -> true);
    }

    @Test
    public void newUserIsWelcomedThroughThreePagesToRegistration() {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // No login is stored, so MainActivity finishes right away and starts the welcome screens.
        assertTrue(main.isFinishing());
        Intent welcome = nextStarted();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        WelcomeActivity activity = start(WelcomeActivity.class, welcome);
        ViewPager pager = activity.findViewById(R.id.activity_register_fragment_welcome_screens_pager);
        pressButton(activity, 0);
        pressButton(activity, 1);
        assertEquals(2, pager.getCurrentItem());
        // Back moves from page 2 to page 1 instead of leaving.
        activity.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        pressButton(activity, 1);
        pressButton(activity, 2);
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());

        activity.onBackPressed();
        activity.onBackPressed();
        // Starting the registration leaves the pager on page 2, so two backs reach page 0, and the
        // third finishes the activity.
        assertEquals(0, pager.getCurrentItem());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
