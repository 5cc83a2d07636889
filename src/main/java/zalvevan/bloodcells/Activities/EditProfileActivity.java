/*
 * Lets the signed-in user edit their profile photo, name, date of birth, city, gender and
 * COVID-recovery answer, then sends the changes to the server. onCreate runs bindViews and then
 * fillData, which copies the shared HomeActivity.loggedInUserDataModel into the form and attaches
 * the listeners. The fields newGender, covidRecovered, newBitmap and isImageRemove hold the edits
 * between those listeners, the image dialog, onActivityResult and the request. Pressing apply
 * reads the text fields, checks that the city is set and calls updateProfileToServer. That method
 * posts a form; only a reply whose error flag is false writes the new values back into the shared
 * model and closes the screen.
 */
package zalvevan.bloodcells.Activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.github.dhaval2404.imagepicker.ImagePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import zalvevan.bloodcells.Configs.Config;
import zalvevan.bloodcells.R;
import zalvevan.bloodcells.Utils.BackendRequest;
import zalvevan.bloodcells.Utils.GpsTracker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends BaseActivity {

    private static final String TAG = "EditProfileActivity";

    // Gps
    private GpsTracker mGps;

    // New Data
    private String newName = null;
    private String newDob = null;
    private String newCity = null;
    /**
     * Set from the shared model when the activity is constructed, so an untouched gender group
     * still sends the stored value; this needs loggedInUserDataModel to be non-null before the
     * activity is created.
     */
    private String newGender = HomeActivity.loggedInUserDataModel.getUser_gender();
    private String newImageString = null;
    /**
     * Seeded from the model like newGender, and changed only by the COVID radio group listener.
     */
    private boolean covidRecovered = HomeActivity.loggedInUserDataModel.isCovidRecovered();
    /**
     * Holds either the existing photo once Glide has loaded it or a newly picked image; getParams
     * uses only its null check to choose between "empty" and an encoded image.
     */
    private Bitmap newBitmap = null;
    /**
     * Set by the Remove option and cleared by a successful pick; when true it wins over newBitmap,
     * both in the request and in the model update.
     */
    private boolean isImageRemove = false;

    /**
     * Created in bindViews with the current date, so the picker starts at today rather than at the
     * stored birth date.
     */
    private Calendar myCalendar;

    private CircleImageView editProfileImageView;
    private TextView editProfileEditImageButton;
    private EditText editProfileFullName;
    private EditText editProfileDateOfBirth;
    private AutoCompleteTextView edit_autocomplete_city;
    private TextView set_my_city;
    private RadioGroup radio_group_edit_profile;
    private RadioButton radio_male;
    private RadioButton radio_female;
    private RadioGroup radio_group_covid_edit_profile;
    private RadioButton radio_covid_yes;
    private RadioButton radio_covid_no;
    private TextView applyProfileEditButton;
    private TextView close_activity_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginActivity.setStatusBarGradiant(this);

        setContentView(R.layout.activity_edit_profile);

        // Must run before fillData, because fillData and its listeners use the view fields and
        // myCalendar that it assigns.
        bindViews();

        fillData();

        // init Gps
        mGps = new GpsTracker(this);

//region Update Dob
        final DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
            // The month from DatePickerDialog is zero-based, the same as Calendar.MONTH, so it is
            // stored without any shift.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, day);
            updateDobLabel();
        };

        // Opens at myCalendar's date, which is today until the user picks once and after that is
        // the last pick.
        editProfileDateOfBirth.setOnClickListener(v ->
                new DatePickerDialog(EditProfileActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show()
        );
//endregion

//region Update City option
        // Autocomplete
        String[] cities = getResources().getStringArray(R.array.indian_cities);
        ArrayAdapter<String> arrAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1, cities);
        edit_autocomplete_city.setAdapter(arrAdapter);
        // Set City option
        set_my_city.setOnClickListener(v -> {
            // Checked at click time; when no location is available, the settings prompt is shown
            // and the text is left unchanged.
            if (mGps.canGetLocation) {
                // Converts the current coordinates to a place name with the registration helper
                // and overwrites whatever the user typed.
                edit_autocomplete_city.setText(RegistrationActivity.getLocationName(getApplicationContext(), mGps.getLatitude(), mGps.getLongitude()));
            } else {
                mGps.showSettingsAlert();
            }
        });
