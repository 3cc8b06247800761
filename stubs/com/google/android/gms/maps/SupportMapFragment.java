// Stand-in for Google Play services Maps (not available here): a support-library fragment whose
// view is the stand-in GoogleMap's plain map view.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    /**
     * The map of this fragment, or null while the fragment is not attached to an activity.
     */
    public GoogleMap getMap() {
        if (mMap == null && getActivity() != null) {
            mMap = new GoogleMap(getActivity());
        }
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getMap() == null) {
            mMap = new GoogleMap(inflater.getContext());
        }
        return mMap.detachSurface();
    }
}
