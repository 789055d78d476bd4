package ch.rentalia.showdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ch.rentalia.showdown.MainActivityUi.News.NewsItemFragment;
import ch.rentalia.showdown.MainActivityViewModels.MainActivityProvider;

import org.junit.Test;

public class MainScreenTest extends AppHarness {

    private MainActivity main;

    private String title() {
        return ((TextView) main.findViewById(R.id.activity_main_appbar_page_title)).getText().toString();
    }

    private void tab(int id) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(id);
        waitUntil(() -> true);
    }

    @Test
    public void bottomNavigationSwitchesTabsAndBackReturnsHome() throws Exception {
        loggedInAs(ANNA, "karo-ass");
        main = start(MainActivity.class, new Intent(app, MainActivity.class));
        waitUntil(() -> title().equals("Home"));

        tab(R.id.navigation_reserve);
        assertEquals("Reservieren", title());
        tab(R.id.navigation_news);
        assertEquals("News", title());
        tab(R.id.navigation_club);
        assertEquals("Club", title());
        tab(R.id.navigation_account);
        assertEquals("Konto", title());
        BottomNavigationView bar = main.findViewById(R.id.bottomNavigationView);
        assertTrue(bar.getMenu().getItem(4).isChecked());

        main.onBackPressed();
        waitUntil(() -> title().equals("Home"));
        assertTrue(bar.getMenu().getItem(0).isChecked());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
