/*
 * Robolectric tests of the account tab against the local ClubBackend. They cover the sample
 * members' profile values, the level-up from a full progress bar, the notification switch with its
 * error path, the privacy link and the cash-out flow driven by a scanned code. Each test logs a
 * member in, opens the tab and waits for the profile to fill before acting.
 */
package ch.rentalia.showdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import ch.rentalia.showdown.MainActivityUi.Home.WinChipsDialog;
import ch.rentalia.showdown.MainActivityUi.Profile.CashOutDialog;
import ch.rentalia.showdown.MainActivityUi.Profile.ProfileMainFragment;
import ch.rentalia.showdown.Providers.LocalDataProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class AccountTest extends AppHarness {

    private MainActivity main;

    /**
     * The profile arrives asynchronously, so the tab counts as open only once the first-name view
     * exists and shows text.
     */
    private void openAccount(String email, String password) throws Exception {
        main = startMainAs(email, password);
        tab(main, R.id.navigation_account);
        waitUntil(() -> main.findViewById(R.id.activity_main_fragment_profile_main_first_name) != null
                && text(R.id.activity_main_fragment_profile_main_first_name).length() > 0);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void accountShowsTheUserLevelsUpAndTogglesNotifications() throws Exception {
        openAccount(ANNA, "karo-ass");
        assertEquals("MUSTER", text(R.id.activity_main_fragment_profile_main_last_name));
        // The sample data gives Anna two plaquettes and a full progress bar. Tapping the
        // plaquettes turns the full bar into one more plaquette, leaving 3 and 0% both on screen
        // and in the backend.
        assertEquals("2", text(R.id.activity_main_fragment_profile_main_plaquettes_number));
        assertEquals("100%", text(R.id.activity_main_fragment_profile_main_progress_text));

        main.findViewById(R.id.activity_main_fragment_profile_main_plaquettes_container).performClick();
        waitUntil(() -> shown(main, WinChipsDialog.class) != null);
        waitUntil(() -> text(R.id.activity_main_fragment_profile_main_plaquettes_number).equals("3"));
        assertEquals("0%", text(R.id.activity_main_fragment_profile_main_progress_text));
        assertEquals(0, backend.user(ANNA).progress);

        SwitchCompat toggle = main.findViewById(R.id.activity_main_fragment_profile_main_notification_toggle);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // The switch state is read back from LocalDataProvider and the backend, so the tap must
        // have gone through a request and not just flipped the view.
        waitUntil(() -> !LocalDataProvider.getInstance().isNotificationOn().getValue());
        assertFalse(backend.user(ANNA).notifications);
        assertFalse(toggle.isChecked());

        // A request that fails shows why and lets the next tap through.
        backend.stop();
        toggle.performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The new backend instance issues a fresh token for Anna, which AuthProvider receives, so
        // the second tap runs as a logged-in request.
        restartBackend(sampleData(), ANNA, "karo-ass");
        toggle.performClick();
        waitUntil(() -> LocalDataProvider.getInstance().isNotificationOn().getValue());

        main.findViewById(R.id.activity_main_fragment_profile_main_privacy).performClick();
        assertEquals("http://app-site.example/privacypolicy", nextStarted().getStringExtra(WebViewActivity.ARG_URL));
    }

    /**
     * Opens the cash-out dialog from the profile, scans the text through ScannerActivity and waits
     * until the profile fragment is shown again.
     */
    private void scanCashOut(String text) {
        main.findViewById(R.id.activity_main_fragment_profile_main_cash_out_button).performClick();
        waitUntil(() -> shown(main, CashOutDialog.class) != null);
        assertEquals("Auszahlung", text(R.id.activity_main_appbar_page_title));
        scan(main, R.id.activity_main_cash_out_dialog_button, text);
        waitUntil(() -> shown(main, ProfileMainFragment.class) != null);
    }

    @Test
    public void aScannedCashOutCodeIsConfirmedAndPaidOut() throws Exception {
        openAccount(ANNA, "karo-ass");
        scanCashOut("{\"token\":\"kasse-1\",\"plaquettes\":\"2\"}");
        // No log line may carry the scanned token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse("The cash-out code is logged", item.msg.contains("kasse-1"));
        }
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Möchtest Du gerne 2 Plaketten auszahlen?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming pays out all plaquettes: 2 becomes 0, and with none left the cash-out button
        // turns disabled.
        waitUntil(() -> backend.user(ANNA).plaquettes == 0);
        waitUntil(() -> text(R.id.activity_main_fragment_profile_main_plaquettes_number).equals("0"));
        assertFalse(main.findViewById(R.id.activity_main_fragment_profile_main_cash_out_button).isEnabled());
    }

    @Test
    public void otherScansAskNothing() throws Exception {
        openAccount(ANNA, "karo-ass");
        // A code without a token field brings no confirmation and leaves Anna's 2 plaquettes
        // untouched.
        scanCashOut("{\"email\":\"anna@club.example\"}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, backend.user(ANNA).plaquettes);
    }

    @Test
    public void anEmptyAccountCannotCashOut() throws Exception {
        openAccount(BEN, "pik-dame");
        // Ben's account has nothing to cash out; the wait covers the profile load that settles the
        // button state.
        waitUntil(() -> !main.findViewById(R.id.activity_main_fragment_profile_main_cash_out_button).isEnabled());
    }
}
