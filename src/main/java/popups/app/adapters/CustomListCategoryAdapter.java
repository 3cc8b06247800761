/*
 * Spinner adapter over a Category list that shows each category's full name. It reports one item
 * fewer than the list holds. getView and getDropDownView both go through bindView with different
 * platform layouts. bindView tags each row with its layout id, so a recycled view is reused only
 * for the same layout.
 */
package popups.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import popups.app.models.Category;

/**
 * Spinner adapter whose last category is a hint: it can be shown as the selection
 * (setSelection(getCount())) but is left out of the drop-down.
 */
public class CustomListCategoryAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Category> categoryItems;

    public CustomListCategoryAdapter(Context context, List<Category> categoryItems) {
        this.context = context;
        this.categoryItems = categoryItems;
    }

    @Override
    public int getCount() {
        int count = categoryItems.size();
        // With 5 categories the count is 4, so positions 0 to 3 appear in the drop-down. Position
        // 4 is still reachable through getItem and bindView, which index the list directly. An
        // empty list gives 0 instead of -1.
        return count > 0 ? count - 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        return categoryItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindView(int position, View convertView, ViewGroup parent, int layoutResource) {
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view is inflated again when it has no tag or was made from the other layout.
        // Otherwise a closed-spinner row could come back as a drop-down row, or the other way
        // round.
        if (convertView == null || convertView.getTag() == null || (Integer) convertView.getTag() != layoutResource) {
            convertView = inflater.inflate(layoutResource, parent, false);
            convertView.setTag(layoutResource);
        }

        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        Category category = categoryItems.get(position);
        text.setText(category.getCategoryFullName());
        return convertView;
    }
}
