/*
 * Shows the forgot-password layout under the back-and-setting action bar, adding no listeners or
 * behavior beyond the base activity's back button.
 */
package popups.app.activities;

import android.os.Bundle;

import popups.app.R;
import popups.app.helpers.AppConstants;

public class ForgotPasswordActivity extends BaseMenuActivity {

	// --- Constructor ----
	public ForgotPasswordActivity() {

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpassword);
		setActionbarMode(AppConstants.ACTIONBAR_MODE.BACK_SETTING);
	}
}