//endregion
    }

    private void updateDobLabel() {
        // For example, 5 March 2001 is shown as "05/03/2001"; a fixed US locale keeps the digits
        // Western in every device language.
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat, Locale.US);
        editProfileDateOfBirth.setText(dateFormat.format(myCalendar.getTime()));
    }

    private void bindViews() {
        myCalendar = Calendar.getInstance();
        editProfileImageView = findViewById(R.id.editProfileImageView);
        editProfileEditImageButton = findViewById(R.id.editProfileEditImageButton);
        editProfileFullName = findViewById(R.id.editProfileFullName);
        editProfileDateOfBirth = findViewById(R.id.editProfileDateOfBirth);
        edit_autocomplete_city = findViewById(R.id.edit_autocomplete_country);
        set_my_city = findViewById(R.id.set_my_city);
        radio_group_edit_profile = findViewById(R.id.radio_group_edit_profile);
        radio_male = findViewById(R.id.radio_male);
        radio_female = findViewById(R.id.radio_female);
        radio_group_covid_edit_profile = findViewById(R.id.radio_group_covid_edit_profile);
        radio_covid_yes = findViewById(R.id.radio_covid_yes);
        radio_covid_no = findViewById(R.id.radio_covid_no);
        close_activity_button = findViewById(R.id.close_activity_button);
        applyProfileEditButton = findViewById(R.id.applyProfileEditButton);

        // On CLose Button Pressed
        close_activity_button.setOnClickListener(view -> finish());
    }

//region FillData
    private void fillData() {
        // Glide Options
        RequestOptions requestOptions = new RequestOptions()
                .signature(new ObjectKey(HomeActivity.loggedInUserDataModel.getLast_photo_modified()));

        // profile Image
        if (!HomeActivity.loggedInUserDataModel.getPhoto().equalsIgnoreCase("No Picture")) {
            // The stored photo value is a file name appended to the image directory URL.
            String img_url = Config.IMAGE_DIR_URL + HomeActivity.loggedInUserDataModel.getPhoto();
            // The signature built from last_photo_modified changes Glide's cache key whenever that
            // timestamp changes, so after a save (see the success handler) the fresh photo is
            // fetched instead of the cached one.
            Glide
                    .with(this)
                    .applyDefaultRequestOptions(requestOptions)
                    .asBitmap()
                    .load(img_url)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide; newBitmap stays
                            // null, so an unchanged photo is then sent as "empty".
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Set Bitmap
                            newBitmap = resource;
                            // Set initial image
                            editProfileImageView.setImageBitmap(resource);
                            // Returning true tells Glide the resource is handled, so the listener
                            // itself both shows the bitmap and keeps it in newBitmap.
                            return true;
                        }
                    })
                    .into(editProfileImageView);
        }
        else {
            // No Image
            editProfileImageView.setImageDrawable(getDrawable(R.drawable.man_icon));
        }

        // profile Full name
        if (!HomeActivity.loggedInUserDataModel.getUser_name().equalsIgnoreCase("null")) {
            // The literal text "null" in the model is treated as unset, and the field is left
            // empty.
            editProfileFullName.setText(HomeActivity.loggedInUserDataModel.getUser_name());
        }

        // Date of Birth
        if (!HomeActivity.loggedInUserDataModel.getUser_dob().equalsIgnoreCase("null")) {
            editProfileDateOfBirth.setText(HomeActivity.loggedInUserDataModel.getUser_dob());
        }

        // city
        if (!HomeActivity.loggedInUserDataModel.getUser_city().equalsIgnoreCase("null") ) {
            edit_autocomplete_city.setText(HomeActivity.loggedInUserDataModel.getUser_city());
        }

        // Gender
        if (HomeActivity.loggedInUserDataModel.getUser_gender().equalsIgnoreCase("Male") ) {
            // These setChecked calls run before the group listeners are attached, so they do not
            // change newGender or covidRecovered.
            radio_male.setChecked(true);
        } else if (HomeActivity.loggedInUserDataModel.getUser_gender().equalsIgnoreCase("Female")) {
            radio_female.setChecked(true);
        } else {
            // A stored gender other than Male or Female leaves both buttons unchecked, and
            // newGender keeps that stored value.
            radio_male.setChecked(false);
            radio_female.setChecked(false);
        }

        // COVID-19
        if (HomeActivity.loggedInUserDataModel.isCovidRecovered()) {
            radio_covid_yes.setChecked(true);
        } else {
            radio_covid_no.setChecked(true);
        }
