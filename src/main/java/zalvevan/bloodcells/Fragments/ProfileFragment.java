/*
 * Shows the signed-in user's profile and lets them switch their donor status between active and
 * inactive. onCreateView inflates the layout, starts the animated background and binds the views.
 * It then loads the photo and sets the switch and buttons from the cached status, and finally
 * fills in the text fields. Every read and write goes through the static
 * HomeActivity.loggedInUserDataModel. The switch and both buttons call updateStatus, which posts
 * the new status and writes it back into that model only when the server accepts it.
 */
package zalvevan.bloodcells.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import es.dmoral.toasty.Toasty;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import zalvevan.bloodcells.Activities.HomeActivity;
import zalvevan.bloodcells.Activities.ImageDisplay;
import zalvevan.bloodcells.Activities.VerifyEmailActivity;
import zalvevan.bloodcells.Configs.Config;
import zalvevan.bloodcells.R;
import zalvevan.bloodcells.Utils.BackendRequest;
import zalvevan.bloodcells.Utils.GpsTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment implements View.OnClickListener {
    private String KEY_STATUS = "user_status";
    private String KEY_EMAIL = "user_email";
    private View rootView;
    int userStatus;
    private String profileAge;
    private Button activeBtn, inactiveBtn, btn_unfocus;
    private TextView nameTv, bloodTv, emailTv, genderTv, dobTv, cityTv, ageTv, phoneTv, statsTv;
    private StickySwitch statusSwitch;
    private GpsTracker gpsTracker;
    private ImageView img;
    private ProgressBar imageProgress;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.activity_profile_fragment, container, false);
        RelativeLayout profileLayout = rootView.findViewById(R.id.profile_layout);
        // The cast needs the layout's background to be an AnimationDrawable; any other drawable
        // throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) profileLayout.getBackground();
        animationDrawable.setEnterFadeDuration(Config.ANIM_ENTER_FADE_DURATION);
        animationDrawable.setExitFadeDuration(Config.ANIM_EXIT_FADE_DURATION);
        animationDrawable.start();
        // Must run after rootView is inflated and before any view field is used below; until then
        // the fields are null.
        bindViews();
        gpsTracker = new GpsTracker(getActivity());
        activeBtn.setOnClickListener(this);
        inactiveBtn.setOnClickListener(this);
        btn_unfocus = activeBtn;
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "No Picture" marks a user with no photo and is compared case-insensitively, so
                // getPhoto must not return null.
                if (!HomeActivity.loggedInUserDataModel.getPhoto().equalsIgnoreCase("No Picture")) {
                    Intent displayPicIntent = new Intent(getActivity(), ImageDisplay.class);
                    displayPicIntent.putExtra("photo_url", HomeActivity.loggedInUserDataModel.getPhoto());
                    startActivity(displayPicIntent);
                } else {
                    Toasty.info(getActivity(), "No Profile Photo", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
        // Glide uses the signature as part of its cache key, so a new last_photo_modified value
        // makes it fetch the photo again instead of reusing the cached image.
        RequestOptions requestOptions = new RequestOptions()
                .signature(new ObjectKey(HomeActivity.loggedInUserDataModel.getLast_photo_modified()));
        if (!HomeActivity.loggedInUserDataModel.getPhoto().equalsIgnoreCase("No Picture")) {
            Glide.with(this)
                    .applyDefaultRequestOptions(requestOptions)
                    .load(Config.IMAGE_DIR_URL + HomeActivity.loggedInUserDataModel.getPhoto())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The spinner is hidden whether the load fails or succeeds.
                            imageProgress.setVisibility(View.GONE);
                            // Returning false lets Glide carry on with its normal handling, so the
                            // error or loaded drawable still reaches the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            imageProgress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(img);
        } else {
            img.setImageDrawable(getContext().getDrawable(R.drawable.man_icon));
        }

        // The model keeps the status as a string; a non-numeric value throws
        // NumberFormatException, and values other than 0 or 1 leave the switch and buttons as the
        // layout defines them.
        userStatus = Integer.parseInt(HomeActivity.loggedInUserDataModel.getUser_status());
        if (userStatus == 0) {
            // RIGHT with red means inactive (0). The listener below maps directions the same way,
            // with LEFT and green meaning active (1).
            statusSwitch.setDirection(StickySwitch.Direction.RIGHT);
            statusSwitch.setSliderBackgroundColor(Color.parseColor("#ff0000"));
            inactiveBtn.setBackground(getResources().getDrawable(R.drawable.round_btn_inactive));
            inactiveBtn.setTextColor(Color.parseColor("#000000"));
            activeBtn.setBackground(getResources().getDrawable(R.drawable.round_btn));
        } else if (userStatus == 1) {
            statusSwitch.setDirection(StickySwitch.Direction.LEFT);
            statusSwitch.setSliderBackgroundColor(Color.parseColor("#00ff00"));
            activeBtn.setBackground(getResources().getDrawable(R.drawable.round_btn_active));
            activeBtn.setTextColor(Color.parseColor("#000000"));
            inactiveBtn.setBackground(getResources().getDrawable(R.drawable.round_btn));
        }
        // The listener is registered after the initial setDirection call, so that call cannot
        // reach it and send a status request.
        statusSwitch.setOnSelectedChangeListener(new StickySwitch.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(StickySwitch.Direction direction, String s) {
                if (direction == StickySwitch.Direction.LEFT) {
                    updateStatus(1);
                    statusSwitch.setSliderBackgroundColor(Color.parseColor("#00ff00"));
                } else if (direction == StickySwitch.Direction.RIGHT) {
                    updateStatus(0);
                    statusSwitch.setSliderBackgroundColor(Color.parseColor("#ff0000"));
                }
            }
        });
        setData();
        return rootView;
    }

    /**
     * Each lookup returns null if the id is missing from activity_profile_fragment, and the
     * failure only shows up later as a NullPointerException.
     */
    private void bindViews() {
        statusSwitch = rootView.findViewById(R.id.sticky_switch);
        activeBtn = rootView.findViewById(R.id.btnActive);
        inactiveBtn = rootView.findViewById(R.id.btnInActive);
        nameTv = rootView.findViewById(R.id.user_profile_name);
        bloodTv = rootView.findViewById(R.id.textViewProfileBloodGroup);
        emailTv = rootView.findViewById(R.id.textViewProfileEmail);
        genderTv = rootView.findViewById(R.id.textViewProfileGender);
        dobTv = rootView.findViewById(R.id.textViewProfileDob);
        cityTv = rootView.findViewById(R.id.textViewProfileCity);
        phoneTv = rootView.findViewById(R.id.textViewProfilePhone);
        statsTv = rootView.findViewById(R.id.textViewProfileStats);

        img = rootView.findViewById(R.id.user_profile_photo);
        imageProgress = rootView.findViewById(R.id.imageProgress);
    }

    @Override
    public void onClick(View v) {
        // Only the two status buttons register this fragment as their click listener.
        switch (v.getId()) {
            case R.id.btnActive:
                updateStatus(1);
                // A flat colour replaces the rounded drawable that onCreateView set, so the
                // button's shape changes after the first tap.
                activeBtn.setBackgroundColor(Color.parseColor("#00ff00"));
                activeBtn.setTextColor(Color.parseColor("#000000"));
                inactiveBtn.setBackgroundColor(Color.parseColor("#ffffff"));
                break;

            case R.id.btnInActive:
                updateStatus(0);
                inactiveBtn.setBackgroundColor(Color.parseColor("#ff0000"));
                inactiveBtn.setTextColor(Color.parseColor("#000000"));
                activeBtn.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
        }
    }

    /**
     * Sends the user's email and the new status as POST form fields. The cached model's status
     * changes only when the reply has "error" false. A server error shows "error_code : message",
     * and a reply that is not valid JSON shows a server error. Callers change colours right away,
     * whatever the reply.
     */
    public void updateStatus(final int status) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                Config.UPDATE_STATS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // If "error" is missing or not a boolean, getBoolean throws
                            // JSONException and the catch below handles it like unparseable text.
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.getBoolean("error")) {
                                // The status is stored as a string so that Integer.parseInt in
                                // onCreateView can read it the next time the view is built.
                                HomeActivity.loggedInUserDataModel.setUser_status(String.valueOf(status));
                            } else {
                                Toasty.error(getContext(), jsonObject.getString("error_code") + " : " + jsonObject.getString("message"), Toast.LENGTH_SHORT, true).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toasty.error(getContext(), getString(R.string.server_error), Toast.LENGTH_SHORT, true).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // HTTP error codes, timeouts and connection failures come here instead of
                        // onResponse.
                        Config.showVolleyError(getContext(), error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these pairs form-encoded in the POST body under the keys user_email
                // and user_status.
                Map<String, String> params = new HashMap<>();
                params.put(KEY_EMAIL, HomeActivity.loggedInUserDataModel.getUser_email());
                params.put(KEY_STATUS, String.valueOf(status));
                return params;
            }
        };
        // The request runs asynchronously, and both callbacks later run on the main thread.
        BackendRequest.queue(getActivity()).add(stringRequest);
    }

    private void setData() {
        // Missing fields arrive as the literal string "null", so a view is made visible and filled
        // only when its value is something else.
        if (!HomeActivity.loggedInUserDataModel.getUser_name().equalsIgnoreCase("null")) {
            statsTv.setVisibility(View.VISIBLE);
            statsTv.setText(HomeActivity.loggedInUserDataModel.getUser_name());
        }
        emailTv.setText(HomeActivity.loggedInUserDataModel.getUser_email());
        // An email_status of "0" marks the address as unverified.
        if (HomeActivity.loggedInUserDataModel.getEmail_status().equalsIgnoreCase("0")) {
            // The arguments are left, top, right and bottom drawables, with 0 meaning none, so the
            // email icon stays on the left and an error icon is added on the right.
            emailTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email_black_24dp, 0, R.drawable.ic_error_outline_black_24dp, 0);
            emailTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), VerifyEmailActivity.class);
                    // The "verified" extra is passed as the string "no", not a boolean.
                    intent.putExtra("verified", "no");
                    startActivity(intent);
                }
            });
        }
        bloodTv.setText(HomeActivity.loggedInUserDataModel.getUser_blood_group());
        if (!HomeActivity.loggedInUserDataModel.getUser_gender().equalsIgnoreCase("null")) {
            genderTv.setVisibility(View.VISIBLE);
            genderTv.setText(HomeActivity.loggedInUserDataModel.getUser_gender());
        }
        if (!HomeActivity.loggedInUserDataModel.getUser_dob().equalsIgnoreCase("null")) {
            dobTv.setVisibility(View.VISIBLE);
            dobTv.setText(HomeActivity.loggedInUserDataModel.getUser_dob());
        }

        // A date of birth of "0" passes the "null" check above, so it is shown as text and also
        // gets the error icon.
        if (HomeActivity.loggedInUserDataModel.getUser_dob().equalsIgnoreCase("0")) {
            dobTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_date_range_black_24dp, 0, R.drawable.ic_error_outline_black_24dp, 0);
            dobTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        cityTv.setText(HomeActivity.loggedInUserDataModel.getUser_city());
        phoneTv.setText(HomeActivity.loggedInUserDataModel.getUser_phone());
    }
}
