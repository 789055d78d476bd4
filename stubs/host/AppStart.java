/*
 * The start: plays the phone that hosts the app, under Robolectric. It starts the backend
 * stand-in (stubs/backend) on the data file named by -Dbackend.data, creates what Google Play
 * services would (the manifest's FirebaseInitProvider), launches the manifest's launcher activity
 * as a first start does, follows the activities the app opens from there, and saves a screenshot
 * of the screen that shows into target/, printing its path.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import clubbackend.ClubBackend;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        URI backendUrl = URI.create(System.getProperty("showdown.backend"));
        ClubBackend backend = ClubBackend.start(new File(System.getProperty("backend.data")), backendUrl.getPort());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
            launch.setClassName(app, launcher.activityInfo.name);

            Activity shown = null;
            for (Intent next = launch; next != null; next = shadowOf(app).getNextStartedActivity()) {
                shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }

            View screen = shown.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/start-screen.png").getAbsoluteFile();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot of " + shown.getClass().getSimpleName() + ": " + file);
        } finally {
            backend.stop();
        }
    }
}
