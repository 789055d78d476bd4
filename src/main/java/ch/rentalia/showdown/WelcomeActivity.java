/*
 * Hosts the welcome flow. It sets up RequestMaker and the app-wide providers, shows PagerFragment
 * as the content, lets back presses step through the pages, and releases RequestMaker on destroy.
 */
package ch.rentalia.showdown;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import ch.rentalia.showdown.Providers.AuthProvider;
import ch.rentalia.showdown.Providers.LocalDataProvider;
import ch.rentalia.showdown.Providers.NewsProvider;
import ch.rentalia.showdown.Providers.UserProvider;
import ch.rentalia.showdown.WelcomeActivityUi.PagerFragment;
import ch.rentalia.showdown.WelcomeActivityUi.ViewModel;

public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All of this runs on every creation, including after recreation, before PagerFragment is
        // placed again.
        RequestMaker.init(this);
        LocalDataProvider.init(this.getApplicationContext());
        NewsProvider.init();
        AuthProvider.init();
        UserProvider.init();
        setContentView(R.layout.activity_register);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, PagerFragment.newInstance()).commit();
    }

    @Override
    public void onBackPressed() {
        ViewModel viewModel = ViewModelProviders.of(this).get(ViewModel.class);
        // While the view model reports a callback, back goes to the previous page instead of
        // leaving the activity.
        if (viewModel.isCallbackSet()) viewModel.prevPage();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with RequestMaker.init in onCreate, passing the same activity.
        RequestMaker.finit(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
