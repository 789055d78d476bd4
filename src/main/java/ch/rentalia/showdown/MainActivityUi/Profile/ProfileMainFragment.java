/*
 * Shows the user's profile (names, plaque count, progress, photo and chip) and hosts its actions:
 * cash-out, claiming a full progress bar, the notification switch and the privacy page. The views
 * draw from two LiveData sources, UserProvider's user data and LocalDataProvider's notification
 * flag. Both are observed with the view lifecycle owner, so updates stop when the view is
 * destroyed. onStart asks RequestMaker for fresh user data, which flows into UserProvider and back
 * into the observer set up in onViewCreated. Notification changes go through a server request and
 * reach the switch only through the flag observer.
 */
package ch.rentalia.showdown.MainActivityUi.Profile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import ch.rentalia.showdown.ErrorDialog;
import ch.rentalia.showdown.FirebaseService;
import ch.rentalia.showdown.MainActivity;
import ch.rentalia.showdown.MainActivityUi.Home.WinChipsDialog;
import ch.rentalia.showdown.MainActivityViewModels.MainActivityProvider;
import ch.rentalia.showdown.Providers.LocalDataProvider;
import ch.rentalia.showdown.Providers.UserProvider;
import ch.rentalia.showdown.R;
import ch.rentalia.showdown.RequestMaker;
import ch.rentalia.showdown.WebViewActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;

public class ProfileMainFragment extends Fragment implements MainActivity.NamedFragment {

    private static final String LOG_TAG = "fragment_profile";

    /**
     * Static, so it outlives any single fragment instance. Success and error both clear the
     * in-flight flag so the switch can send again, and on success the returned user replaces the
     * shared user data.
     */
    private static final RequestMaker.OnUpdateNotificationResult onNotificationsResult = new RequestMaker.OnUpdateNotificationResult() {
        @Override
        public void onNotificationUpdateResult(UserProvider.User user) {
            UserProvider.getInstance().setUserData(user);
            notificationToggleSent = false;
        }

        @Override
        public void onError(Error error, AppCompatActivity activity) {
            ErrorDialog.newInstance(error).show(activity.getSupportFragmentManager(), null);
            notificationToggleSent = false;
        }
    };

    private SwitchCompat mNotificationToggle;
    /**
     * True while a notification update is in flight. Being static, it is shared by every instance
     * and blocks a second request until a callback clears it.
     */
    private static boolean notificationToggleSent = false;

    public ProfileMainFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_main_fragment_profile_main, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        final TextView firstNameText = view.findViewById(R.id.activity_main_fragment_profile_main_first_name);
        final TextView lastNameText = view.findViewById(R.id.activity_main_fragment_profile_main_last_name);
        final TextView plaquetteCountText = view.findViewById(R.id.activity_main_fragment_profile_main_plaquettes_number);
        final TextView progressText = view.findViewById(R.id.activity_main_fragment_profile_main_progress_text);
        final ProgressBar progressBar = view.findViewById(R.id.activity_main_fragment_profile_main_progress_bar);
        final ImageView profileImage = view.findViewById(R.id.activity_main_fragment_profile_main_user_image);
        final ImageView chip = view.findViewById(R.id.activity_main_fragment_profile_main_chip);
        final LinearLayout plaquetteContainer = view.findViewById(R.id.activity_main_fragment_profile_main_plaquettes_container);
        final Button cashoutButton = view.findViewById(R.id.activity_main_fragment_profile_main_cash_out_button);
        SwitchCompat notificationToggleLocal = view.findViewById(R.id.activity_main_fragment_profile_main_notification_toggle);

