/*
 * Displays the page at TERMS_CONDITIONS_URL in a WebView below the back-style action bar and
 * reports the screen to the app tracker.
 */
package popups.app.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import popups.app.R;
import popups.app.helpers.AppConstants;
import popups.app.app.AppController;

public class TermConditionActivity extends BaseMenuActivity {

    private WebView wvTermCondition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_condition);
        setActionbarMode(AppConstants.ACTIONBAR_MODE.BACK_SETTING);
        wvTermCondition = (WebView)findViewById(R.id.wv_term_condition);
        wvTermCondition.loadUrl(AppConstants.TERMS_CONDITIONS_URL);

        //track the screen
        AppController.getInstance().initAppTracker("Term Condition Screen", AppController.TrackerName.APP_TRACKER);
    }

    /**
     * Overridden only to pass clicks on to BaseMenuActivity.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
    }
}
