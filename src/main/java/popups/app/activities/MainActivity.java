/*
 * Hosts the app's main screen: a fragment container switched from a side drawer, under a custom
 * action bar, with a banner ad and analytics reporting. onCreate binds the drawer fragment,
 * inflates the action bar view whose three controls setActionbarMode shows or hides, and starts in
 * MENU_EMPTY. Drawer picks go through onMenuDrawerItemSelected, which either pops back to the
 * hello screen or clears the back stack and pushes one sub-screen. Callbacks from hosted fragments
 * push more fragments onto the same container and back stack, or leave for VendorActivity with
 * search results.
 */
package popups.app.activities;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

import popups.app.R;
import popups.app.app.AppController;
import popups.app.fragments.BecomeVendorFragment;
import popups.app.fragments.CheckInVendorFragment;
import popups.app.fragments.HelloFragment;
import popups.app.fragments.MenuDrawerFragment;
import popups.app.fragments.SearchVendorFragment;
import popups.app.fragments.SubmitVendorFragment;
import popups.app.fragments.UserProfileFragment;
import popups.app.helpers.AppConstants;
import popups.app.helpers.AuthHelper;
import popups.app.models.Vendor;

/**
 * Implements the listener interface of each hosted fragment; the overrides below turn those
 * callbacks into fragment transactions on R.id.container or into an activity start.
 */
