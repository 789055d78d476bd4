/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a notification, and sends new
 * registration tokens to the server. onCreate must run first: it creates the two notification
 * channels on Android O and later, builds the OkHttp client used by both other paths, and
 * initializes LocalDataProvider. showNotification reads "title", "text", "icon" and "type" from
 * the message data, may fetch the icon over HTTPS, and attaches a PendingIntent that opens
 * MainActivity with the type as an extra. MainActivity reads that extra to pick a tab. onNewToken
 * posts the token asynchronously and stores it locally only after an HTTP 200.
 */
package ch.rentalia.showdown;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ch.rentalia.showdown.Providers.LocalDataProvider;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the firebase service, it creates the notification channels and builds notifications.
 * It also handles firebase token updates
 */
public class FirebaseService extends FirebaseMessagingService {

    /**
     * Tag for every log line in this service except the one in onMessageReceived.
     */
    private final static String LOG_TAG = "FirebaseService";

    /**
     * Topic names that MainActivity subscribes to on the app's first launch.
     */
    public final static String TOPIC_NAME_GENERAL = "all";
    public final static String TOPIC_NAME_IMPORTANT = "important";

    private final static int CHANGE_SCREEN_REQUEST_CODE = 0;

    // Notification channels
    private final static String CHANNEL_IMPORTANT_NAME = "Important";
    public final static String CHANNEL_IMPORTANT_DESCRIPTION = "This channel is used for important notifications please dont turn it off.";

    public final static String CHANNEL_GENERAL_NAME = "General";
    public final static String CHANNEL_GENERAL_DESCRIPTION = "General chanel for notifications";

    /**
     * Shared by the blocking icon download in showNotification and the queued token update in
     * onNewToken.
     */
    private OkHttpClient mClient;

    @Override
    public void onCreate() {
        super.onCreate();

        // Channels exist only from Android O on; creating a channel whose id already exists does
        // not reset an importance the user has changed, so this is repeated on every service
        // start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(LOG_TAG, "Creating general chanel");
            NotificationManager nm = getSystemService(NotificationManager.class);

            NotificationChannel generalChanel = new NotificationChannel(getResources().getString(R.string.default_notification_chanel), CHANNEL_GENERAL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            generalChanel.setDescription(CHANNEL_GENERAL_DESCRIPTION);
            nm.createNotificationChannel(generalChanel);

            NotificationChannel importantChannel = new NotificationChannel(getString(R.string.important_notification_channel), CHANNEL_IMPORTANT_NAME, NotificationManager.IMPORTANCE_HIGH);
            importantChannel.setDescription(CHANNEL_IMPORTANT_DESCRIPTION);
            nm.createNotificationChannel(importantChannel);
        }

        mClient = new OkHttpClient();
        LocalDataProvider.init(getApplicationContext());
        // LocalDataProvider has to be initialized here as well, because the service can start
        // without MainActivity having run.
        Log.d(LOG_TAG, LocalDataProvider.getInstance().isNotificationOn().getValue() + "");
    }



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("FIREBASE_SERVICE", "message revicde");
        showNotification(remoteMessage);
    }

    private void showNotification(RemoteMessage remoteMessage) {
        Log.d(LOG_TAG, "Hello from service");

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());


        // Each notification starts on the default channel; type 3 is moved to the important
        // channel further down.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getResources().getString(R.string.default_notification_chanel));

        builder.setContentTitle(remoteMessage.getData().get("title"));
        builder.setContentText((remoteMessage.getData().get("text")));

        // Only icon URLs starting with "https" are fetched; any other value is ignored and the
        // notification is shown without a large icon.
        if(remoteMessage.getData().containsKey("icon")) {
            // Load image and use it as large icon
            if(remoteMessage.getData().get("icon").startsWith("https")) {
                try {
                    Request imageRequest = new Request.Builder()
                            .url(new URL(remoteMessage.getData().get("icon")))
                            .build();
                    // execute() blocks until the image arrives. A bad URL or a failed request is
                    // only logged, and the notification is still shown.
                    Response imageResponse = mClient.newCall(imageRequest).execute();

                    builder.setLargeIcon(BitmapFactory.decodeStream(imageResponse.body().byteStream()));
                    imageResponse.body().close();
                } catch (MalformedURLException e) {
                    Log.e(LOG_TAG, "Not valid url: " + remoteMessage.getData().get("icon"));
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Error fetching image " + e.getMessage());
                }
            }

        }

        // The intent targets MainActivity explicitly. With CLEAR_TOP and SINGLE_TOP a running
        // instance receives it in onNewIntent instead of a new one being started.
        Intent startMainActivity = new Intent();
        startMainActivity.setClass(getApplicationContext(), MainActivity.class);

        //Avoids multiple instances of MainActivity to run
        startMainActivity.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if(remoteMessage.getData().containsKey("type")) {
            // The type travels as the raw string from the message; MainActivity.handleNewIntent
            // parses it and opens home for 1 and 3, reserve for 2.
            startMainActivity.putExtra("type", remoteMessage.getData().get("type"));
        }

        int notificationType = Integer.parseInt(remoteMessage.getData().get("type"));

        // The type is the request code, so notifications of different types keep their own
        // PendingIntent and FLAG_UPDATE_CURRENT only replaces the extras of one of the same type.
        PendingIntent startMainActivityPendingIntent = PendingIntent.getActivity(getApplicationContext(), CHANGE_SCREEN_REQUEST_CODE + notificationType, startMainActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(startMainActivityPendingIntent);
        builder.setAutoCancel(true);


        // Before Android O there are no channels, so the app's own notification setting is checked
        // here; type 3 is shown even when that setting is off.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if(!LocalDataProvider.getInstance().isNotificationOn().getValue() && notificationType != 3) {
                // Do not print notification
                return;
            }
        } else {
            // From O on, no setting check is made here, and type 3 is routed to the
            // high-importance channel created in onCreate.
            if(notificationType == 3) {
                // Important notifications use their own channel
                builder.setChannelId(getString(R.string.important_notification_channel));
            }
        }

        // Both branches use the same small icon; the white accent color is set only on Lollipop
        // and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.showdown_notification_logo);
            builder.setColor(Color.WHITE);
        } else {
            builder.setSmallIcon(R.drawable.showdown_notification_logo);
        }

        // The id is a random value from 0 to 99, and notifying with an id that is still showing
        // replaces that notification.
        notificationManager.notify((int) (Math.random() * 100), builder.build());
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // Tokens are sent only for logged-in users. Otherwise nothing is stored, and
        // MainActivity.onStart compares the current token with the stored one.
        if(!LocalDataProvider.getInstance().isUserLogedIn().getValue()) {
            // User is not logged in no update necessary
            return;
        }

        Request updateRequest = Utils.getRequstForUpdateOfKey(token);

        // enqueue runs the request off the calling thread, and the callbacks below run on OkHttp's
        // worker thread.
        mClient.newCall(updateRequest).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(LOG_TAG, "Failed to update firebase token: " + e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject jsonResult = new JSONObject(response.body().string());
                    Log.d(LOG_TAG, jsonResult.toString());

                    int status = response.code();
                    String errorMessage = jsonResult.getString("error");

                    // The local token is replaced only on status 200; any other status leaves the
                    // old value, so a later mismatch check in MainActivity can resend.
                    if(status == 200) {
                        // Update local token
                        LocalDataProvider.getInstance().setFirebaseToken(token);
                    } else {
                        Log.e(LOG_TAG, errorMessage);
                    }

                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Failed to parse response " + e.getMessage());
                }
            }

        });
    }


}
