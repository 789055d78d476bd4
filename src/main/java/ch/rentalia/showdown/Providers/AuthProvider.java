/*
 * Exposes login, logout and token refresh for the app while keeping all session state in the
 * LocalDataProvider singleton. login sends the credentials through RequestMaker and hands the
 * reply to OnAuthResult. On success, OnAuthResult stores the token, which also marks the user as
 * logged in, and passes the returned user to UserProvider. On error, it shows an ErrorDialog on
 * the activity supplied by the callback. init() must run before getInstance(), and
 * LocalDataProvider and UserProvider must already be initialized before any call here.
 */
package ch.rentalia.showdown.Providers;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import ch.rentalia.showdown.ErrorDialog;
import ch.rentalia.showdown.RequestMaker;

public class AuthProvider {

    private static AuthProvider instance;

    //OBSERVERS
    public LiveData<Boolean> isUserLogedIn() {
        return LocalDataProvider.getInstance().isUserLogedIn();
    }

    public LiveData<String> getAuthToken() {
        return LocalDataProvider.getInstance().getAuthToken();
    }


    /**
     * Fails fast while a session exists, because LocalDataProvider.setAuthToken would otherwise
     * throw later inside the callback.
     */
    public void login(String username, String password) {
        if (LocalDataProvider.getInstance().isUserLogedIn().getValue()) {
            throw new IllegalStateException("Can not login user when already logged in");
        }

        RequestMaker.getInstance().authenticate(username, password, new OnAuthResult());
    }

    public void changePassword(String newPassword) {

    }

    /**
     * Clears the stored token and flags through LocalDataProvider, which repeats the same
     * logged-in check.
     */
    public void logout() {
        if (!LocalDataProvider.getInstance().isUserLogedIn().getValue()) {
            throw new IllegalStateException("Can not logout user that is not logged in");
        }
        LocalDataProvider.getInstance().logoutUser();
    }

    public void refreshAuthToken(String refreshToken) {
        if (!LocalDataProvider.getInstance().isUserLogedIn().getValue()) {
            throw new IllegalStateException("Can not refresh token for not logged in users");
        }
        LocalDataProvider.getInstance().refreshAuthToken(refreshToken);
    }

    /**
     * Repeated calls keep the first instance.
     */
    public static void init() {
        if (instance == null) {
            instance = new AuthProvider();
        }
    }

    /**
     * Uses Error rather than an exception, so a missing init() is not caught by ordinary exception
     * handlers.
     */
    public static AuthProvider getInstance() {
        if (instance == null) {
            throw new Error("Can not get instance of not initialized auth provider");
        }
        return instance;
    }

    /**
     * Stateless callback, so a new one per login carries no data between requests.
     */
    private static class OnAuthResult implements RequestMaker.OnAuthenticateResult {

        @Override
        public void onAuthenticateResult(RequestMaker.AuthResponseData responseData) {
            // Set the token first: this flips the logged-in flag that observers of isUserLogedIn
            // react to.
            LocalDataProvider.getInstance().setAuthToken(responseData.getToken());
            UserProvider.getInstance().setUserData(responseData.getUser());
            Log.d("AUTH_PROVIDER", "User authenticated");
        }

        @Override
        public void onError(Error error, AppCompatActivity activity) {
            ErrorDialog errorDialog=ErrorDialog.newInstance(error);
            errorDialog.show(activity.getSupportFragmentManager(),null);
        }
    }

}
