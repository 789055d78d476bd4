/*
 * Hosts the app's tabbed main screen. On each creation it initializes the request maker and data
 * providers, sends first-time users to WelcomeActivity, and fetches boot data only once per
 * process. It then wires the bottom navigation and the tab manager in both directions, so
 * selecting an item switches tabs and switching tabs checks the matching item. A notification's
 * "type" extra, arriving in onCreate, onNewIntent or onStart, picks the tab to open. Firebase
 * topics are subscribed on the first launch, and onStart resends the registration token when it
 * differs from the stored one.
 */
package ch.rentalia.showdown;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import ch.rentalia.showdown.MainActivityUi.QRDialogFragment;
import ch.rentalia.showdown.MainActivityViewModels.MainActivityProvider;
import ch.rentalia.showdown.Providers.AuthProvider;
import ch.rentalia.showdown.Providers.LocalDataProvider;
import ch.rentalia.showdown.Providers.NewsProvider;
import ch.rentalia.showdown.Providers.UserProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends AppCompatActivity {

    private TextView mAppBarTitle;
    private ImageView mLinkButton;

    private static final String LOG_TAG = "MAIN_ACTIVITY";

    /**
     * Fragments implementing this set the app bar title when they are attached; see
     * onAttachFragment.
     */
    public interface NamedFragment {
        String getFragmentName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(LOG_TAG, "onCreate");

        init();
    }

    private void init() {
        // Init request maker and data providers
        RequestMaker.init(this);
        // The providers are initialized before anything below calls getInstance on them.
        LocalDataProvider.init(getApplicationContext());
        NewsProvider.init();
        AuthProvider.init();
        UserProvider.init();

        Log.d(LOG_TAG, Boolean.toString(LocalDataProvider.getInstance().isNewUser().getValue()));
        // For a new user the activity finishes before setContentView, so no layout, tabs or
        // listeners are set up.
        if(LocalDataProvider.getInstance().isNewUser().getValue()) {
            // User is using SD first time
            Intent startWelcomeActivityIntent = new Intent(this, WelcomeActivity.class);
            startActivity(startWelcomeActivityIntent);
            finish();
            return;
        }


        // The tab manager is built on the container view and this activity's fragment manager; the
        // other methods reach it through MainActivityProvider.getInstance().
        MainActivityProvider.init(R.id.main_activity_fragment_container, getSupportFragmentManager(), this);

        if(!MainActivityProvider.getInstance().isAlreadyStarted()) {
            // 1st time activity is opened since compete shut down of the app
            RequestMaker.getInstance().getDataOnBoot(new OnBootDataResult(getSupportFragmentManager(), this, getApplicationContext()));
            // Marking the start here keeps the boot request from being sent again when the
            // activity is recreated, for example on rotation.
            MainActivityProvider.getInstance().activityStarted();
        }

        setContentView(R.layout.activity_main);

        // Init front end
        BottomNavigationView navigationView = findViewById(R.id.bottomNavigationView);
        mAppBarTitle = findViewById(R.id.activity_main_appbar_page_title);

        mLinkButton = findViewById(R.id.activity_main_appbar_link_button);
        mLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goToWebsiteIntent = new Intent(Intent.ACTION_VIEW);
                goToWebsiteIntent.setData(Uri.parse("https://club-site.example/"));
                startActivity(goToWebsiteIntent);
            }
        });

        // Together with the next line, this keeps the bottom bar and the tab manager in step
        // whichever side starts the change.
        navigationView.setOnNavigationItemSelectedListener(new OnNavigationChange(mAppBarTitle));
        MainActivityProvider.getInstance().getTabFragmentManager().setOnTabChange(new OnTabChanged(navigationView, mAppBarTitle));

        Toolbar toolbar = findViewById(R.id.activity_main_appbar);


        ImageView qrCodeGetButton = findViewById(R.id.activity_main_get_qr_code);
        qrCodeGetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QRDialogFragment dialogFragment = new QRDialogFragment();
                // The QR dialog is opened through the tab manager like a normal fragment, so back
                // navigation goes through goBack.
                MainActivityProvider.getInstance().getTabFragmentManager().replaceFragment(dialogFragment);
            }
        });

        setSupportActionBar(toolbar);




        // A notification with type "2" opens the reserve tab, and the intent is then replaced by
        // an empty one, so onStart does not navigate again. Without a type extra, the home tab is
        // selected.
        handleNewIntent(getIntent());

        // Topics are subscribed once; clearing the flag stops the subscriptions from being
        // repeated on later launches.
        if(LocalDataProvider.getInstance().isFirstTime()) {
            FirebaseMessaging.getInstance().subscribeToTopic(FirebaseService.TOPIC_NAME_IMPORTANT);
            FirebaseMessaging.getInstance().subscribeToTopic(FirebaseService.TOPIC_NAME_GENERAL);

            LocalDataProvider.getInstance().setFirstTime(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent() current. The intent is acted on here when the activity is at
        // least STARTED, else in onStart.
        this.setIntent(intent);
        // Before STARTED, onStart handles the stored intent instead, so the tab manager is not
        // driven from a stopped activity.
        if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            handleNewIntent(intent);
        }
        Log.d(LOG_TAG, "onNewINtent");

    }

    private void handleNewIntent(Intent intent) {
        if(intent.hasExtra("type")) {

            // The extra is a string because FirebaseService copies it unchanged from the message
            // data.
            final int notificationType = Integer.parseInt(intent.getStringExtra("type"));

            // Types other than 1, 2 and 3 select no tab, but the intent is still cleared below.
            switch (notificationType) {
                case 1:
                case 3:
                    MainActivityProvider.getInstance().getTabFragmentManager().selectTab(R.id.navigation_home);
                    break;
                case 2:
                    MainActivityProvider.getInstance().getTabFragmentManager().selectTab(R.id.navigation_reserve);
                    break;
            }

            // Clearing the intent stops onStart, or a later recreation, from switching tabs again
            // for the same notification.
            setIntent(new Intent());
        } else {
            // An intent without a type, such as a normal launch or a repeated onNewIntent, resets
            // the view to the home tab.
            MainActivityProvider.getInstance().getTabFragmentManager().selectTab(R.id.navigation_home);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A notification tapped while the activity was stopped opens its tab now.
        if (getIntent().hasExtra("type")) {
            handleNewIntent(getIntent());
        }
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // The token is resent only when one is already stored and it differs. When
                        // nothing is stored, such as when no one is logged in, no request is made.
                        if(LocalDataProvider.getInstance().getFirebaseToken().getValue() != null && !LocalDataProvider.getInstance().getFirebaseToken().getValue().equals(task.getResult().getToken())) {
                            // Firebase Token changed -> update on db
                            RequestMaker.getInstance().updateFirebaseToken(task.getResult().getToken());
                            Log.d(LOG_TAG, "Token from main: " + task.getResult().getToken());
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once closed, the next MainActivity of this process builds its tabs anew; a recreated one
        // carries them over.
        if (isFinishing()) {
            // isFinishing() is false on a configuration-change recreation, so the provider and its
            // tab state survive that case.
            MainActivityProvider.finit(this);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("BACK_BUTTON", "Back pressed");
        // When the provider is ready, back moves through the tab manager's history instead of
        // closing the activity.
        if(MainActivityProvider.isReady()) {
            MainActivityProvider.getInstance().getTabFragmentManager().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // A fragment attached before setContentView finds mAppBarTitle still null, so its name is
        // not shown.
        if(fragment instanceof NamedFragment) {
            // Set name of app bar
            if(mAppBarTitle != null)
                mAppBarTitle.setText(((NamedFragment) fragment).getFragmentName());
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Receives the boot data request's result. It keeps the fragment manager, activity and context
     * from the onCreate that sent the request.
     */
    private static class OnBootDataResult implements RequestMaker.OnBootDataResult {

        FragmentManager mFm;
        AppCompatActivity mActivity;
        Context mContext;

        public OnBootDataResult(FragmentManager fm, AppCompatActivity activity, Context context) {
            this.mFm = fm;
            this.mActivity = activity;
            this.mContext = context;
        }

        @Override
        public void onBootDataResult(UserProvider.User user, boolean shouldShowMessage, String messageTitle, String messageBody, boolean shouldLogout) {
            Log.d("LOGOUT", "Auth token present: " + (AuthProvider.getInstance().getAuthToken().getValue() != null));
            // The user is logged out when the server asks for it and a login exists. The activity
            // is restarted only if it is resumed, so that the tabs are rebuilt for the logged-out
            // state.
            if(shouldLogout && AuthProvider.getInstance().isUserLogedIn().getValue()) {
                // User should be logged out
                AuthProvider.getInstance().logout();

                if(mActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    Log.d("HEllo", "I have run");

                    Intent intent = new Intent(mActivity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActivity.startActivity(intent);
                    mActivity.finish();
                }
            }

            // User data is stored whether or not a logout happened above.
            UserProvider.getInstance().setUserData(user);
            // A server message that arrives while the activity is not RESUMED is dropped and not
            // shown later.
            if(shouldShowMessage && mActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

                builder.setTitle(messageTitle);
                builder.setMessage(messageBody);
                builder.setPositiveButton("Okay", null);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        @Override
        public void onError(Error error, AppCompatActivity activity) {
            // The error dialog is shown on the stored fragment manager; the activity parameter is
            // not used.
            DialogFragment errorFragment = ErrorDialog.newInstance(error);
            errorFragment.show(mFm, null);
        }
    }

    private static class OnNavigationChange implements BottomNavigationView.OnNavigationItemSelectedListener {

        private TextView mPageTitle;

        public OnNavigationChange(TextView pageTitle) {
            this.mPageTitle = pageTitle;
        }

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            Log.d(LOG_TAG, "Switched");

            // An item that matches none of the five tabs leaves selectedId null, and returning
            // false keeps the bar from showing it as selected.
            Integer selectedId = null;

            if(item.getItemId() == R.id.navigation_home) selectedId = R.id.navigation_home;
            if(item.getItemId() == R.id.navigation_reserve) selectedId = R.id.navigation_reserve;
            if(item.getItemId() == R.id.navigation_news) selectedId = R.id.navigation_news;
            if(item.getItemId() == R.id.navigation_club) selectedId = R.id.navigation_club;
            if(item.getItemId() == R.id.navigation_account) selectedId = R.id.navigation_account;

            // Before the provider is ready the selection is refused, so the bar never shows a tab
            // that the manager has not opened.
            if(selectedId != null && MainActivityProvider.isReady()) {
                MainActivityProvider.getInstance().getTabFragmentManager().selectTab(selectedId);
                return true;
            } else {
                return false;
            }
        }
    }

    private static class OnTabChanged implements TabFragmentManager.OnTabChangeListener {

        private BottomNavigationView mBottomNavigationView;
        private TextView mPageTitle;

        public OnTabChanged(BottomNavigationView bottomNavigationView, TextView pageTitle) {
            this.mBottomNavigationView = bottomNavigationView;
            this.mPageTitle = pageTitle;
        }

        @Override
        public void onTabChanged(int selectedTabContainerResId) {
            // The menu positions 0 to 4 must follow the order home, reserve, news, club and
            // account; an id outside the five changes nothing.
            if(selectedTabContainerResId == R.id.navigation_home && mBottomNavigationView != null) mBottomNavigationView.getMenu().getItem(0).setChecked(true);
            if(selectedTabContainerResId == R.id.navigation_reserve && mBottomNavigationView != null) mBottomNavigationView.getMenu().getItem(1).setChecked(true);
            if(selectedTabContainerResId == R.id.navigation_news && mBottomNavigationView != null) mBottomNavigationView.getMenu().getItem(2).setChecked(true);
            if(selectedTabContainerResId == R.id.navigation_club && mBottomNavigationView != null) mBottomNavigationView.getMenu().getItem(3).setChecked(true);
            if(selectedTabContainerResId == R.id.navigation_account && mBottomNavigationView != null) mBottomNavigationView.getMenu().getItem(4).setChecked(true);
        }
    }

}
