/*
 * Collects a product name, an optional comment and a category for a vendor check-in, then opens
 * the map screen with those values as intent extras. The category spinner lists the default
 * categories with a hint entry appended last. selectedCategory starts as that hint and is replaced
 * by onItemSelected. onClick requires a product and a category other than the hint before it
 * launches the map.
 */
package popups.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import popups.app.R;
import popups.app.adapters.CustomListCategoryAdapter;
import popups.app.helpers.AppConstants;
import popups.app.helpers.UtilitiesHelper;
import popups.app.helpers.ValidateHelper;
import popups.app.models.Category;
import popups.app.models.CustomAddress;

public class CheckinVendorActivity extends BaseMenuActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener {
	// ---- PROPERTIES ----
	private Spinner category;
	private EditText txtProduct;
	private EditText txtComment;
	private Button btnSetVendorLocation;
	/**
	 * Placeholder entry; onClick compares its short name to detect that no real category was
	 * chosen.
	 */
	private Category spinnerHint = new Category("Please choose below","");
	private Category selectedCategory;
	/**
	 * Simple class name, sent as the FromActivity extra.
	 */
	private String currentActivity = CheckinVendorActivity.class.getSimpleName();
	private CustomAddress userAddress;
	private String userEmail;
	
	
	public CheckinVendorActivity() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkinvendor);
		setActionbarMode(AppConstants.ACTIONBAR_MODE.BACK_SETTING);

		// Set reference to component
		category = (Spinner) findViewById(R.id.sp_checkinvendor_category);
		txtProduct = (EditText) findViewById(R.id.txt_checkinvendor_product);
		txtComment = (EditText) findViewById(R.id.txt_checkinvendor_comment);
		btnSetVendorLocation = (Button) findViewById(R.id.btn_checkinvendor_setlocation);
		
		// Set event listener
		btnSetVendorLocation.setOnClickListener(CheckinVendorActivity.this);
		
		// Fill data to category spinner from default categories of Category Model.
		Category categoryList = new Category();
		List<Category> list = categoryList.getDefaultCategories();
		// Added after the default categories, so the hint is the last list entry.
		list.add(spinnerHint);
		CustomListCategoryAdapter adapter = new CustomListCategoryAdapter(CheckinVendorActivity.this, list);
		category.setAdapter(adapter);
		category.setOnItemSelectedListener(this);
		// Selects the position equal to the adapter's count; which entry that shows depends on how
		// the custom adapter counts the hint.
		category.setSelection(adapter.getCount());

		// Set default selected value to spinner hint object
		selectedCategory = spinnerHint;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Remember the category selected in the spinner.
		selectedCategory = (Category) parent.getItemAtPosition(position);
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The category check runs only once the product passes, so an empty product shows just the
		// field error.
		case R.id.btn_checkinvendor_setlocation:
			//Validate product name is required.
			boolean isValid = ValidateHelper.validateEditTextRequiredFields(txtProduct,
					"Product is required!");
			
			//Validate category select. 
			if(isValid && selectedCategory != null && 
					selectedCategory.getCategoryShortName().equals(spinnerHint.getCategoryShortName())) {
				//Invalid input, category is required.
				isValid = false;
				UtilitiesHelper.openToast(getApplicationContext(), "Category is required!");
			}
			
			if(isValid) {
				//Start map simple activity to choose a vendor location. 
				Intent i = new Intent(getApplicationContext(),MapSimpleActivity.class);
				i.putExtra("category", selectedCategory.getCategoryShortName());
				i.putExtra("product_name", String.valueOf(txtProduct.getText()));
				i.putExtra("comment", String.valueOf(txtComment.getText()));
				i.putExtra("checked_by", userEmail);
				i.putExtra("FromActivity", currentActivity);
				startActivity(i);
				// This screen is not finished, so going back from the map returns here.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
			
		default:
			//Pass to super action.
			super.onClick(v);
		}
	}
}