//endregion

//region Profile Image View Clicked and changed
        // Set OnClick Listener
        editProfileImageView.setOnClickListener(v -> {
            // Checks the saved photo, not an unsaved pick, and passes only its file name to
            // ImageDisplay under "photo_url".
            if (!HomeActivity.loggedInUserDataModel.getPhoto().equalsIgnoreCase("No Picture")) {
                Intent img_display = new Intent(getApplicationContext(), ImageDisplay.class);
                img_display.putExtra("photo_url", HomeActivity.loggedInUserDataModel.getPhoto());
                startActivity(img_display);
            } else {
                Toasty.info(this, "No Profile Photo", Toasty.LENGTH_SHORT, true).show();
            }
        });

        editProfileEditImageButton.setOnClickListener(view -> setImageRemoveDialog());
//endregion

//region Set Radio options
        // Set Gender
        radio_group_edit_profile.setOnCheckedChangeListener((radioGroup, i) -> {
            // Any other id, such as -1 when the group is cleared, leaves newGender unchanged.
            switch (i) {
                case R.id.radio_male:
                    newGender = "Male";
                    break;
                case R.id.radio_female:
                    newGender = "Female";
                    break;
            }
        });

        // Set Covid
        radio_group_covid_edit_profile.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id.radio_covid_yes:
                    covidRecovered = true;
                    break;
                case R.id.radio_covid_no:
                    covidRecovered = false;
                    break;
            }
        });
//endregion

//region Apply Profile Edit Button Clicked
        // Apply Profile Edit Button Clicked
        applyProfileEditButton.setOnClickListener(v -> {
            // Get Values
            newName = editProfileFullName.getText().toString();
            // Read at click time into fields that getParams and the success handler both use
            // later.
            newCity = edit_autocomplete_city.getText().toString();
            newDob = editProfileDateOfBirth.getText().toString();

            // Only the city is required; an empty name or birth date is still sent.
            if (newCity.isEmpty()) {
                // City can not be Empty
                Toasty.error(getApplicationContext(), getResources().getString(R.string.sb_profile_update_city), Toasty.LENGTH_SHORT, true).show();
            } else {
                // Update Profile
                updateProfileToServer();
            }
        });
//endregion

    }

//region Set Remove and change Image Dialog
    public void setImageRemoveDialog(){
        // build alert dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // method call for set title for alert dialog
        dialogBuilder.setTitle("Profile Photo");
        dialogBuilder.setTitle("Change Image")
                .setItems(R.array.removeAndSetImage, (dialog, which) -> {
                    // which is the position of the chosen item in the removeAndSetImage array: 0
                    // picks an image and 1 removes the current one.
                    switch (which) {
                        case 0:
                            // Choose Image
                            // Call Change Image
                            showFileChooser();
                            // The picked image comes back through onActivityResult, which updates
                            // newBitmap and the view.
                            break;
                        case 1:
                            // Remove Image
                            editProfileImageView.setImageDrawable(getDrawable(R.drawable.man_icon));
                            // The old bitmap may still be in newBitmap; this flag alone makes the
                            // request send "empty" and the model store "No Picture".
                            isImageRemove = true;
                            dialog.dismiss();
                            break;
                    }
                });
        // show alert dialog
        dialogBuilder.show();
    }
//endregion

//region Dealing with Profile Image selection
    private void showFileChooser() {
        // The picker crops to a square before it returns the image.
        ImagePicker.Companion.with(this)
                .cropSquare()
                .start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry the picker's request code are handled here.
        if (requestCode == ImagePicker.REQUEST_CODE){

            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                try {
                    // Decodes the whole image from the returned Uri; if it cannot be read, the
                    // toast is shown and the earlier image state is kept.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    newBitmap = bitmap;
                    // Picking an image after choosing Remove undoes the removal.
                    isImageRemove = false;
                    editProfileImageView.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toasty.error(this, "The image could not be read", Toasty.LENGTH_SHORT, true).show();
                }
                Log.d(TAG, "onActivityResult: ImagePicker: " + data.toString());
            } else if (resultCode == ImagePicker.RESULT_ERROR) {
                // A picker error is only logged, and the form state does not change.
                Log.d(TAG, "onActivityResult: Error :" + ImagePicker.Companion.getError(data));
            }
        }
    }
//endregion

