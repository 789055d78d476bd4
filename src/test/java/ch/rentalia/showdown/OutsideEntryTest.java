/*
 * Robolectric tests for screens reached outside the main tab flow: the web page viewer, the video
 * player, the mobile network warning dialog, the placeholder fragment and the scanner. Each test
 * starts its activity or fragment, either through the harness's start helper or through
 * Robolectric.buildActivity on a bare FragmentActivity host. It then drives the screen through
 * Robolectric shadows, which record loaded URLs, video URIs, listeners and result codes without
 * real media or network. The scanner test runs twice in one method, first without and then with
 * the camera permission, because the permission decides what the activity shows.
 */
package ch.rentalia.showdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import ch.rentalia.showdown.MainActivityUi.PlaceHolderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class OutsideEntryTest extends AppHarness {

    @Test
    public void webViewLoadsTheGivenUrl() {
        WebViewActivity web = start(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.ARG_URL, "https://club.example/agb"));
        WebView view = web.findViewById(R.id.activity_privacy_policy_web_view);
        // Robolectric's WebView does not fetch pages, so the shadow's last loaded URL shows what
        // the activity passed on from the ARG_URL extra.
        assertEquals("https://club.example/agb", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void videoShowsLoadingUntilPrepared() {
        VideoActivity video = start(VideoActivity.class, new Intent(app, VideoActivity.class).putExtra(VideoActivity.ARG_VIDEO_URL, RequestMaker.VIDEO_URL));
        // The loading dialog is found as a shown fragment and must appear before the player has
        // prepared anything.
        waitUntil(() -> shown(video, LoadingDialog.class) != null);
        VideoView player = video.findViewById(R.id.activity_video_video_player);
        assertEquals(RequestMaker.VIDEO_URL, shadowOf(player).getVideoURIString());
        // Robolectric never prepares media, so the test fires the prepared listener by hand; it
        // passes a null MediaPlayer, so the listener must get by without it.
        shadowOf(player).getOnPreparedListener().onPrepared(null);
        waitUntil(() -> shown(video, LoadingDialog.class) == null);
    }

    @Test
    public void mobileNetworkWarningContinuesWhenAsked() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets the lambda set the flag, since locals captured by a lambda must
        // be effectively final.
        boolean[] continued = {false};
        WifiOverMobileNetworkDialog warning = WifiOverMobileNetworkDialog.newInstance();
        warning.setOnContinueListener((dialog, which) -> continued[0] = true);
        warning.show(host.getSupportFragmentManager(), null);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Only the positive button should reach the continue listener set above.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> continued[0]);
    }

    @Test
    public void placeHolderShowsItsIndex() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view exists for the assertion below;
        // index 4 must give the text "Cao4".
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PlaceHolderFragment.newInstance(4)).commitNow();
        assertEquals("Cao4", ((TextView) shown(host, PlaceHolderFragment.class).getView()).getText().toString());
    }

    @Test
    public void scannerNeedsTheCameraAndClosesWithoutAResult() {
        ScannerActivity scanner = startScanner();
        // Without the camera permission no ScannerFragment is shown.
        assertNull(shown(scanner, ScannerFragment.class));
        // Answering the permission request with PERMISSION_DENIED must make the activity finish.
        scanner.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(scanner.isFinishing());

        // The second run starts a new activity after the grant, because the permission is checked
        // when the activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        scanner = startScanner();
        assertNotNull(shown(scanner, ScannerFragment.class));
        View torch = scanner.findViewById(R.id.activity_main_fragment_scan_flash);
        torch.performClick();
        // The flash button keeps its on state in its view tag, so one click turns it to true.
        assertEquals(true, torch.getTag());
        scanner.findViewById(R.id.activity_main_fragment_scan_close).performClick();
        assertTrue(scanner.isFinishing());
        // Closing by the close button must leave RESULT_CANCELED as the result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }

    private ScannerActivity startScanner() {
        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class, new Intent(app, ScannerActivity.class));
        // The calling activity is set on the shadow before setup() runs the lifecycle, so it is
        // already in place while the activity is created.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(app, RegisterActivity.class));
        return controller.setup().get();
    }
}
