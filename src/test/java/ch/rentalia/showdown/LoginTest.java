package ch.rentalia.showdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import ch.rentalia.showdown.Providers.LocalDataProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppHarness {

    /** Opens the scanner from the activity's current screen, as its button does, and scans the text. */
    static void scan(AppHarness test, Activity caller, int buttonId, String text) {
        caller.findViewById(buttonId).performClick();
        Intent scannerIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), scannerIntent.getComponent().getClassName());

        shadowOf(test.app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class, scannerIntent);
        shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        ScannerActivity scanner = controller.setup().get();
        scanner.onScanDone(text);
        assertTrue(scanner.isFinishing());

        shadowOf(caller).receiveResult(scannerIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        waitUntil(() -> true);
    }

    private RegisterActivity scanLogin(String text) {
        RegisterActivity register = start(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        scan(this, register, R.id.activity_register_fragment_main_button, text);
        return register;
    }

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
        assertEquals(false, LocalDataProvider.getInstance().isNewUser().getValue());
    }

    @Test
    public void refusedOrUnreadableScansShowWhy() {
        scanLogin("{\"email\":\"anna@club.example\",\"password\":\"falsch\"}");
        assertEquals("E-Mail oder Passwort ist falsch.", errorShown());

        scanLogin("kein Login-Code");
        assertEquals("Login fehlgeschlagen", errorShown());
        assertEquals(false, LocalDataProvider.getInstance().isUserLogedIn().getValue());
    }
}
