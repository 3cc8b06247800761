/*
 * Form for posting a sales offer: product name, category, photo, a from/to time window, an address
 * picked on a map, and a zip code. The photo comes from the gallery or the camera, and both paths
 * end in onActivityResult, which records the file to upload. The paths are saved in the instance
 * state so they survive the fragment being recreated while another app is open. On submit, every
 * field is validated, each date is combined with its time into Unix seconds, and the data is
 * posted in a background task. The host activity is told only when the server reports success.
 */
package popups.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import popups.app.R;
import popups.app.activities.MapSimpleActivity;
import popups.app.adapters.CustomListCategoryAdapter;
import popups.app.helpers.AppConstants;
import popups.app.helpers.AuthHelper;
import popups.app.helpers.MultipartUtils;
import popups.app.helpers.UtilitiesHelper;
import popups.app.helpers.ValidateHelper;
import popups.app.models.Category;
import popups.app.models.CustomAddress;

public class BecomeVendorFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell the camera result apart from the gallery
     * pick.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 3;
    private static final int RESULT_PICK_IMAGE = 2;
    private OnFragmentInteractionListener mListener;
    /**
     * File the camera is told to write into. It is set before the camera starts because the result
     * intent is not read for the path.
     */
    private String mCapturedPhotoPath;
    /**
     * Full local path of the photo that will be uploaded, set by either photo route.
     */
    private String selectedPhotoPath;
    private Spinner category;
    private Category selectedCategory;
    /**
     * Placeholder entry added to the category spinner. A selection whose short name matches this
     * one counts as no category chosen.
     */
    private Category spinnerHint = new Category("Category", "");
    /**
     * timeFrom and timeTo hold only the hour and minute the user picked. timeFromDate and
     * timeToDate hold the day, and the two are merged on submit.
     */
    private Date timeFrom = new Date();
    private Date timeTo = new Date();
    private EditText txtTimeFrom;
    private EditText txtTimeTo;
    private EditText txtProductName;
    private EditText txtAddress;
    private EditText txtZipCode;
    private EditText txtImagePath;
    private Button btnPickImage;
    private Button btnPickAddress;
    private Button btnSell;
    /**
     * Set only by a successful map-picker result. Submitting fails while it is null, even if
     * address text was typed.
     */
    private CustomAddress userAddress;
    private Date timeFromDate = new Date();
    private Date timeToDate = new Date();

    /**
     * Sent to the map picker as "FromActivity" so that screen knows which form opened it.
     */
    private String currentFragment = BecomeVendorFragment.class.getSimpleName();

    // Factory method to create a new instance of this fragment.
    public static BecomeVendorFragment newInstance() {
        BecomeVendorFragment fragment = new BecomeVendorFragment();
        return fragment;
    }

    public BecomeVendorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) { // recreated, e.g. while the camera was open
            mCapturedPhotoPath = savedInstanceState.getString("captured_photo_path");
            selectedPhotoPath = savedInstanceState.getString("selected_photo_path");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("captured_photo_path", mCapturedPhotoPath);
        outState.putString("selected_photo_path", selectedPhotoPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_become_vendor, container, false);

        btnPickImage = (Button) rootView.findViewById(R.id.btn_pick_image);
        txtImagePath = (EditText) rootView.findViewById(R.id.txt_image_path);
        txtProductName = (EditText) rootView.findViewById(R.id.txt_becomevendor_productname);
        txtTimeFrom = (EditText) rootView.findViewById(R.id.txt_becomevendor_from);
        txtTimeTo = (EditText) rootView.findViewById(R.id.txt_becomevendor_to);
        btnSell = (Button) rootView.findViewById(R.id.btn_sell);
        txtAddress = (EditText) rootView.findViewById(R.id.txt_becomevendor_address);
        txtZipCode = (EditText) rootView.findViewById(R.id.txt_becomevendor_zipcode);
        btnPickAddress = (Button) rootView.findViewById(R.id.btn_pick_address);

        btnPickAddress.setOnClickListener(this);
        btnPickImage.setOnClickListener(this);
        btnSell.setOnClickListener(this);
        txtTimeFrom.setOnClickListener(this);
        txtTimeTo.setOnClickListener(this);

        // Both time fields start with the current time because the Date fields are created when
        // the fragment is.
        txtTimeFrom.setText(formatTime(timeFrom));
        txtTimeTo.setText(formatTime(timeTo));

        category = (Spinner) rootView.findViewById(R.id.sp_becomevendor_category);

        Category categoryList = new Category();
        List<Category> list = categoryList.getDefaultCategories();
        // The hint is added after the default categories, so it is the last entry the adapter
        // receives.
        list.add(spinnerHint);

        CustomListCategoryAdapter adapter = new CustomListCategoryAdapter(getActivity(), list);

        category.setAdapter(adapter);
        category.setOnItemSelectedListener(this);

        // Starts the spinner at the adapter's count, so the form opens without a real category
        // chosen.
        category.setSelection(adapter.getCount());

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with a clear message if the host activity cannot receive the
        // success callback.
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
        // Cleared on detach, so a request that finishes after the fragment is gone skips the
        // callback.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onSubmitBecomeVendorSuccess();
    }

    /*
     * Photo Source Section
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Timestamp prefix such as "JPEG_20240101_093000_". createTempFile adds a unique suffix,
        // so two photos taken in the same second still get separate files.
        String imageFileName = "JPEG_" + timeStamp + "_";

        // The shared public Pictures folder is used, so the camera app can write the photo there.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        return image;
    }

    private void selectImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Offers two choices with "Photo Library" checked first. No item listener is set, because
        // the choice is only read when OK is pressed.
        builder.setSingleChoiceItems(new String[]{"Photo Library", "Camera"}, 0, null);

        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                int selectedPosition = ((AlertDialog) dialog)
                        .getListView().getCheckedItemPosition();
                dialog.dismiss();
                // Position 0 opens the gallery picker. Position 1 starts the camera, writing to a
                // new file.
                if (selectedPosition == 0) {
                    Intent i = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    startActivityForResult(i, RESULT_PICK_IMAGE);
                } else if (selectedPosition == 1) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // If no app can handle the capture intent, nothing happens and no file is
                    // created.
                    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            UtilitiesHelper.openToast(getApplicationContext(), "The photo file could not be created!");
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // The path is kept in a field before the camera launches, and
                            // onActivityResult copies it into selectedPhotoPath when the capture
                            // succeeds.
                            mCapturedPhotoPath = Uri.fromFile(photoFile).getPath();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(photoFile));
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                        }
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pick_image:
                selectImage();
                break;
            case R.id.txt_becomevendor_from:
            case R.id.txt_becomevendor_to:
                openTimeDialog(v.getId());
                break;
            case R.id.btn_sell:
                // Each check runs as its own statement, so every empty field shows its error at
                // once instead of stopping at the first one.
                boolean valProductName = ValidateHelper.validateEditTextRequiredFields(txtProductName, "Product Name is required!");
                boolean valPhoto = ValidateHelper.validateEditTextRequiredFields(txtImagePath, "Photo is required!");
                boolean valTimeFrom = ValidateHelper.validateEditTextRequiredFields(txtTimeFrom, "Time From is required!");
                boolean valTimeTo = ValidateHelper.validateEditTextRequiredFields(txtTimeTo, "Time To is required!");
                boolean valAddress = ValidateHelper.validateEditTextRequiredFields(txtAddress, "Address is required!");
                // Typed text is not enough: the address is valid only after the map picker has
                // returned a CustomAddress.
                if (valAddress) {
                    if (userAddress == null) {
                        txtAddress.setError("Address has not validated yet!");
                        valAddress = false;
                    } else {
                        txtAddress.setError(null);

                    }
                }
                boolean valZipCode = ValidateHelper.validateEditTextRequiredFields(txtZipCode, "ZipCode is required!");
                boolean valCategory = true;
                // Fails when nothing has been selected yet, or when the spinner still shows the
                // placeholder.
                if (selectedCategory == null || selectedCategory.getCategoryShortName().equals(spinnerHint
                        .getCategoryShortName())) {
                    UtilitiesHelper.openToast(getApplicationContext(), "Category is required!");
                    valCategory = false;
                }

                if (valProductName && valPhoto && valCategory && valTimeFrom && valTimeTo
                        && valAddress && valZipCode) {
                    // Merges each picked day with its picked time. For example, a day D from the
                    // date dialog and 14:30 from the time dialog give D at 14:30. getTime()/1000
                    // then turns that into whole Unix seconds for the request.
                    Date dateTimeFrom = new Date();
                    if (timeFromDate != null) {
                        dateTimeFrom = timeFromDate;
                        if (timeFrom != null) {
                            dateTimeFrom.setHours(timeFrom.getHours());
                            dateTimeFrom.setMinutes(timeFrom.getMinutes());
                        }
                    }

                    Date dateTimeTo = new Date();
                    if (timeToDate != null) {
                        dateTimeTo = timeToDate;
                        if (timeTo != null) {
                            dateTimeTo.setHours(timeTo.getHours());
                            dateTimeTo.setMinutes(timeTo.getMinutes());
                        }
                    }
                    // The twelve strings reach MultipartUtils.postVendorData as one array in this
                    // order: URL, user email, product name, category code, start and end seconds,
                    // photo path, zip code, address, latitude, longitude, photo file name.
                    SendHttpRequestTask t = new SendHttpRequestTask();
                    String[] params = new String[]{AppConstants.VENDOR_BECOME_URL,
                            AuthHelper
                                    .getInstance(getApplicationContext()).getAuthenticatedUserEmail(),
                            String.valueOf(txtProductName.getText()),
                            selectedCategory.getCategoryShortName(),
                            String.valueOf(dateTimeFrom.getTime() / 1000),
                            String.valueOf(dateTimeTo.getTime() / 1000),
                            selectedPhotoPath,
                            String.valueOf(txtZipCode.getText()),
                            String.valueOf(txtAddress.getText()),
                            String.valueOf(userAddress.getLatitude()),
                            String.valueOf(userAddress.getLongitude()),
                            String.valueOf(txtImagePath.getText())};
                    t.execute(params);
                }
                break;
            case R.id.btn_pick_address:
                // The current address text goes to the map screen, which answers under
                // PICK_LOCATION_REQUEST.
                Intent pickAddress = new Intent(getApplicationContext(), MapSimpleActivity.class);
                pickAddress.putExtra("FromActivity", currentFragment);
                pickAddress.putExtra("address", String.valueOf(txtAddress.getText()));
                startActivityForResult(pickAddress, AppConstants.PICK_LOCATION_REQUEST);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery result is a content URI. Its DATA column is queried to get a file path.
        if (requestCode == RESULT_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            // The copy goes into the app cache folder and becomes the upload path. If copying
            // fails, the method returns and any earlier photo choice is left in place.
            if (picturePath == null) { // no file behind it (e.g. a cloud photo): copy it to a local file
                try {
                    File copy = File.createTempFile("JPEG_", ".jpg", getActivity().getCacheDir());
                    InputStream in = getActivity().getContentResolver().openInputStream(selectedImage);
                    OutputStream out = new FileOutputStream(copy);
                    byte[] buffer = new byte[8192];
                    // Copies the stream in 8192-byte chunks until read returns no more bytes,
                    // which happens at end of stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    out.close();
                    picturePath = copy.getPath();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            // Only the last segment is shown, so "/storage/Pictures/IMG_1.jpg" appears as
            // "IMG_1.jpg". The full path is kept for the upload.
            Uri filePathUri = Uri.parse(picturePath);
            String fileName = filePathUri.getLastPathSegment();
            txtImagePath.setText(fileName);
            selectedPhotoPath = picturePath;
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            selectedPhotoPath = mCapturedPhotoPath;
            Uri filePathUri = Uri.parse(selectedPhotoPath);
            String fileName = filePathUri.getLastPathSegment();
            txtImagePath.setText(fileName);
        } else if (requestCode == AppConstants.PICK_LOCATION_REQUEST && resultCode == Activity.RESULT_OK) {
            // The map screen returns a CustomAddress under "MESSAGE". A non-empty zip code from it
            // replaces the typed one; otherwise the typed zip code is kept.
            userAddress = data.getParcelableExtra("MESSAGE");
            if (userAddress != null) {
                txtAddress.setError(null);
                txtAddress.setText(userAddress.getFormattedAddress());
                if (!"".equals(userAddress.getZipCode())) {
                    txtZipCode.setText(userAddress.getZipCode());
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The placeholder can be selected too, so the submit check compares against it.
        selectedCategory = (Category) parent.getItemAtPosition(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /*
     * Http Request Send
     */
    class SendHttpRequestTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String s;
            try {
                // Any exception or error from the post is turned into a null result, which
                // onPostExecute reports as no answer from the server.
                MultipartUtils.newInstance();
                s = MultipartUtils.postVendorData(params);
            } catch (Throwable t) {
                t.printStackTrace();
                s = null;
            }

            return s;
        }

        @Override
        protected void onPostExecute(String data) {
            // Closes the progress dialog that onPreExecute opened, whatever the result.
            UtilitiesHelper.closeProgressDialog();

            // Three outcomes: a JSON reply is passed to validateJsonResponse, a reply that is not
            // JSON is shown raw in a toast, and a null or empty reply means the server did not
            // answer.
            if (data != null && !data.equals("")) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    // validateJsonResponse shows the success or failure message and returns
                    // whether the post was created. Only a success notifies the host.
                    boolean isCreated = ValidateHelper.validateJsonResponse(getApplicationContext(), jsonObject,
                            "You have posted a sales promotion!",
                            "Posting a sales promotion failed because ");
                    if (isCreated && mListener != null) {
                        mListener.onSubmitBecomeVendorSuccess();
                    }
                } else {
                    UtilitiesHelper.openToast(getActivity(), "Create Product failed because " + data);
                }
            } else {
                UtilitiesHelper.openToast(getActivity(), "Create Product failed because the server did not answer");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            UtilitiesHelper.openProgressDialog(getActivity(), getActivity().getString(R.string.progress_message));
        }
    }


    /**
     * Opens a date dialog and, once a day is picked, a time dialog for the same field. The id of
     * the tapped field decides which pair of Date fields is read and written.
     */
    private void openTimeDialog(final int id) {
        Date date = timeFromDate;
        if (id == R.id.txt_becomevendor_to) {
            date = timeToDate;
        }

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mMonth = c.get(Calendar.MONTH);
        int mYear = c.get(Calendar.YEAR);

        DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The Calendar starts at the current moment and only its day, month and
                        // year are replaced. Its time of day is discarded later, on submit, in
                        // favor of the picked hour and minute.
                        Calendar cDate = Calendar.getInstance();
                        cDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        cDate.set(Calendar.MONTH, monthOfYear);
                        cDate.set(Calendar.YEAR, year);

                        Date pickedDate = cDate.getTime();
                        if (id == R.id.txt_becomevendor_from) {
                            timeFromDate = pickedDate;
                        } else {
                            timeToDate = pickedDate;
                        }

                        // The time dialog opens at the hour and minute picked before, or at the
                        // current time if none was picked.
                        Date time = timeFrom;
                        if (id == R.id.txt_becomevendor_to) {
                            time = timeTo;
                        }

                        Calendar t = Calendar.getInstance();
                        t.setTime(time);
                        int mHour = t.get(Calendar.HOUR_OF_DAY);
                        int mMinute = t.get(Calendar.MINUTE);
                        TimePickerDialog tpd = new TimePickerDialog(getActivity(),
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay,
                                                          int minute) {

                                        // Only the hour and minute of this Date are used later;
                                        // its day is today's and is ignored.
                                        Calendar cTime = Calendar.getInstance();
                                        cTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        cTime.set(Calendar.MINUTE, minute);

                                        Date pickedTime = cTime.getTime();
                                        if (id == R.id.txt_becomevendor_from) {
                                            timeFrom = pickedTime;
                                        } else {
                                            timeTo = pickedTime;
                                        }

                                        // The clicked view's id is reused to find that same field
                                        // and show the new time in it.
                                        EditText time = (EditText) getView().findViewById(id);
                                        time.setText(formatTime(pickedTime));
                                    }
                                }, mHour, mMinute, false
                        );
                        tpd.show();
                    }
                }, mYear, mMonth, mDay
        );
        dpd.show();
    }

    /**
     * Formats a time on the 12-hour clock, so 14:05 becomes "2:05 PM". The AM/PM text follows the
     * default locale.
     */
    private String formatTime(Date date) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
        return timeFormat.format(date);
    }
}
