/*
 * Robolectric tests of the home tab against the local backend. They cover the win-chip and
 * high-hand progress bars, the high-hand pager with its card images and the level-up from a full
 * win-chip bar. They also cover the refresh of high hands and the countdown shown while high hands
 * are hidden.
 */
package ch.rentalia.showdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import ch.rentalia.showdown.MainActivityUi.Home.WinChipsDialog;
import ch.rentalia.showdown.MainActivityViewModels.HomeViewModel;

import org.json.JSONObject;
import org.junit.Test;

public class HomeTest extends AppHarness {

    private MainActivity main;

    private TextView text(int id) {
        return main.findViewById(id);
    }

    @Test
    public void homeShowsChipAndHighHandsAndAFullChipLevelsUp() throws Exception {
        main = startMainAs(ANNA, "karo-ass");
        // Anna's sample data gives a full win-chip bar at 100% and a high-hand bar at 60.
        waitUntil(() -> "100%".equals(text(R.id.activity_main_fragment_home_main_win_chips_percentage).getText().toString()));
        assertEquals(100, ((ProgressBar) main.findViewById(R.id.activity_main_fragment_home_main_win_chips_progress_bar)).getProgress());
        assertEquals(60, ((ProgressBar) main.findViewById(R.id.activity_main_fragment_home_main_high_hand_progress_bar)).getProgress());

        // There are two high-hand pages, the second titled Omaha; the first page's Royal Flush
        // shows card drawables from card1s in the first slot to card10s in the fifth.
        ViewPager hands = main.findViewById(R.id.activity_main_fragment_home_main_high_hands);
        assertEquals(2, hands.getAdapter().getCount());
        assertEquals("Omaha", hands.getAdapter().getPageTitle(1));
        View page = hands.getChildAt(0);
        assertEquals("Royal Flush", ((TextView) page.findViewById(R.id.activity_main_fragment_home_main_high_hand_name)).getText().toString());
        LinearLayout cards = page.findViewById(R.id.activity_main_fragment_home_main_high_hand_card_images);
        assertEquals(R.drawable.card1s, shadowOf(((ImageView) cards.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.card10s, shadowOf(((ImageView) cards.getChildAt(4)).getDrawable()).getCreatedFromResId());

        // Tapping the full card levels up: the backend resets progress to 0 and raises plaquettes
        // to 3, and the win-chips dialog appears.
        main.findViewById(R.id.activity_main_fragment_home_main_win_chips_card).performClick();
        waitUntil(() -> backend.user(ANNA).progress == 0);
        assertEquals(3, backend.user(ANNA).plaquettes);
        assertNotNull(shown(main, WinChipsDialog.class));
        waitUntil(() -> "0%".equals(text(R.id.activity_main_fragment_home_main_win_chips_percentage).getText().toString()));

        // A rotation keeps the dialog.
        main = recreate();
        assertNotNull(shown(main, WinChipsDialog.class));
    }

    /**
     * Searches every attached child page for the title, so the check does not depend on which
     * child holds the first hand.
     */
    private boolean pageShows(ViewPager hands, String title) {
        for (int i = 0; i < hands.getChildCount(); i++) {
            if (title.equals(((TextView) hands.getChildAt(i).findViewById(R.id.activity_main_fragment_home_main_high_hand_name)).getText().toString())) return true;
        }
        return false;
    }

    @Test
    public void theRefreshShowsNewHighHands() throws Exception {
        main = startMainAs(ANNA, "karo-ass");
        ViewPager hands = main.findViewById(R.id.activity_main_fragment_home_main_high_hands);
        waitUntil(() -> pageShows(hands, "Royal Flush"));

        JSONObject data = sampleData();
        // Renames the first hand, then restarts the backend with that data and refreshes Anna's
        // token for the new instance.
        data.getJSONObject("highHands").getJSONArray("hands").getJSONObject(0).put("title", "Straight Flush");
        restartBackend(data, ANNA, "karo-ass");
        // What the tab's two-minute refresh asks for.
        RequestMaker.getInstance().getHomeData(ViewModelProviders.of(main).get(HomeViewModel.class).onHomeDataRecived);
        waitUntil(() -> pageShows(hands, "Straight Flush"));
    }

    @Test
    public void hiddenHighHandsShowACountdown() throws Exception {
        JSONObject data = sampleData();
        // show 0 hides the hands, and timeLeft is two hours in milliseconds: 2 x 3600 x 1000 =
        // 7,200,000.
        data.getJSONObject("highHands").put("show", 0).put("timeLeft", 2 * 3600 * 1000);
        startBackend(data);
        main = startMainAs(ANNA, "karo-ass");
        View counter = main.findViewById(R.id.activity_main_fragment_home_main_high_hand_counter_container);
        waitUntil(() -> counter.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_fragment_home_main_high_hand_container).getVisibility());
        // Once any time has passed, two hours count down to 01:59 and some seconds, so only the
        // prefix is checked.
        waitUntil(() -> text(R.id.activity_main_fragment_home_main_high_hand_counter_text).getText().toString().startsWith("01:59:"));
    }
}
