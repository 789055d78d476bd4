/*
 * Shows one web page whose URL comes from the starting intent under ARG_URL, with JavaScript
 * turned on.
 */
package ch.rentalia.showdown;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

    public static final String ARG_URL = "arg_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        WebView webView = findViewById(R.id.activity_privacy_policy_web_view);
        // JavaScript is enabled before loadUrl, so scripts on the first page can already run.
        webView.getSettings().setJavaScriptEnabled(true);
        Intent intent = this.getIntent();
        String url = intent.getStringExtra(ARG_URL);
        webView.loadUrl(url);
    }
}
