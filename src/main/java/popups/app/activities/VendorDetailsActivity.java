/*
 * Loads one vendor's details and comments from the server and lets the user post a new comment.
 * onCreate binds the views and starts loadVendorDetails and loadComments. Every request body
 * starts from vendorParams, and every request goes through addRequest, which sends a Volley
 * JsonObjectRequest with a JSON body (a POST) on the shared AppController queue and shares one
 * error listener. commentCount decides how many comments are asked for: the all-comments button
 * raises it and reloads, and a successful post clears the input and reloads with the current
 * count.
 */
package popups.app.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import popups.app.R;
import popups.app.app.AppController;
import popups.app.helpers.AppConstants;
import popups.app.helpers.AuthHelper;
import popups.app.helpers.CircleTransform;
import popups.app.helpers.UtilitiesHelper;
import popups.app.helpers.ValidateHelper;
import popups.app.models.Category;
import popups.app.models.Comment;

/**
 * Shows one vendor (the "vendor_id" extra) with its comments, and lets the user post a comment.
 */
public class VendorDetailsActivity extends BaseMenuActivity {
    private String vendorId;
    private TextView tvProduct;
    private TextView tvCategory;
    private TextView tvAddress;
    private TextView tvPoppedUp;
    private ImageView imgPhoto;
    private LinearLayout llComments;
    private Button btnAllComments;
    private EditText txtComment;
    /**
     * Starts at the short count and becomes VENDOR_COMMENT_RETRIEVE_ALL once the all-comments
     * button is pressed; it never goes back, so later reloads after posting also fetch everything.
     */
    private int commentCount = AppConstants.VENDOR_COMMENT_RETRIEVE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_details);
        setActionbarMode(AppConstants.ACTIONBAR_MODE.BACK_SETTING);

        vendorId = getIntent().getStringExtra("vendor_id");
        tvProduct = (TextView) findViewById(R.id.tv_vendordetails_product);
        tvCategory = (TextView) findViewById(R.id.tv_vendordetails_category);
        tvAddress = (TextView) findViewById(R.id.tv_vendordetails_address);
        tvPoppedUp = (TextView) findViewById(R.id.tv_vendordetails_poppeduptime);
        imgPhoto = (ImageView) findViewById(R.id.img_vendordetails_photo);
        llComments = (LinearLayout) findViewById(R.id.ll_vendordetails_comments);
        btnAllComments = (Button) findViewById(R.id.btn_vendordetails_all_comments);
        // The activity itself is the click listener for both buttons; onClick handles their ids
        // and passes any other id to the base class.
        btnAllComments.setOnClickListener(this);
        txtComment = (EditText) findViewById(R.id.txt_vendordetails_comment);
        findViewById(R.id.btn_vendordetails_post).setOnClickListener(this);

        // The two loads run as independent requests. Only the details load opens the progress
        // dialog, but the shared error listener closes it for a failure of either request.
        loadVendorDetails();
        loadComments();
        showAdmob(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_vendordetails_all_comments:
                // The count is raised before reloading, because loadComments reads the field when
                // it builds its request.
                commentCount = AppConstants.VENDOR_COMMENT_RETRIEVE_ALL;
                loadComments();
                break;
            case R.id.btn_vendordetails_post:
                // postComment runs only when the validation helper accepts the field; otherwise
                // nothing is sent.
                if (ValidateHelper.validateEditTextRequiredFields(txtComment, "Comment is required!")) {
                    postComment(String.valueOf(txtComment.getText()));
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Builds a new object on each call, so callers can add their own keys without affecting other
     * requests.
     */
    private JSONObject vendorParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("vendor_id", vendorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private void loadVendorDetails() {
        UtilitiesHelper.openProgressDialog(this, getString(R.string.progress_message));
        addRequest(AppConstants.VENDOR_GET_DETAIL_URL, vendorParams(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilitiesHelper.closeProgressDialog();
                // When the helper rejects the response, the server's "message" is toasted
                // (optString gives an empty string if it is missing) and the views keep their
                // layout defaults.
                if (!ValidateHelper.checkJsonResponseSuccess(getApplicationContext(), response)) {
                    UtilitiesHelper.openToast(getApplicationContext(), response.optString("message"));
                    return;
                }
                // The getters throw on a missing key, so the first absent field stops the filling;
                // fields already set stay set and the rest keep their defaults.
                try {
                    JSONObject vendor = response.getJSONObject("vendor");
                    // getCategoryByShortName may return null for an unknown short name; the view
                    // then shows the raw short name instead.
                    Category category = new Category().getCategoryByShortName(vendor.getString("category"));
                    tvProduct.setText(vendor.getString("product_name"));
                    tvCategory.setText(category != null ? category.getCategoryFullName() : vendor.getString("category"));
                    tvAddress.setText(vendor.getJSONObject("address").getString("formatted_address"));
                    tvPoppedUp.setText("Popped Up " + UtilitiesHelper.getDateTimeFormat(vendor.getString("popup_date")));
                    // The photo is optional: a missing "photo" object or "file_url" gives an empty
                    // URL, and the image view keeps its layout image.
                    String photoUrl = vendor.has("photo") ? vendor.getJSONObject("photo").optString("file_url") : "";
                    if (!photoUrl.isEmpty()) {
                        Picasso.with(getApplicationContext()).load(photoUrl)
                                .placeholder(R.drawable.ic_image_128)
                                .transform(new CircleTransform())
                                .into(imgPhoto);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for comments starting at index 0, with commentCount as the page size. No progress
     * dialog is opened for this request.
     */
    private void loadComments() {
        JSONObject params = vendorParams();
        try {
            params.put(Comment.start_index, 0);
            params.put(Comment.comment_count, commentCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addRequest(AppConstants.VENDOR_GET_COMMENT_URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The old rows are removed first, so each reload replaces the list instead of
                // appending to it.
                llComments.removeAllViews();
                JSONArray comments = response.optJSONArray(Comment.comments);
                // A missing comments array gives 0 rows. The server's comment_count is compared
                // with this number: 12 reported and 5 returned shows the button. When
                // comment_count is absent it defaults to the shown count, so the button is hidden.
                int shown = comments == null ? 0 : comments.length();
                LayoutInflater inflater = LayoutInflater.from(VendorDetailsActivity.this);
                for (int i = 0; i < shown; i++) {
                    JSONObject obj = comments.optJSONObject(i);
                    Comment comment = new Comment(obj.optString(Comment.posted_by_name),
                            obj.optString(Comment.posted_date), obj.optString(Comment.comment_text));
                    View row = inflater.inflate(R.layout.list_item_comment, llComments, false);
                    ((TextView) row.findViewById(R.id.tv_comment_name)).setText(comment.getFullName());
                    ((TextView) row.findViewById(R.id.tv_comment_date)).setText(UtilitiesHelper.getDateTimeFormat(comment.getCommentDate()));
                    ((TextView) row.findViewById(R.id.tv_comment_text)).setText(comment.getComment());
                    llComments.addView(row);
                }
                // offer the rest only while some comments are not shown
                btnAllComments.setVisibility(response.optInt(Comment.comment_count, shown) > shown ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Posts the vendor id, the signed-in user's email from AuthHelper as the author, and the
     * untrimmed text.
     */
    private void postComment(String text) {
        JSONObject params = vendorParams();
        try {
            params.put(Comment.posted_by, AuthHelper.getInstance(getApplicationContext()).getAuthenticatedUserEmail());
            params.put(Comment.comment_text, text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addRequest(AppConstants.VENDOR_POST_COMMENT_URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ValidateHelper.validateJsonResponse(getApplicationContext(), response,
                        "Comment posted!", "Posting the comment failed because ")) {
                    // On success the input is cleared and the list is reloaded with the current
                    // commentCount.
                    txtComment.setText("");
                    loadComments();
                }
            }
        });
    }

    /**
     * Shared by the three requests. Its error listener closes the progress dialog even when the
     * request never opened one, then toasts and logs the Volley error message.
     */
    private void addRequest(String url, JSONObject params, Response.Listener<JSONObject> listener) {
        JsonObjectRequest req = new JsonObjectRequest(url, params, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilitiesHelper.closeProgressDialog();
                UtilitiesHelper.openToast(getApplicationContext(), error.getMessage());
                VolleyLog.e("Error: ", error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(req);
    }
}
