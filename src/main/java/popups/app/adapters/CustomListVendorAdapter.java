/*
 * Shows vendors as list rows with a category thumbnail, a display address, the time the vendor
 * popped up, and the product name followed by a distance. Each call to getView fills a row from
 * the vendor at that position, reusing a recycled row when one is given.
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
import popups.app.helpers.UtilitiesHelper;
import popups.app.models.Vendor;

public class CustomListVendorAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Vendor> vendorItems;

    public CustomListVendorAdapter(Activity activity, List<Vendor> vendorItems) {
        this.activity = activity;
        this.vendorItems = vendorItems;
    }

    @Override
    public int getCount() {
        return vendorItems.size();
    }

    @Override
    public Object getItem(int location) {
        return vendorItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses the row the list passes in and inflates a new one only when there is none, so the
        // lookups below always run on a full row.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_item_row, null);

        ImageView thumbNail = (ImageView) convertView.findViewById(R.id.thumbnail);
        TextView address = (TextView) convertView.findViewById(R.id.address);
        TextView products = (TextView) convertView.findViewById(R.id.products);
        // The product text is built as "<product name>, <display distance>". For example, "Tacos"
        // and "0.3 mi" give "Tacos, 0.3 mi".
        TextView poppedTime = (TextView) convertView
                .findViewById(R.id.poppedTime);

        // getting vendor data for the row
        Vendor m = vendorItems.get(position);

        // thumbnail image
        thumbNail.setImageResource(getImageResource(m.getCategory()));

        // Address
        address.setText(m.getCustomAddress().getDisplayAddress());

        // PoppedUp Time
        poppedTime.setText("Popped Up " + UtilitiesHelper.getDateTimeFormat(m.getPoppedUpTime()));

        // Products
        products.setText(m.getProductName().concat(", ").concat(m.getCustomAddress().getDisplayDistance()));

        return convertView;
    }

    /**
     * Maps a vendor category code to its thumbnail drawable: "GS", "FS", "FT" and "PU" each have
     * their own icon, and any other code gives -1. The category must not be null, because equals
     * is called on it.
     */
    private int getImageResource(String category) {
        return category.equals("GS") ? R.drawable.ic_gs : category.equals("FS") ? R.drawable.ic_fs : category.equals("FT") ? R.drawable.ic_ft : category.equals("PU") ? R.drawable.ic_pu : -1;
    }

}
