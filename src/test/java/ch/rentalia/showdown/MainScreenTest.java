/*
 * Robolectric tests of MainActivity's frame. They cover bottom-bar tab switching with back
 * handling and a fresh start, back within a tab's own stack, the app-bar link, the QR dialog
 * showing the auth token, and the boot data's alert and forced logout. Each test logs a member in
 * against the local backend before starting the activity.
 */
package ch.rentalia.showdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import ch.rentalia.showdown.MainActivityUi.QRDialogFragment;
import ch.rentalia.showdown.Providers.LocalDataProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ch.rentalia.showdown.MainActivityUi.Home.HomeMainFragment;
import ch.rentalia.showdown.MainActivityUi.News.NewsItemFragment;
import ch.rentalia.showdown.MainActivityViewModels.MainActivityProvider;

import org.junit.Test;

public class MainScreenTest extends AppHarness {

    private MainActivity main;

    private String title() {
        return ((TextView) main.findViewById(R.id.activity_main_appbar_page_title)).getText().toString();
    }

    @Test
    public void bottomNavigationSwitchesTabsBackReturnsHomeAndClosesAndTheAppStartsAgain() throws Exception {
        loggedInAs(ANNA, "karo-ass");
        // Built directly instead of through start, so this test keeps the controller to pause,
        // stop and destroy the activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main = controller.get();
        // The title fills asynchronously, so the test waits for Home before switching tabs.
        waitUntil(() -> title().equals("Home"));

        tab(main, R.id.navigation_reserve);
        assertEquals("Reservieren", title());
        tab(main, R.id.navigation_news);
        assertEquals("News", title());
        tab(main, R.id.navigation_club);
        assertEquals("Club", title());
        tab(main, R.id.navigation_account);
        assertEquals("Konto", title());
        BottomNavigationView bar = main.findViewById(R.id.bottomNavigationView);
        // Item 4, the fifth in the menu, is the account tab just selected.
        assertTrue(bar.getMenu().getItem(4).isChecked());

        // Back from another tab returns to Home and checks item 0; back on Home finishes the
        // activity.
        main.onBackPressed();
        waitUntil(() -> title().equals("Home"));
        assertTrue(bar.getMenu().getItem(0).isChecked());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // Destroys the finished activity and launches a new one, which must again reach the home
        // fragment and title.
        controller.pause().stop().destroy();
        main = start(MainActivity.class, new Intent(app, MainActivity.class));
        waitUntil(() -> shown(main, HomeMainFragment.class) != null && title().equals("Home"));
    }

    @Test
    public void backPopsWithinATabAndReselectingReturnsToItsRoot() throws Exception {
        main = startMainAs(ANNA, "karo-ass");
        tab(main, R.id.navigation_news);
        // Pushes news item 5 onto the tab's stack through MainActivityProvider; back then pops it
        // without finishing the activity.
        MainActivityProvider.getInstance().getTabFragmentManager().replaceFragment(NewsItemFragment.newInstance(5));
        waitUntil(() -> shown(main, NewsItemFragment.class) != null);
        main.onBackPressed();
        waitUntil(() -> shown(main, NewsItemFragment.class) == null);
        assertFalse(main.isFinishing());

        MainActivityProvider.getInstance().getTabFragmentManager().replaceFragment(NewsItemFragment.newInstance(5));
        waitUntil(() -> shown(main, NewsItemFragment.class) != null);
        // Reselecting the current tab pops its stack to the root, leaving nothing for hasBack.
        tab(main, R.id.navigation_news);
        waitUntil(() -> shown(main, NewsItemFragment.class) == null);
        assertFalse(MainActivityProvider.getInstance().getTabFragmentManager().hasBack());

        main.findViewById(R.id.activity_main_appbar_link_button).performClick();
        Intent site = nextStarted();
        // The app-bar link button opens the club site through an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://club-site.example/", site.getDataString());
    }

    @Test
    public void theQrButtonShowsTheLoginTokenAsAQrCode() throws Exception {
        main = startMainAs(ANNA, "karo-ass");
        main.findViewById(R.id.activity_main_get_qr_code).performClick();
        waitUntil(() -> shown(main, QRDialogFragment.class) != null);
        assertEquals("QR-Code", title());

        // Reads the dialog's bitmap into ARGB pixels and decodes them with ZXing's QRCodeReader;
        // the decoded text must equal the stored auth token.
        Bitmap code = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.activity_main_qr_code_dialog_image)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals(LocalDataProvider.getInstance().getAuthToken().getValue(), read);
    }

    @Test
    public void bootDataShowsTheServersAlertAndLogsOutWhenAsked() throws Exception {
        JSONObject data = sampleData();
        // The boot data carries a visible alert and marks the second user, whom the test logs in
        // as Ben, for logout.
        data.put("alert", new JSONObject().put("show", 1).put("title", "Achtung").put("text", "Heute geschlossen."));
        data.getJSONArray("users").getJSONObject(1).put("logout", 1);
        startBackend(data);

        main = startMainAs(BEN, "pik-dame");
        // The forced logout leaves the user logged out and new, shows the alert text, finishes
        // this activity and starts MainActivity afresh.
        waitUntil(() -> !LocalDataProvider.getInstance().isUserLogedIn().getValue());
        assertTrue(LocalDataProvider.getInstance().isNewUser().getValue());
        assertEquals("Heute geschlossen.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
