/*
 * Robolectric tests of login by scanned text in RegisterActivity. Valid credentials log in and
 * open MainActivity exactly once. A refused password and unreadable text each show their own error
 * dialog, which survives a rotation.
 */
package ch.rentalia.showdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import ch.rentalia.showdown.Providers.LocalDataProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppHarness {

    /**
     * Each call starts a new RegisterActivity and runs the scan through its main button.
     */
    private RegisterActivity scanLogin(String text) {
        RegisterActivity register = start(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        scan(register, R.id.activity_register_fragment_main_button, text);
        return register;
    }

    /**
     * Waits for any dialog and returns the message of ShadowAlertDialog's latest one.
     */
    private String errorShown() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void scannedCredentialsLogInAndOpenTheMainScreen() {
        RegisterActivity register = scanLogin("{\"email\":\"anna@club.example\",\"password\":\"karo-ass\"}");
        waitUntil(() -> LocalDataProvider.getInstance().isUserLogedIn().getValue());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(register.isFinishing());
        // After login the new-user flag reads false.
        assertEquals(false, LocalDataProvider.getInstance().isNewUser().getValue());
    }

    @Test
    public void refusedOrUnreadableScansShowWhy() {
        // The backend refuses a wrong password with its own message; text that is not login JSON
        // gets the generic failure.
        scanLogin("{\"email\":\"anna@club.example\",\"password\":\"falsch\"}");
        assertEquals("E-Mail oder Passwort ist falsch.", errorShown());

        scanLogin("kein Login-Code");
        assertEquals("Login fehlgeschlagen", errorShown());
        // Neither failure logs the member in.
        assertEquals(false, LocalDataProvider.getInstance().isUserLogedIn().getValue());

        // A rotation brings the error back.
        assertNotNull(shown(recreate(), ErrorDialog.class));
        assertEquals("Login fehlgeschlagen", errorShown());
    }

    @Test
    public void aGoodScanAfterARefusedOneOpensTheMainScreenOnce() {
        RegisterActivity register = scanLogin("{\"email\":\"anna@club.example\",\"password\":\"falsch\"}");
        assertEquals("E-Mail oder Passwort ist falsch.", errorShown());
        scan(register, R.id.activity_register_fragment_main_button, "{\"email\":\"anna@club.example\",\"password\":\"karo-ass\"}");
        waitUntil(() -> LocalDataProvider.getInstance().isUserLogedIn().getValue());
        // Drains every queued started intent and counts those for MainActivity; exactly one shows
        // that the refused scan started none.
        int mains = 0;
        for (Intent started = nextStarted(); started != null; started = nextStarted()) {
            if (MainActivity.class.getName().equals(started.getComponent().getClassName())) mains++;
        }
        assertEquals(1, mains);
    }
}
