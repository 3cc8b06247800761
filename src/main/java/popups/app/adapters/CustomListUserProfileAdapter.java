/*
 * Shows a list of user profile rows, each with an optional icon, a title and a value, taken from
 * the list given to the constructor. Row views are reused when the list supplies one, and every
 * field of a reused row is set again so nothing from its previous item is left behind.
 */
package popups.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import popups.app.R;
import popups.app.models.UserProfile;

public class CustomListUserProfileAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<UserProfile> userProfileItems;

    public CustomListUserProfileAdapter(Activity activity, List<UserProfile> userProfileItems) {
        this.activity = activity;
        this.userProfileItems = userProfileItems;
    }

    @Override
    public int getCount() {
        return userProfileItems.size();
    }

    @Override
    public Object getItem(int location) {
        return userProfileItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched from the activity the first time a row is built and then kept
        // for every later row.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When the list hands back a recycled row, it is reused as is; a new row is inflated only
        // when there is none to reuse.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_item_profile_row, null);

        ImageView icon = (ImageView) convertView.findViewById(R.id.img_custom_icon);
        TextView title = (TextView) convertView.findViewById(R.id.tv_item_title);
        TextView value = (TextView) convertView.findViewById(R.id.tv_item_value);

        // getting profile data for the row
        UserProfile m = userProfileItems.get(position);
        // An icon resource of -1 marks a profile with no icon. The image is then cleared,
        // otherwise a recycled row would keep the icon of the item it showed before.
        if (m.getIconResource() != -1){
            icon.setImageResource(m.getIconResource());
        }
        else {
            icon.setImageDrawable(null);
        }
        // title
        title.setText(m.getTitle());

        // Value
        value.setText(m.getValue());
        return convertView;
    }
}
