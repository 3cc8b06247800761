/*
 * Base for the app's fragments. It gets the application context through the host activity, so it
 * needs an attached activity, and it sets the user-visible hint to true whenever it saves state.
 */
package popups.app.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

public class BaseFragment extends Fragment {
    Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }
}