//region Send Profile Data for Update Profile
    private void updateProfileToServer() {
        // Create Progress Dialog
        ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Updating...");
        // Not cancellable, so the user cannot dismiss it while the request runs; both the success
        // and error listeners close it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // On Success Response
        Response.Listener<String> listener = response -> {
            // Dismiss ProgressDialog
            mProgressDialog.dismiss();
            try {
                // Get and parse json body
                JSONObject jsonObject = new JSONObject(response);
                // The reply must be JSON with a boolean "error" and a string "message"; a missing
                // key throws JSONException and shows the generic server error toast.
                boolean error = jsonObject.getBoolean("error");
                // If no error
                if (!error) {
                    // Edit Loaded User Details
                    HomeActivity.loggedInUserDataModel.setUser_name(newName);
                    HomeActivity.loggedInUserDataModel.setUser_dob(newDob);
                    HomeActivity.loggedInUserDataModel.setUser_gender(newGender);
                    HomeActivity.loggedInUserDataModel.setUser_city(newCity);
                    HomeActivity.loggedInUserDataModel.setCovidRecovered(covidRecovered);
                    if (isImageRemove) {
                        HomeActivity.loggedInUserDataModel.setPhoto("No Picture");
                    } else if (newBitmap != null) {
                        // The stored name is derived from the phone number: phone 9876543210 gives
                        // "9876543210dp.png".
                        HomeActivity.loggedInUserDataModel.setPhoto(HomeActivity.loggedInUserDataModel.getUser_phone() + "dp.png");
                    }
                    // A new timestamp changes the Glide signature; it is taken separately from the
                    // one sent in getParams, so the two values can differ by a few milliseconds.
                    HomeActivity.loggedInUserDataModel.setLast_photo_modified(String.valueOf(System.currentTimeMillis()));

                    // Show Success Toast
                    Toasty.success(EditProfileActivity.this, jsonObject.getString("message"), Toasty.LENGTH_SHORT, true).show();

                    // Close Activity
                    finish();
                } else {
                    // Show Error Toast
                    Toasty.error(EditProfileActivity.this, jsonObject.getString("message"), Toasty.LENGTH_SHORT, true).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toasty.error(EditProfileActivity.this, getString(R.string.server_error), Toasty.LENGTH_SHORT, true).show();
            }
        };

        // On Error Response
        Response.ErrorListener errorListener = error -> {
            // Dismiss ProgressDialog
            mProgressDialog.dismiss();
            // Show Error Toast
            Config.showVolleyError(getApplicationContext(), error);
        };

        // Custom String Request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.UPDATE_PROFILE_URL, listener, errorListener) {
            // Volley calls this when it encodes the form body, so it uses the field values as they
            // are when the request is sent.
            @Override
            protected Map<String, String> getParams() {
                // Convert Bitmap to String
                if (newBitmap == null) {
                    // "empty" is the value that means no image is being sent.
                    newImageString = "empty";
                } else {
                    // Convert Bitmap to String
                    Bitmap bitmap = ((BitmapDrawable) editProfileImageView.getDrawable()).getBitmap();
                    // Encodes the bitmap now shown in the view, which is either the loaded photo
                    // or the picked one, using RegistrationWhite's helper.
                    newImageString = RegistrationWhite.getStringImage(bitmap);
                }

                //Creating parameters mapping
                Map<String, String> params = new Hashtable<>();
                // adding values to params
                if (isImageRemove) {
                    // A removal sends "empty" even if an image was encoded above.
                    params.put("photo", "empty");
                } else {
                    params.put("photo", newImageString);
                }
                // The phone number identifies which user's record the server updates.
                params.put("user_phone", HomeActivity.loggedInUserDataModel.getUser_phone());
                params.put("user_name", newName);
                params.put("user_dob", newDob);
                params.put("user_gender", newGender);
                params.put("covid_recovered", String.valueOf(covidRecovered));
                params.put("user_city", newCity);
                params.put("last_photo_modified", String.valueOf(System.currentTimeMillis()));

                // Logs the whole map, including the encoded photo string.
                Log.e(TAG, "getParams: " + params);
                // returning params
                return params;
            }
        };

        // Turns off response caching so each save actually reaches the server.
        stringRequest.setShouldCache(false);

        RequestQueue mRequestQueue = BackendRequest.queue(this);
        // Adds the request to the shared queue and then sets its retry policy: a 0 ms initial
        // timeout with Volley's default retry count and backoff multiplier.
        mRequestQueue.add(stringRequest).setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
//endregion
}
