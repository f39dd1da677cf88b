/*
 * Fills the screen with a WebView and loads the URL Config.privacyLink holds when onCreate runs;
 * the link is read once, not watched.
 */
package quavelio.mirror.Studio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import quavelio.mirror.Studio.parser.Config;

/**
 * Shows the privacy policy at Config.privacyLink.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(Config.privacyLink);
    }
}