        UserProvider.getInstance().getUserData().observe(getViewLifecycleOwner(), new Observer<UserProvider.User>() {
            @Override
            public void onChanged(UserProvider.User userData) {
                // Null means no user data is loaded yet, and the views keep their layout defaults.
                if (userData == null)
                    return;

                firstNameText.setText(userData.getFirstName());
                lastNameText.setText(userData.getLastName().toUpperCase());
                plaquetteCountText.setText("" + userData.getPlaquettes());
                progressText.setText(userData.getProgress() + "%");
                progressBar.setProgress(userData.getProgress());
                Glide.with(ProfileMainFragment.this)
                        .load(userData.getProfileImage())
                        .into(profileImage);

                // With zero plaques the button is disabled and tinted grey, and any other count
                // enables it with a green tint. The tint goes on a wrapped copy of the background
                // so that DrawableCompat can apply it on all API levels.
                if (userData.getPlaquettes() == 0) {
                    cashoutButton.setEnabled(false);
                    Drawable wrapDrawable = DrawableCompat.wrap(cashoutButton.getBackground());
                    DrawableCompat.setTint(wrapDrawable, Color.rgb(216, 216, 216));

                } else {
                    cashoutButton.setEnabled(true);
                    Drawable wrapDrawable = DrawableCompat.wrap(cashoutButton.getBackground());
                    DrawableCompat.setTint(wrapDrawable, Color.rgb(92, 183, 141));
                }

                // The chip shows as active only at exactly 100, the same value the claim check on
                // the plaque container requires.
                if (userData.getProgress() == 100)
                    chip.setImageResource(R.drawable.chip_active);
                else
                    chip.setImageResource(R.drawable.chip_inactive);
            }
        });

        plaquetteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Claiming works only at progress 100, and taps before that do nothing. For
                // example, with 4 plaques the dialog gets 1 and 5, and then the progress is reset.
                if (UserProvider.getInstance().getUserData().getValue() != null &&
                        UserProvider.getInstance().getUserData().getValue().getProgress() == 100) {
                    WinChipsDialog.newInstance(1, UserProvider.getInstance().getUserData().getValue().getPlaquettes()+1).show(getFragmentManager(), null);
                    UserProvider.getInstance().resetProgress();
                }
            }
        });

        cashoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CashOutDialog cashOutDialog = new CashOutDialog();
                final MainActivityProvider mainActivityProvider = MainActivityProvider.getInstance();
                // CashOutDialog is shown as a tab page through the tab manager, not with
                // DialogFragment.show; after a scan it calls goBack on this same manager.
                mainActivityProvider.getTabFragmentManager().replaceFragment(cashOutDialog);
            }
        });

        mNotificationToggle = notificationToggleLocal;
        Log.d(LOG_TAG, "is selected " + notificationToggleLocal.isSelected());
        Log.d(LOG_TAG, "is checked " + notificationToggleLocal.isChecked());
        notificationToggleLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!notificationToggleSent) {
                    notificationToggleSent = true;
                    // The request asks for the opposite of the stored flag rather than of the
                    // switch state, so a switch that is out of sync still flips the stored
                    // setting.
                    RequestMaker.getInstance().updateNotifications(!LocalDataProvider.getInstance().isNotificationOn().getValue(), onNotificationsResult);
                }
                // Revert the switch's own toggle, also while a request is pending; the server
                // result updates it via the observer
                notificationToggleLocal.setChecked(!notificationToggleLocal.isChecked());
            }
        });

        final LinearLayout privacyHolder = view.findViewById(R.id.activity_main_fragment_profile_main_privacy);
        privacyHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra(WebViewActivity.ARG_URL, "http://app-site.example/privacypolicy");
                startActivity(intent);
            }
        });

        // Matches push topics to the flag. When on, it subscribes to both topics; when off, it
        // drops only the general topic and keeps the important one subscribed. It then sets the
        // switch to the flag's value.
        LocalDataProvider.getInstance().isNotificationOn().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isNotificationOn) {
                if (isNotificationOn) {
                    FirebaseMessaging.getInstance().subscribeToTopic(FirebaseService.TOPIC_NAME_GENERAL);
                    FirebaseMessaging.getInstance().subscribeToTopic(FirebaseService.TOPIC_NAME_IMPORTANT);
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(FirebaseService.TOPIC_NAME_GENERAL);
                    FirebaseMessaging.getInstance().subscribeToTopic(FirebaseService.TOPIC_NAME_IMPORTANT);
                }
                notificationToggleLocal.setChecked(isNotificationOn);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen refreshes the data; the observer added
        // in onViewCreated, which runs earlier, receives the result.
        RequestMaker.getInstance().getUserData(UserProvider.onUserDataRecived);
    }

    @Override
    public String getFragmentName() {
        return getResources().getString(R.string.activity_main_fragment_profile_main_title);
    }

    /**
     * Takes no arguments and gives the same result as the public constructor.
     */
    public static ProfileMainFragment newInstance() {
        ProfileMainFragment fragment = new ProfileMainFragment();
        return fragment;
    }
}
