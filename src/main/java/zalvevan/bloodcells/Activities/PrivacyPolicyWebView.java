/*
 * Loads the privacy policy page from the backend into a web view.
 */
package zalvevan.bloodcells.Activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import zalvevan.bloodcells.Configs.Config;
import zalvevan.bloodcells.R;

/**
 * Shows the privacy policy page from the server.
 */
public class PrivacyPolicyWebView extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        WebView webView = findViewById(R.id.privacyPolicyWebView);
        // With a WebViewClient set, links open inside this view instead of passing the URL to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Config.PRIVACY_POLICY_URL);
    }
}
