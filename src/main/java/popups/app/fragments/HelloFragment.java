/*
 * Home fragment with three buttons. Each click is forwarded to the host activity through
 * OnFragmentInteractionListener. onAttach requires the activity to implement that interface, and
 * onDetach clears the reference, so clicks that arrive after detaching are ignored.
 */
package popups.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import popups.app.R;

/**
 * The home screen: three buttons that open the check-in, search and become-vendor screens.
 */
public class HelloFragment extends BaseFragment implements View.OnClickListener {
    private OnFragmentInteractionListener mListener;

    /**
     * Takes no arguments; the fragment needs nothing beyond its host activity.
     */
    public static HelloFragment newInstance() {
        HelloFragment fragment = new HelloFragment();
        return fragment;
    }

    public HelloFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hello, container, false);
        rootView.findViewById(R.id.btn_hello_checkin).setOnClickListener(this);
        rootView.findViewById(R.id.btn_hello_search).setOnClickListener(this);
        rootView.findViewById(R.id.btn_hello_become).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails at attach time, with a message
            // naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        // Ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.btn_hello_checkin:
                mListener.onOpenCheckInVendor();
                break;
            case R.id.btn_hello_search:
                mListener.onOpenSearchVendor();
                break;
            case R.id.btn_hello_become:
                mListener.onOpenBecomeVendor();
                break;
        }
    }

    /**
     * Implemented by the host activity, which decides how each screen is opened.
     */
    public interface OnFragmentInteractionListener {
        public void onOpenCheckInVendor();

        public void onOpenSearchVendor();

        public void onOpenBecomeVendor();
    }
}
