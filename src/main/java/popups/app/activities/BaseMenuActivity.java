/*
 * Base activity that replaces the action bar with a custom view holding a left image button, a
 * right image button and a right text button, and lets subclasses switch among preset arrangements
 * of them. onCreate inflates the view and makes this activity the click listener for each button
 * it finds. setActionbarMode stores the mode that onClick later reads to decide whether the left
 * button goes back. Subclasses call super.onCreate before setActionbarMode, since the button
 * fields stay null until then, and call showAdmob after setContentView.
 */
package popups.app.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import popups.app.R;
import popups.app.helpers.AppConstants;

public class BaseMenuActivity extends Activity implements View.OnClickListener {
	// ---- Properties ----
	private ImageButton imageRight;
	private ImageButton imageLeft;
	private Button btnRight;
	/**
	 * Last mode passed to setActionbarMode; holds the int default 0 until that runs.
	 */
	private int currentMode;

	// ---- Constructor method ----
	public BaseMenuActivity() {

	}

	// ---- Events method ----
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);

		// set custom view to actionbar
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Inflated with a null parent, so the root layout parameters from the XML are not applied.
		View mCustomView = mInflater.inflate(
				R.layout.actionbar_basemenu_activity, null);

		imageRight = (ImageButton) mCustomView
				.findViewById(R.id.btn_img_setting);
		// Each lookup is null-checked, so a button missing from the layout leaves its field null
		// and every later setter skips it.
		if (imageRight != null)
			imageRight.setOnClickListener(BaseMenuActivity.this);

		imageLeft = (ImageButton) mCustomView.findViewById(R.id.btn_img_menu);
		if (imageLeft != null)
			imageLeft.setOnClickListener(BaseMenuActivity.this);

		btnRight = (Button) mCustomView.findViewById(R.id.btn_custom_setting);
		if (btnRight != null)
			btnRight.setOnClickListener(BaseMenuActivity.this);

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	public void onClick(View v) {
		// Check events
		switch (v.getId()) {
		case R.id.btn_img_menu:
			// Left button goes back in the modes that show the back icon
			switch (currentMode) {
			// These three modes show the back icon on the left; in the menu modes the same button
			// shows the burger icon and a click does nothing here.
			case AppConstants.ACTIONBAR_MODE.BACK_SETTING:
			case AppConstants.ACTIONBAR_MODE.BACK_SHARE:
			case AppConstants.ACTIONBAR_MODE.BACK_BUTTON:
				// Calls the Activity implementation directly, so any onBackPressed override in a
				// subclass is bypassed.
				super.onBackPressed();
				break;
			default:
				break;
			}
			break;

		case R.id.btn_img_setting:
			// No action is bound to the setting button in any mode
			switch (currentMode) {
			default:
				break;
			}
			break;
		}
	}

	/**
	 * Example: BACK_SHARE hides the text button and shows back on the left and share on the right.
	 * GONE frees the space in the bar while INVISIBLE keeps it, so in the setting modes the right
	 * image still holds its slot. Unknown modes change no view but are still stored.
	 */
	protected void setActionbarMode(int mode) {
		// Set action bar display mode from the input
		currentMode = mode;
		switch (mode) {
		case AppConstants.ACTIONBAR_MODE.MENU_SETTING:
			if (btnRight != null)
				btnRight.setVisibility(View.GONE);
			if (imageLeft != null) {
				imageLeft.setVisibility(View.VISIBLE);
				imageLeft.setImageResource(R.drawable.ic_burger);
			}
			if (imageRight != null) {
				imageRight.setVisibility(View.INVISIBLE);
				imageRight.setImageResource(R.drawable.ic_setting);
			}
			break;
		case AppConstants.ACTIONBAR_MODE.BACK_SETTING:
			if (btnRight != null)
				btnRight.setVisibility(View.GONE);
			if (imageLeft != null) {
				imageLeft.setVisibility(View.VISIBLE);
				imageLeft.setImageResource(R.drawable.ic_back);
			}
			if (imageRight != null) {
				imageRight.setVisibility(View.INVISIBLE);
				imageRight.setImageResource(R.drawable.ic_setting);
			}
			break;
		case AppConstants.ACTIONBAR_MODE.MENU_BUTTON:
			if (btnRight != null)
				btnRight.setVisibility(View.VISIBLE);
			if (imageLeft != null) {
				imageLeft.setVisibility(View.VISIBLE);
				imageLeft.setImageResource(R.drawable.ic_burger);
			}
			if (imageRight != null)
				imageRight.setVisibility(View.GONE);
			break;
		case AppConstants.ACTIONBAR_MODE.BACK_SHARE:
			if (btnRight != null)
				btnRight.setVisibility(View.GONE);
			if (imageLeft != null) {
				imageLeft.setVisibility(View.VISIBLE);
				imageLeft.setImageResource(R.drawable.ic_back);
			}
			if (imageRight != null) {
				imageRight.setVisibility(View.VISIBLE);
				imageRight.setImageResource(R.drawable.ic_share);
			}
			break;
		case AppConstants.ACTIONBAR_MODE.BACK_BUTTON:
			if (btnRight != null)
				btnRight.setVisibility(View.VISIBLE);
			if (imageLeft != null) {
				imageLeft.setVisibility(View.VISIBLE);
				imageLeft.setImageResource(R.drawable.ic_back);
			}
			if (imageRight != null)
				imageRight.setVisibility(View.GONE);
			break;
		// Uses INVISIBLE rather than GONE so the bar keeps its layout, and leaves the icons as
		// they were.
		case AppConstants.ACTIONBAR_MODE.NONE_NONE:
			// Hide every actionbar button
			if (btnRight != null)
				btnRight.setVisibility(View.INVISIBLE);
			if (imageLeft != null)
				imageLeft.setVisibility(View.INVISIBLE);
			if (imageRight != null)
				imageRight.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Call after setActionbarMode, since every mode except NONE_NONE sets the left icon again.
	 */
	protected void setImageLeftIcon(int imageLeftIcon) {
		if (imageLeft != null)
			imageLeft.setImageResource(imageLeftIcon);
	}

	/**
	 * A later setting mode or BACK_SHARE replaces this icon.
	 */
	protected void setImageRightIcon(int imageRightIcon) {
		if (imageRight != null)
			imageRight.setImageResource(imageRightIcon);
	}

	protected void setRightTextMenu(String text) {
		if (btnRight != null) {
			btnRight.setText(text);
			// The font is loaded from the app assets on every call.
			btnRight.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/helvetica-neue-light.ttf"));
		}
	}

	/**
	 * Each redirect starts its target with a fade and then finishes this screen, so back does not
	 * return here.
	 */
	protected void redirectToHello() {
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}

	protected void redirectToLogin() {
		Intent i = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}

	protected void redirectToVerify() {
		Intent i = new Intent(getApplicationContext(), VerifyActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}

	/**
	 * Finds the ad view in the content view, so it finds nothing before setContentView; with false
	 * or no ad view, nothing loads. The request is tagged for child-directed treatment.
	 */
	public void showAdmob(boolean isShow) {

		if (isShow) {
			AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
			AdView ad = (AdView) findViewById(R.id.adView);
			if (ad != null)
				ad.loadAd(adRequest);
		}
	}
}
