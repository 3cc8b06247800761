/*
 * Shows the signed-in user's name, email, address, zip code and phone as label/value rows in a
 * list, and offers buttons that open the change-password and profile-update screens. The rows come
 * from the JSON returned by AuthHelper.getAuthenticatedUserDetails(). They are built in
 * onCreateView and rebuilt in onResume, so values edited on another screen appear on return. The
 * host activity must implement OnFragmentInteractionListener; onAttach stores it and onDetach
 * clears it.
 */
package popups.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import popups.app.R;
import popups.app.activities.ChangePasswordActivity;
import popups.app.activities.UserProfileUpdateActivity;
import popups.app.adapters.CustomListUserProfileAdapter;
import popups.app.helpers.AuthHelper;
import popups.app.models.UserProfile;

/**
 * A simple {@link BaseFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link UserProfileFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link UserProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UserProfileFragment extends BaseFragment {
    /**
     * Set in onAttach and cleared in onDetach; callers check for null before using it.
     */
    private OnFragmentInteractionListener mListener;
    private ListView mProfileListView;
    private TextView mTitle;
    private LinearLayout mProfileListViewFooter;
    private Button btnChangePassword;
    private Button btnUpdateProfile;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment UserProfile.
     */
    public static UserProfileFragment newInstance() {
        UserProfileFragment fragment = new UserProfileFragment();
        return fragment;
    }

    public UserProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        mProfileListView = (ListView) rootView.findViewById(R.id.lv_profileItem);
        mProfileListViewFooter = (LinearLayout) rootView.findViewById(R.id.ll_profile_footer);
        mTitle = (TextView) rootView.findViewById(R.id.tv_userprofile_title);
        btnChangePassword = (Button) rootView.findViewById(R.id.btn_change_password);
        btnUpdateProfile = (Button) rootView.findViewById(R.id.btn_update_profile);
        // Adding listener on button - change password
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentChangePass = new Intent(getApplicationContext(), ChangePasswordActivity.class);
                startActivity(intentChangePass);
            }
        });
        // Add listener on button - update profile
        btnUpdateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentUpdateProfile = new Intent(getApplicationContext(), UserProfileUpdateActivity.class);
                startActivity(intentUpdateProfile);
            }
        });
        // Null details mean no authenticated user; the else branch below then shows the
        // not-logged-in title instead of a list.
        JSONObject userDetail = AuthHelper.getInstance(getActivity()).getAuthenticatedUserDetails();
        List<UserProfile> userProfiles = new ArrayList<UserProfile>();
        if (userDetail != null) {
            try {
                mTitle.setText(getResources().getText(R.string.fragment_userprofile_title));
                String title = getString(R.string.fragment_userprofile_name);
                // getString throws JSONException when a key is missing, which ends row building at
                // that point.
                String value = userDetail.getString("fullname");
                userProfiles.add(new UserProfile(title, value, -1));
                title = getString(R.string.fragment_userprofile_email);
                value = userDetail.getString("email");
                userProfiles.add(new UserProfile(title, value, -1));
                title = getString(R.string.fragment_userprofile_address);
                // Address and zip code both come from a nested "address" object, so a missing
                // object skips address, zip code and phone.
                JSONObject address = userDetail.getJSONObject("address");
                value = address.getString("formatted_address");
                userProfiles.add(new UserProfile(title, value, -1));
                title = getString(R.string.fragment_userprofile_zipcode);
                value = address.getString("zipcode");
                userProfiles.add(new UserProfile(title, value, -1));
                title = getString(R.string.fragment_userprofile_phone);
                value = userDetail.getString("phone");
                userProfiles.add(new UserProfile(title, value, -1));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Set even when building stopped early, so a partial list still appears.
            CustomListUserProfileAdapter adapter = new CustomListUserProfileAdapter(getActivity(), userProfiles);
            mProfileListView.setAdapter(adapter);
        } else {
            mTitle.setText(getResources().getText(R.string.user_not_login));
        }

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        // Notifies the activity only while attached.
        if (mListener != null) {
            mListener.onUserProfileUpdateSuccess();
        }
    }

    @Override
    public void onResume() {
        // Runs after onCreateView on the first show too, so the list is built twice then; on later
        // returns, for example from UserProfileUpdateActivity, it picks up the newest stored
        // details.
        super.onResume();
        JSONObject userDetail = AuthHelper.getInstance(getActivity()).getAuthenticatedUserDetails();
        List<UserProfile> userProfiles = new ArrayList<UserProfile>();
        // No else branch here: if the user is no longer signed in, the title and list keep
        // whatever they showed before.
        if (userDetail != null) {
            try {
                mTitle.setText(getResources().getText(R.string.fragment_userprofile_title));
                String title = getString(R.string.fragment_userprofile_name);
                String value = userDetail.getString("fullname");
                userProfiles.add(new UserProfile(title, value, -1));
                title = getString(R.string.fragment_userprofile_email);
                value = userDetail.getString("email");
                userProfiles.add(new UserProfile(title, value, -1));
                title = getString(R.string.fragment_userprofile_address);
                JSONObject address = userDetail.getJSONObject("address");
                value = address.getString("formatted_address");
                userProfiles.add(new UserProfile(title, value, -1));
                title = getString(R.string.fragment_userprofile_zipcode);
                value = address.getString("zipcode");
                userProfiles.add(new UserProfile(title, value, -1));
                title = getString(R.string.fragment_userprofile_phone);
                value = userDetail.getString("phone");
                userProfiles.add(new UserProfile(title, value, -1));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            CustomListUserProfileAdapter adapter = new CustomListUserProfileAdapter(getActivity(), userProfiles);
            mProfileListView.setAdapter(adapter);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement the interface fails here, with a message naming
            // the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed does nothing after detaching.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onUserProfileUpdateSuccess();
    }

}
