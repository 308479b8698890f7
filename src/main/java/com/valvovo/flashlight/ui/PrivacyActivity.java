/*
 * Loads a web-hosted privacy policy into a WebView, with a back button wired to BackClickListener;
 * the WebView is detached from its layout and destroyed when the activity ends.
 */
package com.valvovo.flashlight.ui;

import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.valvovo.flashlight.R;

public class PrivacyActivity extends FragmentActivity {
    private WebView webView;
    private LinearLayout layout;
    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        layout = (LinearLayout) findViewById(R.id.privacy_layout);
        webView = (WebView) findViewById(R.id.privacy_webview);
        backButton = (Button) findViewById(R.id.privacy_back);

        // The listener receives this activity so it can act on it when the button is pressed.
        backButton.setOnClickListener(new BackClickListener(this));
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        // Any cached copy is shown even if stale; the network is used only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl("http://policy.example/privacy-policy-5");

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the WebView from its parent first means destroy() runs on a view no longer in
        // the hierarchy.
        layout.removeView(webView);
        webView.destroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu has no entries.
        return true;
    }

}
