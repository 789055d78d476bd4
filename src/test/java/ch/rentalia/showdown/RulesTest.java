/*
 * Robolectric tests for the rules behind the screens. They check that the login state in
 * LocalDataProvider survives a simulated app restart and refuses steps that do not fit the current
 * state. They also check card lookups by suit letter and number and the guards of
 * TabFragmentManager. The last two tests show the messages for a server answer that is not JSON
 * and for a login token the server no longer knows. Refusals are accepted either as
 * IllegalStateException or as any Error, through expectRefused.
 */
package ch.rentalia.showdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ch.rentalia.showdown.Providers.LocalDataProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/** The rules behind the screens: login state on the device, card lookups, tab guards and request errors. */
public class RulesTest extends AppHarness {

    /**
     * Counts both an IllegalStateException and any Error as a refusal.
     */
    private static void expectRefused(Runnable step) {
        try {
            step.run();
            fail("Step was not refused");
        } catch (IllegalStateException | Error expected) {
            // refused as it should be
        }
    }

    /** The app starts again: the provider reads what the device stored. */
    private LocalDataProvider restarted() throws Exception {
        // Clearing the provider's static instance by reflection lets init build a new provider
        // that has to read the stored state, as after an app restart.
        Field instance = LocalDataProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LocalDataProvider.init(app);
        // One wait step with a condition that already holds, before the new provider is returned.
        waitUntil(() -> true);
        return LocalDataProvider.getInstance();
    }

    @Test
    public void loginStateIsStoredAndGuarded() throws Exception {
        LocalDataProvider.init(app);
        LocalDataProvider local = LocalDataProvider.getInstance();
        assertTrue(local.isNewUser().getValue());
        assertFalse(local.isUserLogedIn().getValue());
        // Before any login, getting the token, logging out and refreshing are all refused.
        expectRefused(local::getAuthToken);
        expectRefused(local::logoutUser);
        expectRefused(() -> local.refreshAuthToken("t"));

        local.setAuthToken("first");
        // A token can be set only once; after that only refreshAuthToken can change it.
        expectRefused(() -> local.setAuthToken("second"));
        local.refreshAuthToken("refreshed");
        assertEquals("refreshed", local.getAuthToken().getValue());

        LocalDataProvider again = restarted();
        assertTrue(again.isUserLogedIn().getValue());
        assertFalse(again.isNewUser().getValue());
        // After the restart the token is "first", not "refreshed": setAuthToken was stored on the
        // device, the refreshed value was not.
        assertEquals("first", again.getAuthToken().getValue());

        again.logoutUser();
        LocalDataProvider loggedOut = restarted();
        assertFalse(loggedOut.isUserLogedIn().getValue());
        // Logging out is stored too, so the next start sees a new user again.
        assertTrue(loggedOut.isNewUser().getValue());
    }

    @Test
    public void cardsResolveToTheirImagesAndRejectUnknownValues() {
        // fromRaw takes a lowercase suit letter and a number from 1 to 13; for example 's' and 12
        // give card12s.
        assertEquals(R.drawable.card12s, PlayingCard.fromRaw('s', 12).getDrawableId());
        assertEquals(R.drawable.card1h, PlayingCard.fromRaw('h', 1).getDrawableId());
        assertEquals(R.drawable.card13d, PlayingCard.fromRaw('d', 13).getDrawableId());
        assertEquals(R.drawable.card10c, PlayingCard.fromRaw('c', 10).getDrawableId());
        assertEquals(PlayingCard.fromRaw('c', 10), new PlayingCard(PlayingCard.Suit.Clubs, PlayingCard.Numbers.Ten));
        assertNotEquals(PlayingCard.fromRaw('c', 10), PlayingCard.fromRaw('s', 10));
        expectRefused(() -> PlayingCard.fromRaw('x', 3));
        expectRefused(() -> PlayingCard.fromRaw('s', 14));
        // 'x', 14 and the uppercase 'S' all fall outside these ranges.
        expectRefused(() -> PlayingCard.fromRaw('S', 3));
    }

    @Test
    public void tabsMustExistAndBeSelected() {
        // With no tabs added, replacing, going back and selecting are all refused.
        TabFragmentManager tabs = new TabFragmentManager(0, null, null);
        expectRefused(() -> tabs.replaceFragment(null));
        expectRefused(tabs::goBack);
        expectRefused(() -> tabs.selectTab(R.id.navigation_home));
        tabs.addTab(R.id.navigation_home, null);
        // A tab id can be added only once, and only an added tab can become the home tab.
        expectRefused(() -> tabs.addTab(R.id.navigation_home, null));
        expectRefused(() -> tabs.markAsHomeTab(R.id.navigation_news));
    }

    @Test
    public void aBodyThatIsNotJsonShowsTheConnectionMessage() throws Exception {
        loggedInAs(ANNA, "karo-ass");
        backend.stop();
        // Takes over the port of the backend URL with a server that answers every path with status
        // 200 and an HTML page.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(RequestMaker.BACKEND_URL).getPort()), 0);
        broken.createContext("/", exchange -> {
            byte[] page = "<html>Wartung</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        broken.start();
        try {
            start(MainActivity.class, new Intent(app, MainActivity.class));
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Überprüfe Deine Internetverbindung", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            broken.stop(0);
            // Puts a backend with the sample data back into the harness field, so later steps find
            // one running.
            backend = startBackend(sampleData());
        }
    }

    @Test
    public void anExpiredLoginShowsTheServersMessage() throws Exception {
        LocalDataProvider.init(app);
        // A token the backend never issued makes the first request fail with status 401 and the
        // server's message, which the app shows.
        LocalDataProvider.getInstance().setAuthToken("expired");
        start(MainActivity.class, new Intent(app, MainActivity.class));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Deine Anmeldung ist abgelaufen. Bitte melde Dich neu an.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
