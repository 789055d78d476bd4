package ch.rentalia.showdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ch.rentalia.showdown.MainActivityViewModels.MainActivityProvider;
import ch.rentalia.showdown.Providers.AuthProvider;
import ch.rentalia.showdown.Providers.LocalDataProvider;
import ch.rentalia.showdown.Providers.NewsProvider;
import ch.rentalia.showdown.Providers.UserProvider;

import clubbackend.ClubBackend;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * Starts each test as a new process of the app would: no singletons left over, the backend
 * stand-in on the configured address with the sample data, and the host's Firebase provider.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static final String ANNA = "anna@club.example";
    protected static final String BEN = "ben@club.example";
    protected static final File SAMPLE = new File("stubs/backend/sample.json");

    protected ClubBackend backend;
    protected Application app;
    /** The controller of the activity last started. */
    protected ActivityController<? extends Activity> controller;

    @Before
    public void newProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[]{RequestMaker.class, LocalDataProvider.class, NewsProvider.class,
                AuthProvider.class, UserProvider.class, MainActivityProvider.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        backend = startBackend(sampleData());
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ch.rentalia.showdown.firebaseinitprovider");
    }

    @After
    public void endProcess() {
        backend.stop();
        FirebaseApp.clearInstancesForTest();
    }

    protected static JSONObject sampleData() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(SAMPLE.toPath()), StandardCharsets.UTF_8));
    }

    /** Restarts the stand-in on changed data. */
    protected ClubBackend startBackend(JSONObject data) throws Exception {
        if (backend != null) backend.stop();
        backend = new ClubBackend(data, new File("stubs/backend/images"), URI.create(RequestMaker.BACKEND_URL).getPort());
        return backend;
    }

    /** Restarts the stand-in on changed data; the app gets the member's new token as from an answer. */
    protected void restartBackend(JSONObject data, String email, String password) throws Exception {
        startBackend(data);
        AuthProvider.getInstance().refreshAuthToken(authenticate(email, password));
    }

    /** A login from an earlier run of the app: the token the stand-in hands out, stored on the device. */
    protected void loggedInAs(String email, String password) throws Exception {
        LocalDataProvider.init(app);
        LocalDataProvider.getInstance().setAuthToken(authenticate(email, password));
    }

    /** The launcher activity, started for a member who logged in on an earlier run. */
    protected MainActivity startMainAs(String email, String password) throws Exception {
        loggedInAs(email, password);
        return start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /** Taps the tab in the bottom bar. */
    protected static void tab(MainActivity main, int id) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(id);
        waitUntil(() -> true);
    }

    /** Logs in as another club member, straight against the stand-in, and returns the token. */
    protected static String authenticate(String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(RequestMaker.BASE_URL + "/authenticate").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("token");
    }

    protected static String call(String route, String method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(RequestMaker.BASE_URL + route).openConnection();
        connection.setRequestMethod(method);
        InputStream body = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new Scanner(body, "UTF-8").useDelimiter("\\A").next();
    }

    /** Runs the main looper until the condition holds, as answers from the stand-in arrive. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("Condition not met in time");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> started = Robolectric.buildActivity(activity, intent).setup();
        controller = started;
        return started.get();
    }

    /** Rebuilds the activity last started, as a rotation does, and returns the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate() {
        controller.recreate();
        waitUntil(() -> true);
        return (T) controller.get();
    }

    /** The fragment of that type that the activity holds, or null. */
    protected static <T> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /** Opens the scanner from the activity's current screen, as its button does, and scans the text. */
    protected void scan(Activity caller, int buttonId, String text) {
        caller.findViewById(buttonId).performClick();
        Intent scannerIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), scannerIntent.getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class, scannerIntent);
        shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        ScannerActivity scanner = controller.setup().get();
        scanner.onScanDone(text);
        assertTrue(scanner.isFinishing());

        shadowOf(caller).receiveResult(scannerIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        waitUntil(() -> true);
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
