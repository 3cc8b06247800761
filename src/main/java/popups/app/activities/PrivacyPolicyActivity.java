/*
 * Shows the page at AppConstants.PRIVACY_POLICY_URL in a WebView beneath a back-and-settings
 * action bar; clicks go straight to the base class handler.
 */
package popups.app.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import popups.app.R;
import popups.app.helpers.AppConstants;

public class PrivacyPolicyActivity extends  BaseMenuActivity {

    private WebView wvPrivacyPolicy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setActionbarMode(AppConstants.ACTIONBAR_MODE.BACK_SETTING);

        wvPrivacyPolicy = (WebView) findViewById(R.id.wv_privacy_policy);
        // The page loads inside the view; nothing here reports progress or load errors.
        wvPrivacyPolicy.loadUrl(AppConstants.PRIVACY_POLICY_URL);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
