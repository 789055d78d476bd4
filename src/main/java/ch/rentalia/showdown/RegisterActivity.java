/*
 * Entry screen that sets up the shared request maker and the data providers, then shows the main
 * fragment in the window's content area. RequestMaker is initialized with this activity in
 * onCreate and released with the same activity in onDestroy, so those two calls bracket its use.
 */
package ch.rentalia.showdown;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ch.rentalia.showdown.Providers.AuthProvider;
import ch.rentalia.showdown.Providers.LocalDataProvider;
import ch.rentalia.showdown.Providers.NewsProvider;
import ch.rentalia.showdown.Providers.UserProvider;
import ch.rentalia.showdown.RegisterActivityUi.MainFragment;

public class RegisterActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RequestMaker.init(this);
        LocalDataProvider.init(getApplicationContext());
        NewsProvider.init();
        AuthProvider.init();
        UserProvider.init();
        setContentView(R.layout.activity_register);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, MainFragment.newInstance()).commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        RequestMaker.finit(this);
    }
}
