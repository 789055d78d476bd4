/*
 * Keeps the app's local session and settings state in the private "local_data" SharedPreferences
 * file and mirrors most keys in LiveData so screens can observe them. The constructor loads every
 * key once with a default. Each setter then updates the in-memory value and writes the key back
 * with apply(), which returns before the disk write finishes. There is one instance per process:
 * it is created by init(Context) and read through getInstance(). All instance methods are
 * synchronized on it.
 */
package ch.rentalia.showdown.Providers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class LocalDataProvider {

    //SHARE PREFERENCES
    private static final String SHARED_PREFERENCES_NAME = "local_data";

    /**
     * Key names inside the preferences file; changing one makes existing installs fall back to
     * that key's default.
     */
    private static final String SHARED_PREFERENCES_IS_USER_LOGGED_IN = "is_user_logged_in";
    private static final String SHARED_PREFERENCES_IS_USER_NEW = "is_user_user_new";
    private static final String SHARED_PREFERENCES_AUTH_TOKEN = "user_token";
    private static final String SHARED_PREFERENCES_SEAT_RESERVED = "seat_reserved";
    private static final String SHARED_PREFERENCES_NOTIFICATION = "notification";
    private static final String SHARED_PREFERENCES_SELECTED_SEAT = "selected_seat";
    private static final String SHARED_PREFERENCES_SUBED_TO_RESERVE = "subed_to_reserve";

    private static final String SHARED_PREFERENCES_FIREBASE_TOKEN = "firebase_token";

    private static final String SHARED_PREFERENCES_FIRST_TIME = "first_time";

    /**
     * Assigned once in the constructor and never replaced.
     */
    private SharedPreferences mSharedPreferences;

    private static LocalDataProvider instance;


    //OBSERVED MEMBERS
    private MutableLiveData<Boolean> mIsUserLoggedIn;
    private MutableLiveData<Boolean> mIsUserNew;
    private MutableLiveData<String> mUserToken;
    private MutableLiveData<Boolean> mSeatReserved;
    private MutableLiveData<Boolean> mNotification;
    private MutableLiveData<String> mFirebaseToken;
    private MutableLiveData<Boolean> mSubedToReserve;
    /**
     * Plain field rather than LiveData, so changes reach only callers that poll isFirstTime().
     */
    private boolean mFirstTime;

    /**
     * Defaults when a key is absent: logged out, new user, empty token, no seat reserved,
     * notifications on, empty Firebase token, not subscribed, first time true. setValue must run
     * on the main thread, so init has to be called from it.
     */
    private LocalDataProvider(Context context) {
        mSharedPreferences = null;
        mIsUserLoggedIn = new MutableLiveData<>();
        mIsUserNew = new MutableLiveData<>();
        mUserToken = new MutableLiveData<>();
        mSeatReserved = new MutableLiveData<>();
        mNotification = new MutableLiveData<>();
        mFirebaseToken = new MutableLiveData<>();
        mSubedToReserve = new MutableLiveData<>();

        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        mIsUserLoggedIn.setValue(mSharedPreferences.getBoolean(SHARED_PREFERENCES_IS_USER_LOGGED_IN, false));
        mIsUserNew.setValue(mSharedPreferences.getBoolean(SHARED_PREFERENCES_IS_USER_NEW, true));
        mUserToken.setValue(mSharedPreferences.getString(SHARED_PREFERENCES_AUTH_TOKEN, ""));
        mSeatReserved.setValue(mSharedPreferences.getBoolean(SHARED_PREFERENCES_SEAT_RESERVED, false));
        mNotification.setValue(mSharedPreferences.getBoolean(SHARED_PREFERENCES_NOTIFICATION, true));
        mFirebaseToken.setValue(mSharedPreferences.getString(SHARED_PREFERENCES_FIREBASE_TOKEN, ""));
        mSubedToReserve.setValue(mSharedPreferences.getBoolean(SHARED_PREFERENCES_SUBED_TO_RESERVE, false));
        mFirstTime=mSharedPreferences.getBoolean(SHARED_PREFERENCES_FIRST_TIME, true);
    }

    public synchronized LiveData<Boolean> isUserLogedIn() {
        return mIsUserLoggedIn;
    }

    public synchronized LiveData<Boolean> isNewUser() {
        return mIsUserNew;
    }

    /**
     * Allowed only while logged out. The token, the logged-in flag and the new-user flag go into
     * one editor, so apply() stores all three together.
     */
    public synchronized void setAuthToken(String token) {
        if (mIsUserLoggedIn.getValue()) {
            throw new IllegalStateException("Can not set token for already logged in user. Use refresh token");
        }
        mUserToken.setValue(token);
        mIsUserLoggedIn.setValue(true);
        mIsUserNew.setValue(false);
        mSharedPreferences.edit().putBoolean(SHARED_PREFERENCES_IS_USER_LOGGED_IN, true).putString(SHARED_PREFERENCES_AUTH_TOKEN, token).putBoolean(SHARED_PREFERENCES_IS_USER_NEW, false).apply();
    }

    /**
     * Reverses setAuthToken: it clears the token to "" and sets the new-user flag back to true,
     * both in memory and in preferences.
     */
    public synchronized void logoutUser() {
        if (!mIsUserLoggedIn.getValue()) {
            throw new IllegalStateException("Can not logout for already logged out user");
        }
        mUserToken.setValue("");
        mIsUserLoggedIn.setValue(false);
        mIsUserNew.setValue(true);
        mSharedPreferences.edit().putBoolean(SHARED_PREFERENCES_IS_USER_LOGGED_IN, false).putString(SHARED_PREFERENCES_AUTH_TOKEN, "").putBoolean(SHARED_PREFERENCES_IS_USER_NEW, true).apply();
    }

    /**
     * Only the observed token changes here; no preference key is written.
     */
    public synchronized void refreshAuthToken(String token) {
        if (!mIsUserLoggedIn.getValue()) {
            throw new IllegalStateException("Can not refresh token for not logged in user");
        }
        mUserToken.setValue(token);
    }

    /**
     * Throws when logged out, so callers must check isUserLogedIn() first.
     */
    public synchronized LiveData<String> getAuthToken() {
        if (!mIsUserLoggedIn.getValue()) {
            throw new IllegalStateException("Can not get auth token for non logged in users");
        }
        return mUserToken;
    }

    public synchronized LiveData<Boolean> isSeatReserved() {
        return mSeatReserved;
    }

    public synchronized LiveData<Boolean> isNotificationOn() {
        return mNotification;
    }

    public synchronized void setNotificationOn(boolean on) {
        mNotification.setValue(on);
        mSharedPreferences.edit().putBoolean(SHARED_PREFERENCES_NOTIFICATION, on).apply();
    }

    /**
     * postValue queues the change for the main thread, so this method can be called from a
     * background thread. An immediate getValue() may still return the old token.
     */
    public synchronized void setFirebaseToken(String token) {
        mFirebaseToken.postValue(token);
        mSharedPreferences.edit().putString(SHARED_PREFERENCES_FIREBASE_TOKEN, token).apply();
    }

    public synchronized void setSubedToReserve(boolean subed) {
        mSubedToReserve.setValue(subed);
        mSharedPreferences.edit().putBoolean(SHARED_PREFERENCES_SUBED_TO_RESERVE, subed).apply();
    }

    public synchronized LiveData<Boolean> isSubedToReserve() {
        return mSubedToReserve;
    }

    public synchronized LiveData<String> getFirebaseToken() {
        return mFirebaseToken;
    }

    /**
     * Reflects the value loaded at construction or the last setFirstTime call.
     */
    public synchronized boolean isFirstTime() {
        return mFirstTime;
    }

    public synchronized void setFirstTime(boolean firstTime) {
        mFirstTime = firstTime;
        mSharedPreferences.edit().putBoolean(SHARED_PREFERENCES_FIRST_TIME,firstTime).apply();
    }

    /**
     * Keeps the application context, so the singleton holds no Activity. Later calls are ignored
     * even if they pass a different context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new LocalDataProvider(context.getApplicationContext());
        }
    }

    /**
     * Throws IllegalStateException before init(Context) has run.
     */
    public static LocalDataProvider getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Can not get instance for not initialized local data provider");
        }
        return instance;
    }


}
