/*
 * Drawer menu fragment: a ListView over Menu.getMenuDefault whose selection is reported to the
 * host activity. selectItem records the position, checks the row, closes the drawer and calls
 * onMenuDrawerItemSelected; each step is skipped while its object does not exist yet. The host
 * must call setUp with the drawer's container id and DrawerLayout; until then toggleDrawer does
 * nothing and selection does not close the drawer. The selected position survives recreation
 * through the saved state.
 */
package popups.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import popups.app.R;
import popups.app.models.Menu;

/**
 * The menu drawer of MainActivity: lists the default menu entries and reports the chosen one to
 * the activity. Entry 0 is selected when the fragment is created, so the home screen shows first.
 */
public class MenuDrawerFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String STATE_SELECTED_POSITION = "selected_menu_drawer_position";

    private MenuDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    /**
     * Index into the default menu list, restored from the saved state and written by each
     * selection.
     */
    private int mCurrentSelectedPosition = 0;

    public MenuDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        // onCreate runs after onAttach, so the host is told about the initial or restored position
        // at once. The list view and drawer usually do not exist yet, and their steps are skipped
        // by the null checks.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_drawer, container, false);
        mDrawerListView = (ListView) rootView.findViewById(R.id.lv_menu_drawer);
        mDrawerListView.setAdapter(new MenuAdapter(getActivity(), Menu.getMenuDefault()));
        mDrawerListView.setOnItemClickListener(this);
        // Checks the selected row here, because the selection made in onCreate happened before the
        // list existed.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return rootView;
    }

    /**
     * Binds the fragment to the drawer layout of its activity.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Needs an attached activity. The view found here is the one later passed to closeDrawer,
        // so it must be the drawer child of the given layout.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public void toggleDrawer() {
        if (mDrawerLayout == null) {
            return;
        }
        // Uses the START edge, so the same drawer works in left-to-right and right-to-left
        // layouts.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectItem(position);
    }

    /**
     * The position is stored first so it is saved even when the view, drawer or callbacks are
     * missing. The drawer closes before the host is told, so the host's reaction happens with the
     * menu already closing.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null && mFragmentContainerView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onMenuDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (MenuDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement MenuDrawerCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the same entry, and report it again, after the activity is
        // recreated.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    public interface MenuDrawerCallbacks {
        public void onMenuDrawerItemSelected(int position);
    }

    /**
     * ArrayAdapter with its own row binding: it reuses convertView when given and fills the row's
     * icon and text from the Menu item.
     */
    private static class MenuAdapter extends ArrayAdapter<Menu> {
        private final LayoutInflater inflater;

        MenuAdapter(Activity activity, List<Menu> items) {
            super(activity, R.layout.list_item_menu, items);
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_menu, parent, false);
            }
            Menu menu = getItem(position);
            ((ImageView) convertView.findViewById(R.id.img_menu_icon)).setImageResource(menu.getIconResourceId());
            ((TextView) convertView.findViewById(R.id.tv_menu_text)).setText(menu.getMenuText());
            return convertView;
        }
    }
}
