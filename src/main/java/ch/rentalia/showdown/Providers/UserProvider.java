/*
 * Holds the current user's profile in a LiveData that screens observe. Profile data comes in
 * through setUserData, either from the login flow or from the shared onUserDataRecived callback.
 * setUserData also copies the user's notification flag into LocalDataProvider. resetProgress asks
 * RequestMaker to level up and replaces the stored user with the one returned. init() must run
 * before getInstance(), and LocalDataProvider must be initialized before setUserData is called.
 */
package ch.rentalia.showdown.Providers;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import ch.rentalia.showdown.ErrorDialog;
import ch.rentalia.showdown.RequestMaker;

public class UserProvider {

    public static class User {
        private String mFirstName;
        private String mLastName;
        private String mProfileImage;
        private int mPlaquettes;
        private int mProgress;
        /**
         * Has no getter; setUserData reads it directly to update the stored notification setting.
         */
        private boolean mNotifications;

        public User(String firstName, String lastName, String profilImageUrl, int plaquettes, int progress, boolean notification) {
            mFirstName = firstName;
            mLastName = lastName;
            mProfileImage = profilImageUrl;
            mPlaquettes = plaquettes;
            mProgress = progress;
            mNotifications = notification;
        }

        public String getFirstName() {
            return mFirstName;
        }

        public String getLastName() {
            return mLastName;
        }

        public String getProfileImage() {
            return mProfileImage;
        }

        public int getPlaquettes() {
            return mPlaquettes;
        }

        public int getProgress() {
            return mProgress;
        }
    }

    /**
     * A single static callback shared by all user-data requests. It looks up the provider only
     * when called, so a reply that arrives before init() throws.
     */
    public static final RequestMaker.OnUserDataRecived onUserDataRecived = new RequestMaker.OnUserDataRecived() {
        @Override
        public void onUserDataRecived(User user) {
            getInstance().setUserData(user);

        }

        @Override
        public void onError(Error error, AppCompatActivity activity) {
            ErrorDialog errorDialog=ErrorDialog.newInstance(error);
            errorDialog.show(activity.getSupportFragmentManager(),null);
        }
    };

    private MutableLiveData<User> mUserData;

    private static UserProvider instance;

    /**
     * Package-private: other code reaches the instance through init() and getInstance().
     */
    UserProvider() {
        mUserData = new MutableLiveData<>();
    }

    /**
     * user must be non-null, because its notification flag is read right after it is stored.
     */
    public void setUserData(User user) {
        mUserData.setValue(user);
        LocalDataProvider.getInstance().setNotificationOn(user.mNotifications);
    }

    public LiveData<User> getUserData() {
        return mUserData;
    }

    /**
     * On success the returned user goes straight into mUserData without passing through
     * setUserData, so the notification setting in LocalDataProvider keeps its earlier value.
     */
    public void resetProgress() {
        RequestMaker.getInstance().levelUp(new RequestMaker.OnLevelUp() {
            @Override
            public void onLevelUp(User user) {
                mUserData.setValue(user);
            }

            @Override
            public void onError(Error error, AppCompatActivity activity) {
                ErrorDialog errorDialog=ErrorDialog.newInstance(error);
                errorDialog.show(activity.getSupportFragmentManager(),null);
            }
        });
    }

    public static void init() {
        if (instance == null) {
            instance = new UserProvider();
        }
    }

    /**
     * Throws an Error, not an exception, when init() has not run.
     */
    public static UserProvider getInstance() {
        if (instance == null) {
            throw new Error("Can not get non initialized provider for user");
        }
        return instance;
    }
}
