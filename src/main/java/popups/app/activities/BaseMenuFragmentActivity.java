/*
 * Fragment-capable counterpart of the menu base activity: it installs a custom action bar with
 * left and right image buttons and a right text button, and arranges them by mode. It also reports
 * start and stop to Google Analytics, and makes its setters and the text button public so code
 * outside subclasses can change the bar. setActionbarMode stores the mode that onClick reads to
 * decide whether the left button goes back, and has a visible effect only after onCreate has found
 * the buttons.
 */
package popups.app.activities;

import android.app.ActionBar;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import popups.app.R;
import popups.app.helpers.AppConstants;

public class BaseMenuFragmentActivity extends FragmentActivity implements View.OnClickListener {
    private ImageButton imageRight;
    private ImageButton imageLeft;
    private Button btnRight;
    /**
     * Holds the int default 0 until setActionbarMode runs; onClick reads it on each left-button
     * tap.
     */
    private int currentMode;

    public BaseMenuFragmentActivity() {
    }

    /**
     * Uses its own layout and ids, separate from the non-fragment base; a button missing from that
     * layout stays null and every setter skips it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar mActionBar = this.getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.actionbar_basemenu_fragment, null);
        this.imageRight = (ImageButton)mCustomView.findViewById(R.id.btn_actionbarchild_setting);
        if(this.imageRight != null) {
            this.imageRight.setOnClickListener(this);
        }

        this.imageLeft = (ImageButton)mCustomView.findViewById(R.id.btn_actionbarchild_back);
        if(this.imageLeft != null) {
            this.imageLeft.setOnClickListener(this);
        }

        this.btnRight = (Button)mCustomView.findViewById(R.id.btn_actionbarchild_custom_setting);
        if(this.btnRight != null) {
            this.btnRight.setOnClickListener(this);
        }

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so the tracker sees each visible period of this
        // screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Branches return instead of breaking, but the effect matches the non-fragment base: back
     * modes go back, the setting button has no action, and other ids are ignored.
     */
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_actionbarchild_back:
                switch(this.currentMode) {
                    case AppConstants.ACTIONBAR_MODE.BACK_SETTING:
                    case AppConstants.ACTIONBAR_MODE.BACK_SHARE:
                    case AppConstants.ACTIONBAR_MODE.BACK_BUTTON:
                        // Calls FragmentActivity's implementation, so a subclass override of
                        // onBackPressed is bypassed; the support class pops the fragment back
                        // stack before finishing.
                        super.onBackPressed();
                        return;
                    default:
                        return;
                }
            case R.id.btn_actionbarchild_setting:
                switch(this.currentMode) {
                    default:
                        return;
                }
            default:
        }
    }

    /**
     * Same mode table as the non-fragment base except there is no NONE_NONE case, so that mode
     * falls to default: the buttons stay as they were while currentMode still changes. Example:
     * MENU_BUTTON shows the burger icon and the text button and collapses the right image with
     * GONE.
     */
    public void setActionbarMode(int mode) {
        this.currentMode = mode;
        switch(mode) {
            case AppConstants.ACTIONBAR_MODE.MENU_SETTING:
                if(this.btnRight != null) {
                    this.btnRight.setVisibility(View.GONE);
                }

                if(this.imageLeft != null) {
                    this.imageLeft.setVisibility(View.VISIBLE);
                    this.imageLeft.setImageResource(R.drawable.ic_burger);
                }

                // INVISIBLE keeps the right image's slot in the bar, unlike the GONE used in the
                // button modes.
                if(this.imageRight != null) {
                    this.imageRight.setVisibility(View.INVISIBLE);
                    this.imageRight.setImageResource(R.drawable.ic_setting);
                }
                break;
            case AppConstants.ACTIONBAR_MODE.BACK_SETTING:
                if(this.btnRight != null) {
                    this.btnRight.setVisibility(View.GONE);
                }

                if(this.imageLeft != null) {
                    this.imageLeft.setVisibility(View.VISIBLE);
                    this.imageLeft.setImageResource(R.drawable.ic_back);
                }

                if(this.imageRight != null) {
                    this.imageRight.setVisibility(View.INVISIBLE);
                    this.imageRight.setImageResource(R.drawable.ic_setting);
                }
                break;
            case AppConstants.ACTIONBAR_MODE.MENU_BUTTON:
                if(this.btnRight != null) {
                    this.btnRight.setVisibility(View.VISIBLE);
                }

                if(this.imageLeft != null) {
                    this.imageLeft.setVisibility(View.VISIBLE);
                    this.imageLeft.setImageResource(R.drawable.ic_burger);
                }

                if(this.imageRight != null) {
                    this.imageRight.setVisibility(View.GONE);
                }
                break;
            case AppConstants.ACTIONBAR_MODE.BACK_SHARE:
                if(this.btnRight != null) {
                    this.btnRight.setVisibility(View.GONE);
                }

                if(this.imageLeft != null) {
                    this.imageLeft.setVisibility(View.VISIBLE);
                    this.imageLeft.setImageResource(R.drawable.ic_back);
                }

                if(this.imageRight != null) {
                    this.imageRight.setVisibility(View.VISIBLE);
                    this.imageRight.setImageResource(R.drawable.ic_share);
                }
                break;
            case AppConstants.ACTIONBAR_MODE.BACK_BUTTON:
                if(this.btnRight != null) {
                    this.btnRight.setVisibility(View.VISIBLE);
                }

                if(this.imageLeft != null) {
                    this.imageLeft.setVisibility(View.VISIBLE);
                    this.imageLeft.setImageResource(R.drawable.ic_back);
                }

                if(this.imageRight != null) {
                    this.imageRight.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * A later mode change overwrites this icon, except for modes that leave the left icon alone.
     */
    public void setImageLeftIcon(int imageLeftIcon) {
        if(this.imageLeft != null) {
            this.imageLeft.setImageResource(imageLeftIcon);
        }

    }

    public void setImageRightIcon(int imageRightIcon) {
        if(this.imageRight != null) {
            this.imageRight.setImageResource(imageRightIcon);
        }

    }

    /**
     * Loads the font from assets on every call and applies it together with the new text.
     */
    public void setRightTextMenu(String text) {
        if(this.btnRight != null) {
            this.btnRight.setText(text);
            this.btnRight.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/helvetica-neue-light.ttf"));
        }

    }

    /**
     * Returns null before onCreate or when the layout has no such button.
     */
    public Button getBtnRight() {
        return this.btnRight;
    }

    /**
     * Finds the ad view in the content view, so call after setContentView; with false or no ad
     * view present, nothing loads.
     */
    public void showAdmob(boolean isShow) {
        if(isShow) {
            AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
            AdView ad = (AdView)this.findViewById(R.id.adView);
            if(ad != null) {
                ad.loadAd(adRequest);
            }
        }

    }
}
