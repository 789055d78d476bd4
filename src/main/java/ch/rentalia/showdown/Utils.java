package ch.rentalia.showdown;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ch.rentalia.showdown.Providers.LocalDataProvider;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;

public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Whole pixels for the given density-independent size, rounded to the nearest pixel.
     */
    public static int convertDpToPixel(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The request that registers a new push token for the logged-in user. LocalDataProvider must
     * be initialised and the user logged in, because the auth token goes along.
     */
    public static Request getRequstForUpdateOfKey(String key) {
        HttpUrl url = HttpUrl.parse(RequestMaker.BASE_URL + "/updateFirebaseToken")
                .newBuilder()
                .addQueryParameter("token", LocalDataProvider.getInstance().getAuthToken().getValue())
                .addQueryParameter("firebase_token", key)
                .build();

        return new Request.Builder()
                .url(url)
                .build();
    }
}
