package permissiondialog;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.lemon.freecall.king.R;

/**
 * Shows the page in the "url" extra under a title naming it: the privacy policy when
 * "privateRule" is true, else the user agreement.
 */
public class RuleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getBooleanExtra("privateRule", false) ? R.string.privacy_policy : R.string.user_agreement);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
