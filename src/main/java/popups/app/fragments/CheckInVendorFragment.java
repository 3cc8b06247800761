/*
 * Lets the user pick a category, type a product and a comment, then hands all three to the host
 * activity when the set-location button is pressed. onCreateView builds the spinner from the
 * default categories plus a trailing hint entry, and on first use runs a four-click showcase
 * tutorial over the inputs. onItemSelected keeps selectedCategory current, and onClick checks it
 * before calling the listener. The host activity must implement OnFragmentInteractionListener;
 * onAttach stores it and onDetach clears it and hides any open tutorial.
 */
package popups.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.List;

import popups.app.R;
import popups.app.adapters.CustomListCategoryAdapter;
import popups.app.helpers.UtilitiesHelper;
import popups.app.models.Category;
import popups.app.models.CustomAddress;
import popups.app.preferences.PrefUtils;

public class CheckInVendorFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private OnFragmentInteractionListener mListener;
    private Spinner category;
    /**
     * Appended as the last spinner entry to stand for "no choice"; onClick rejects any selection
     * whose short name equals this entry's short name.
     */
    private Category spinnerHint = new Category("Please choose below", "");
    /**
     * Written by onItemSelected and preset to the hint in onCreateView, so it is the hint until
     * the user picks something else.
     */
    private Category selectedCategory;
    private EditText txtProduct;
    private EditText txtComment;
    private Button btnSetVendorLocation;
    private CustomAddress userAddress;
    private String userEmail;
    private ShowcaseView sv;
    /**
     * Preference key whose stored value, once non-empty, marks the tutorial as already shown.
     */
    private static final String PREF_CHECK_IN_VENDOR_SCV = "PREF_CHECK_IN_VENDOR_SCV";
    /**
     * Counts clicks on the tutorial; values 0 to 3 select the next step in the showcase click
     * handler.
     */
    private int counter = 0;

    public static CheckInVendorFragment newInstance() {
        CheckInVendorFragment fragment = new CheckInVendorFragment();
        return fragment;
    }

    public CheckInVendorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_check_in_vendor, container, false);
        category = (Spinner) rootView.findViewById(R.id.sp_checkinvendor_category);
        txtProduct = (EditText) rootView.findViewById(R.id.txt_checkinvendor_product);
        txtComment = (EditText) rootView.findViewById(R.id.txt_checkinvendor_comment);
        btnSetVendorLocation = (Button) rootView.findViewById(R.id.btn_checkinvendor_setlocation);
        btnSetVendorLocation.setOnClickListener(this);

        Category categoryList = new Category();
        // The returned list is changed in place by appending the hint below.
        List<Category> list = categoryList.getDefaultCategories();

        // Append the hint entry as the last item of the category list
        list.add(spinnerHint);

        // Adapter for the category spinner
        CustomListCategoryAdapter adapter = new CustomListCategoryAdapter(getActivity(), list);

        category.setAdapter(adapter);
        category.setOnItemSelectedListener(this);
        category.setSelection(adapter.getCount());
        // Preset so that pressing the button before the spinner reports any selection is treated
        // as no category chosen.
        selectedCategory = spinnerHint;

        // The marker is saved right after the showcase is built, so the tutorial appears once even
        // if the user closes it at the first step.
        if (PrefUtils.getFromPrefs(getActivity(), PREF_CHECK_IN_VENDOR_SCV, "").equals("")) {
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Converts 12 dp to pixels for the button margin; at density 2.0 this gives 24 px on
            // each side.
            int margin = (int) (getResources().getDisplayMetrics().density * 12);
            lps.setMargins(margin, margin, margin, margin);

            ViewTarget target = new ViewTarget(category);
            sv = new ShowcaseView.Builder(getActivity(), true)
                    .setTarget(target)
                    .setContentTitle(R.string.tutorial_choose_vendor)
                    .setStyle(R.style.CustomShowcaseTheme4)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each click moves the highlight one step: click 1 to the product
                            // field, click 2 to the comment field, click 3 to the set-location
                            // button with the label "DONE", and click 4 hides the showcase.
                            switch (counter) {
                                case 0:
                                    sv.setShowcase(new ViewTarget(txtProduct), true);
                                    sv.setContentTitle(getResources().getString(R.string.tutorial_input_vendor_item));
                                    break;
                                case 1:
                                    sv.setShowcase(new ViewTarget(txtComment), true);
                                    sv.setContentTitle(getResources().getString(R.string.tutorial_input_comment));
                                    break;
                                case 2:
                                    sv.setShowcase(new ViewTarget(btnSetVendorLocation), true);
                                    sv.setContentTitle(getResources().getString(R.string.tutorial_set_map_location));
                                    sv.setButtonText("DONE");
                                    break;
                                case 3:
                                    sv.hide();
                                    break;
                            }
                            // Runs after every click, so values above 3 match no case and further
                            // clicks change nothing.
                            counter++;
                        }
                    })
                    .hideOnTouchOutside()
                    .build();
            sv.setButtonText("NEXT");
            sv.setButtonPosition(lps);

            PrefUtils.saveToPrefs(getActivity(), PREF_CHECK_IN_VENDOR_SCV, "SCV showed");
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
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
        // sv is assigned only when the tutorial was built, so it can be null here.
        if(sv != null) {
            sv.hide();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedCategory = (Category) parent.getItemAtPosition(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_checkinvendor_setlocation:
                boolean isValid = true;
                // Only the category is required; product and comment are passed on below as typed,
                // including empty text.
                if (selectedCategory == null || selectedCategory.getCategoryShortName().equals(spinnerHint.getCategoryShortName())) {
                    isValid = false;
                    UtilitiesHelper.openToast(getApplicationContext(), "Category is required!");
                }

                // The listener is null after onDetach, so a late click sends nothing.
                if (isValid && mListener != null) {
                    mListener.onSetVendorLocation(selectedCategory.getCategoryShortName(), txtProduct.getText().toString(), txtComment.getText().toString());
                }
                break;
        }
    }

    public interface OnFragmentInteractionListener {
        public void onSetVendorLocation(String category, String productName, String comment);
    }
}
