/*
 * Tests that Firebase push messages reach the app as the platform would deliver them, and what the
 * app does with them. deliver() hands an intent to the library's FirebaseInstanceIdReceiver, waits
 * for the receiver to start a service, and runs the app's FirebaseService on that intent through a
 * Robolectric service controller. push() builds a data message with a message id, title, text and
 * type, delivers it, and polls the notification manager until a notification with that title
 * exists. The tests check each type's channel, the tab that a tap on the notification opens, both
 * at start and while the app is in the background, and that a new token ends up in both the
 * backend and local storage.
 */
package ch.rentalia.showdown;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceIdReceiver;

import ch.rentalia.showdown.MainActivityViewModels.MainActivityProvider;
import ch.rentalia.showdown.Providers.LocalDataProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppHarness {

    /** Hands the intent to the app as Google Play services does: through the library's receiver. */
    private void deliver(Intent intent) {
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        new FirebaseInstanceIdReceiver().onReceive(app, intent);
        // The receiver starts the service on its own time, so the started intent is caught in an
        // array that the polling lambda can write.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        // Flags 0 and start id 1 send the captured intent to onStartCommand as one first start.
        Robolectric.buildService(FirebaseService.class, started[0]).create().startCommand(0, 1);
    }

    private Notification shownWithTitle(String title) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Matches on the title extra and gives null when none matches yet, so callers can poll it.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) return notification;
        }
        return null;
    }

    private Notification push(String id, String title, String type) {
        // The type extra picks the handling: type "1" goes to channel "general" and opens Home,
        // "2" opens the reserve tab, "3" goes to channel "important".
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "123456789012")
                .putExtra("google.message_id", id).putExtra("title", title).putExtra("text", "Text " + title).putExtra("type", type));
        waitUntil(() -> shownWithTitle(title) != null);
        // Looked up again because the polling lambda above does not hand back what it found.
        return shownWithTitle(title);
    }

    @Test
    public void dataMessagesBecomeNotificationsThatOpenTheirTab() throws Exception {
        loggedInAs(ANNA, "karo-ass");
        Notification news = push("m1", "Turnier", "1");
        assertEquals("general", news.getChannelId());
        assertEquals("Text Turnier", news.extras.getString(Notification.EXTRA_TEXT));
        Notification seat = push("m2", "Platz frei", "2");
        // A later message of another type must not change where the earlier one's tap leads.
        assertEquals("important", push("m3", "Wichtig", "3").getChannelId());

        // getSavedIntent gives the intent the notification's PendingIntent would send on a tap, so
        // starting MainActivity with it acts as the tap.
        MainActivity main = start(MainActivity.class, shadowOf(seat.contentIntent).getSavedIntent());
        // Bottom navigation item 1 is the reserve tab, as the tab manager's current tab confirms
        // below.
        waitUntil(() -> ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).getMenu().getItem(1).isChecked());
        assertEquals(R.id.navigation_reserve, MainActivityProvider.getInstance().getTabFragmentManager().getCurrentTab());

        // Tapped while the app is in the background, the news opens Home once the app is back.
        controller.pause().stop();
        // The news intent arrives through newIntent while the activity is stopped, and the tab
        // must change only after restart and resume.
        controller.newIntent(shadowOf(news.contentIntent).getSavedIntent());
        controller.restart().resume();
        waitUntil(() -> ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).getMenu().getItem(0).isChecked());
        assertEquals(R.id.navigation_home, MainActivityProvider.getInstance().getTabFragmentManager().getCurrentTab());
    }

    @Test
    public void aNewTokenReachesTheBackendAndIsStored() throws Exception {
        loggedInAs(ANNA, "karo-ass");
        // The NEW_TOKEN action carries the token; the test waits until the backend's user record
        // and the local provider both hold it.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-token-1"));
        waitUntil(() -> "push-token-1".equals(backend.user(ANNA).pushToken)
                && "push-token-1".equals(LocalDataProvider.getInstance().getFirebaseToken().getValue()));
    }
}