public class MainActivity extends GoogleApiClientSupportActivity implements View.OnClickListener,
        MenuDrawerFragment.MenuDrawerCallbacks,
        HelloFragment.OnFragmentInteractionListener,
        CheckInVendorFragment.OnFragmentInteractionListener,
        SubmitVendorFragment.OnFragmentInteractionListener,
        BecomeVendorFragment.OnFragmentInteractionListener,
        SearchVendorFragment.OnFragmentInteractionListener,
        UserProfileFragment.OnFragmentInteractionListener{

    /**
     * Drawer fragment taken from the inflated layout; onClick toggles it, so it must be set before
     * any action bar click can arrive.
     */
    private MenuDrawerFragment mMenuDrawerFragment;

    /**
     * Controls of the custom action bar view; each stays null if that view lacks its id, which is
     * why setActionbarMode and onCreate check them one by one.
     */
    private ImageButton imageLeft;
    private  ImageButton imageRight;
    private  Button btnRight;

    /**
     * Last value given to setActionbarMode: any AppConstants.ACTIONBAR_MODE but NONE_NONE.
     */
    private int currentMode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // add admob
        AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
        // The request is tagged for child-directed treatment before the banner in R.id.adView
        // loads it.
        AdView ad = (AdView) findViewById(R.id.adView);
        ad.loadAd(adRequest);

            // Looked up only after setContentView, because the fragment comes from the inflated
            // layout; setUp then ties it to the DrawerLayout.
            mMenuDrawerFragment =
                    (MenuDrawerFragment)getFragmentManager().findFragmentById(R.id.menu_drawer);

            mMenuDrawerFragment.setUp(R.id.menu_drawer, (DrawerLayout)findViewById(R.id.drawer_layout));

        // set custom header
        ActionBar mActionBar = getActionBar();
        // Home icon and title are hidden so the custom view alone fills the action bar.
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);

        // Inflated with no parent and handed to setCustomView below, after click listeners are
        // attached to whichever of the three controls it contains.
        View mCustomView = mInflater.inflate(R.layout.actionbar_basemenu_activity, null);
        imageRight = (ImageButton) mCustomView.findViewById(R.id.btn_img_setting);
        if(imageRight != null) {
            imageRight.setOnClickListener(this);
        }
        imageLeft = (ImageButton) mCustomView.findViewById(R.id.btn_img_menu);
        if(imageLeft != null) {
            imageLeft.setOnClickListener(this);
        }

        btnRight = (Button) mCustomView.findViewById(R.id.btn_custom_setting);
        if(btnRight != null) {
            btnRight.setOnClickListener(this);
        }

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);

        // MENU_EMPTY shows the menu icon and keeps the settings icon invisible, so it still takes up
        // space.
        setActionbarMode(AppConstants.ACTIONBAR_MODE.MENU_EMPTY);

        // Obtain the shared Tracker instance. Observe Application Analytics
        AppController.getInstance().initAppTracker("Main Activity", AppController.TrackerName.APP_TRACKER);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics records each span in which this
        // activity is started.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Each case sets the visibility of all three controls, so the result depends only on the new
     * mode and not on the previous one. MENU_* modes show the burger on the left and BACK_* modes
     * the back icon; *_BUTTON modes show the text button and hide the right image, the others hide
     * the text button. An unknown mode falls to default and changes nothing but currentMode.
     */
    @Override
    protected void setActionbarMode(int mode) {
        currentMode=mode;
        switch (currentMode) {
            case AppConstants.ACTIONBAR_MODE.MENU_SETTING:
                if(btnRight != null) {
                    btnRight.setVisibility(View.GONE);
                }

                if(imageLeft != null) {
                    imageLeft.setVisibility(View.VISIBLE);
                    imageLeft.setImageResource(R.drawable.ic_burger);
                }
                if(imageRight != null) {
                    imageRight.setVisibility(View.VISIBLE);
                    imageRight.setImageResource(R.drawable.ic_setting);
                }
                break;
            case AppConstants.ACTIONBAR_MODE.MENU_BUTTON:
                if(btnRight != null) {
                    btnRight.setVisibility(View.VISIBLE);
                }

                if(imageLeft != null) {
                    imageLeft.setVisibility(View.VISIBLE);
                    imageLeft.setImageResource(R.drawable.ic_burger);
                }
                if(imageRight != null) {
                    imageRight.setVisibility(View.GONE);
                }
                break;
            case AppConstants.ACTIONBAR_MODE.BACK_SETTING:
                if(btnRight != null) {
                    btnRight.setVisibility(View.GONE);
                }

                if(imageLeft != null) {
                    imageLeft.setVisibility(View.VISIBLE);
                    imageLeft.setImageResource(R.drawable.ic_back);
                }
                if(imageRight != null) {
                    imageRight.setVisibility(View.VISIBLE);
                    imageRight.setImageResource(R.drawable.ic_setting);
                }
                break;
            case AppConstants.ACTIONBAR_MODE.BACK_SHARE:
                if(btnRight != null) {
                    btnRight.setVisibility(View.GONE);
                }

                if(imageLeft != null) {
                    imageLeft.setVisibility(View.VISIBLE);
                    imageLeft.setImageResource(R.drawable.ic_back);
                }
                if(imageRight != null) {
                    imageRight.setVisibility(View.VISIBLE);
                    imageRight.setImageResource(R.drawable.ic_share);
                }
                break;
            case AppConstants.ACTIONBAR_MODE.BACK_BUTTON:
                if(btnRight != null) {
                    btnRight.setVisibility(View.VISIBLE);
                }

                if(imageLeft != null) {
                    imageLeft.setVisibility(View.VISIBLE);
                    imageLeft.setImageResource(R.drawable.ic_back);
                }
                if(imageRight != null) {
                    imageRight.setVisibility(View.GONE);
                }
                break;
            case AppConstants.ACTIONBAR_MODE.MENU_EMPTY:
                if(btnRight != null) {
                    btnRight.setVisibility(View.GONE);
                }

                if(imageLeft != null) {
                    imageLeft.setVisibility(View.VISIBLE);
                    imageLeft.setImageResource(R.drawable.ic_burger);
                }
                if(imageRight != null) {
                    imageRight.setVisibility(View.INVISIBLE);
                    imageRight.setImageResource(R.drawable.ic_setting);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // All three action bar controls send clicks here, but only the menu button does anything;
        // the settings image and text button fall to default.
        switch(v.getId()){
            // menu button
            case R.id.btn_img_menu:
                mMenuDrawerFragment.toggleDrawer();
                break;
            default:
                break;
        }
    }

    /*

        CALL BACK - MENU DRAWER FRAGMENT

     */

    @Override
    public void onMenuDrawerItemSelected(int position) {
        // Position 0 returns to the hello screen, 1 to 4 open one sub-screen each, 5 signs out;
        // any other position is ignored.
        switch (position) {
            case 0:
                showHelloScreen();
                break;

            case 1:
                showSubHelloScreen(CheckInVendorFragment.newInstance());
                break;

            case 2:
                showSubHelloScreen(SearchVendorFragment.newInstance());
                break;

            case 3:
                showSubHelloScreen(BecomeVendorFragment.newInstance());
                break;

            case 4:
                showSubHelloScreen(UserProfileFragment.newInstance());
                break;

            case 5:
                // Signs out of the app's own session first, then the Google+ session, and only
                // then redirects to login.
                AuthHelper.getInstance(this).signOut();
                this.googlePlusSignOut();
                this.redirectToLogin();

                break;
            default:
                break;
        }
    }

    // show default form
    private void showHelloScreen() {
        // If no HelloFragment has been added yet, it replaces the container contents; otherwise
        // the back stack is popped through its first entry, leaving the hello screen on top.
        // Example: hello, then Search pushed, then SubmitVendor pushed gives two entries, and
        // popping entry 0 inclusive removes both. If the fragment exists but the stack is empty,
        // getBackStackEntryAt throws, the catch absorbs it and nothing changes.
        try {
            FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(HelloFragment.class.getName());

            // The class name is the tag here as in pushNewFragment, which is what lets
            // findFragmentByTag above find it.
            String tag = HelloFragment.class.getName();
            if(fragment == null) {
                fragmentManager.beginTransaction()
                        .replace(R.id.container, HelloFragment.newInstance(), tag)
                        .commit();
            } else {
                // The immediate variant runs the pops before returning instead of queuing them.
                FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(0);
                fragmentManager.popBackStackImmediate(backEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

        } catch(Exception ex) {

        }
    }

    // show sub menu form
    private void showSubHelloScreen(Fragment subFragment) {

        // Does nothing when the container already shows a fragment of the same class, so picking
        // the current screen from the drawer keeps its state. Otherwise the stack is emptied and
        // the new fragment pushed, so a drawer screen always sits on exactly one back-stack entry.
        // Expects the container to hold a fragment already, since currFragment is dereferenced.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment currFragment = fragmentManager.findFragmentById(R.id.container);
        if(!currFragment.getClass().equals(subFragment.getClass())){
           this.clearBackStack(fragmentManager);
           this.pushNewFragment(subFragment);
        }
    }

    // Clear  back stack when click on menu item
    private void clearBackStack(FragmentManager manager) {
        // Popping the first entry inclusive removes every entry, back to the state before the
        // first addToBackStack. The pop is queued, and the commit in pushNewFragment is queued
        // after it, so the pop runs first.
        int fragmentIndex = manager.getBackStackEntryCount();

        if(fragmentIndex > 0) {
            int rootFragment = manager.getBackStackEntryAt(0).getId();
            manager.popBackStack(rootFragment, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    // Push a new fragment to container
    private void pushNewFragment(Fragment newFragment) {
        // Uses add rather than replace, so fragments below stay in the container; the class-name
        // tag names both the fragment and its back-stack entry. Each call adds one back-stack
        // entry, undone by Back or by clearBackStack.
        String tag = newFragment.getClass().getName();
        Log.d("FRAGMENT", "pushNewFragment:" + tag);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.add(R.id.container, newFragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }



    /*
            Call back fragment
     */

    @Override
    public void onOpenCheckInVendor() {
        // Unlike drawer picks, these requests push without clearing the stack, so Back returns to
        // the screen that made the request.
        this.pushNewFragment(CheckInVendorFragment.newInstance());
    }

    @Override
    public void onOpenSearchVendor() {
        this.pushNewFragment(SearchVendorFragment.newInstance());
    }

    @Override
    public void onOpenBecomeVendor() {
        this.pushNewFragment(BecomeVendorFragment.newInstance());
    }

    @Override
    public void onSetVendorLocation(String category, String product, String comment) {
        // The three form values pass unchanged into the new SubmitVendorFragment.
        this.pushNewFragment(SubmitVendorFragment.newInstance(category, product, comment));
    }

    /**
     * Both submit-success callbacks go through showHelloScreen, which pops the whole stack built
     * on top of the hello screen.
     */
    @Override
    public void onSubmitCheckInVendorSuccess() {
        // reset home screen
        this.showHelloScreen();
    }

    @Override
    public void onSubmitBecomeVendorSuccess() {
        // reset home screen
        this.showHelloScreen();
    }

    /**
     * No navigation follows a profile update; the profile screen stays shown.
     */
    @Override
    public void onUserProfileUpdateSuccess() {
    }

    @Override
    public void onSearchVendorResult(ArrayList<Vendor> vendors) {
        // putExtra takes the list through its Serializable overload, so each Vendor must serialize
        // for the intent to be delivered.
        Intent i = new Intent(getApplicationContext(), VendorActivity.class);

        i.putExtra("vendors", vendors);
        startActivity(i);
        // Swaps the default transition for a fade; it has to come right after startActivity to
        // apply to that start.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
