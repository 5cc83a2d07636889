/*
 * Binds donor profiles into folding-cell rows: the folded face shows the photo, name, city and a
 * COVID-recovered badge, and the unfolded face shows details filtered by the donor's privacy
 * flags. Each bind builds a GpsTracker. When the donor shares coordinates and the device location
 * is available, the bind computes the straight-line distance through distance. Row buttons open
 * the full photo, place a call through callMe, or open DonorLocationActivity with the donor's
 * coordinates. The backend's string "null" marks a missing value, and "0" marks a sharing flag
 * that is switched off.
 */
package zalvevan.bloodcells.Adapters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.model.LatLng;
import com.ramotion.foldingcell.FoldingCell;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import zalvevan.bloodcells.Activities.DonorLocationActivity;
import zalvevan.bloodcells.Activities.ImageDisplay;
import zalvevan.bloodcells.Configs.Config;
import zalvevan.bloodcells.DataModels.UserDataModel;
import zalvevan.bloodcells.R;
import zalvevan.bloodcells.Utils.GpsTracker;

import java.util.ArrayList;

public class BloodDonorAdapter extends RecyclerView.Adapter<BloodDonorAdapter.CustomViewHolder> {

    private static final String TAG = "BloodDonorAdapter";
    private ArrayList<UserDataModel> mDataset;
    Context context;
    /**
     * Replaced on every bind, so it holds the tracker built for the most recently bound row.
     */
    private GpsTracker mGps;
    /**
     * Device coordinates from the last GPS read, overwritten on each bind that computes a
     * distance.
     */
    private double myLat;
    private double myLong;
    // The location settings alert is shown once per list, not for every row bound.
    private boolean locationAlertShown;

    public BloodDonorAdapter(ArrayList<UserDataModel> arrayList, Context context) {
        this.mDataset = arrayList;
        this.context = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.blood_donor_item_row, viewGroup, false);
        return new CustomViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {

        mGps = new GpsTracker(context);

        UserDataModel model = mDataset.get(position);
        // Clearing first keeps a reused holder from showing an older image while Glide loads.
        customViewHolder.imageView.setImageDrawable(null);

        // "No Picture" is the model's marker for a donor without a photo; any other value is a
        // file name appended to Config.IMAGE_DIR_URL.
        if (!mDataset.get(position).getPhoto().equals("No Picture")) {
            // Two independent loads of the same URL fill the folded avatar and the popup image;
            // each listener hides only its own progress bar, on success or on failure.
            Glide.with(context)
                    .asBitmap()
                    .load(Config.IMAGE_DIR_URL + model.getPhoto())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            customViewHolder.progressBar1.setVisibility(View.GONE);
                            // Returning false lets Glide go on with its normal handling, so the
                            // target still receives the bitmap or the failure.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            customViewHolder.progressBar1.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(customViewHolder.imageView);


            Glide.with(context)
                    .asBitmap()
                    .load(Config.IMAGE_DIR_URL + mDataset.get(position).getPhoto())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            customViewHolder.progressBar2.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            customViewHolder.progressBar2.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(customViewHolder.popup_profile_image);

        } else {

            // Without a photo, both spinners are hidden, the folded avatar gets the default logo,
            // and the popup image stays empty, which the popup image click below treats as "no
            // profile photo".
            customViewHolder.progressBar1.setVisibility(View.GONE);
            customViewHolder.progressBar2.setVisibility(View.GONE);

            customViewHolder.imageView.setImageResource(R.drawable.profile_logo);
            customViewHolder.popup_profile_image.setImageDrawable(null);

        }

        // The fold animation is set up again on every bind, and a tap anywhere on the cell folds
        // or unfolds it.
        customViewHolder.fc.initialize(30,1000, Color.parseColor("#ff4b2b"),5);

        customViewHolder.fc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customViewHolder.fc.toggle(false);
            }
        });

        // The badge shows on both faces or on neither, so a reused holder never keeps a stale
        // badge.
        if (mDataset.get(position).isCovidRecovered()){
            customViewHolder.covidRecoveredTv.setVisibility(View.VISIBLE);
            customViewHolder.covidRecoveredTvPop.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.covidRecoveredTv.setVisibility(View.GONE);
            customViewHolder.covidRecoveredTvPop.setVisibility(View.GONE);
        }

        // A name sent as the string "null" is replaced by the email on the folded face.
        if (mDataset.get(position).getUser_name().equals("null")){
            customViewHolder.text_rname.setText(mDataset.get(position).getUser_email());
        } else {
            customViewHolder.text_rname.setText(mDataset.get(position).getUser_name());
        }
        customViewHolder.text_rcity.setText(mDataset.get(position).getUser_city());
        if (!mDataset.get(position).getUser_name().equalsIgnoreCase("null"))
            customViewHolder.popup_profile_name.setText(mDataset.get(position).getUser_name());
        customViewHolder.popup_profile_email.setText(mDataset.get(position).getUser_email());
        customViewHolder.popup_profile_blood_group.setText(mDataset.get(position).getUser_blood_group());
        customViewHolder.popup_profile_city.setText(mDataset.get(position).getUser_city());

        // A "null" gender shows the gender_null string instead of the raw value.
        if (mDataset.get(position).getUser_gender().equals("null")) {
            customViewHolder.popup_profile_gender.setText(context.getString(R.string.gender_null));
        } else {
            customViewHolder.popup_profile_gender.setText(mDataset.get(position).getUser_gender());
        }

        // A contact privacy of "0" hides both the number and the call button; any other value
        // shows both.
        if (mDataset.get(position).getMy_contact_privacy().equalsIgnoreCase("0")) {

            customViewHolder.popup_call_button.setVisibility(View.GONE);
            customViewHolder.popup_profile_phone.setText(context.getString(R.string.hidden_mobile));

        } else {
            customViewHolder.popup_call_button.setVisibility(View.VISIBLE);
            customViewHolder.popup_profile_phone.setText(mDataset.get(position).getUser_phone());
        }

        // A DOB privacy of "0" shows the hidden text; otherwise a "null" date falls back to the
        // dob_null string.
        if (mDataset.get(position).getMy_dob_privacy().equalsIgnoreCase("0")) {

            customViewHolder.popup_profile_dob.setText(context.getString(R.string.hidden_dob));

        } else {

            customViewHolder.popup_profile_dob.setText(!mDataset.get(position).getUser_dob()
                    .equals("null") ? mDataset.get(position).getUser_dob()
                    : context.getString(R.string.dob_null));
        }

        // The button shows when location sharing is on and both coordinates are given (neither
        // empty nor the backend's "null"), even if they are "0.0"; the distance is computed only
        // for non-zero coordinates.
        if (!mDataset.get(position).getMy_location_updates().equalsIgnoreCase("0") &&
                !mDataset.get(position).getUser_latitude().isEmpty() &&
                !mDataset.get(position).getUser_longitude().isEmpty() &&
                !mDataset.get(position).getUser_latitude().equalsIgnoreCase("null") &&
                !mDataset.get(position).getUser_longitude().equalsIgnoreCase("null")){

            // A recycled row may hold an earlier donor's distance, or have it hidden.
            customViewHolder.popup_location_away_tv.setText(null);
            customViewHolder.popup_location_away_tv.setVisibility(View.VISIBLE);

            String latLoc = mDataset.get(customViewHolder.getAdapterPosition()).getUser_latitude();
            String lngLoc = mDataset.get(customViewHolder.getAdapterPosition()).getUser_longitude();

            // The isEmpty tests repeat those of the outer condition, so only the "0.0" tests
            // decide here; for such coordinates the label stays visible but empty.
            if (!latLoc.equalsIgnoreCase("0.0") && !lngLoc.equalsIgnoreCase("0.0")
                    && !latLoc.isEmpty() && !lngLoc.isEmpty()) {

                // check if GPS enabled
                if(mGps.canGetLocation){

                    myLat = mGps.getLatitude();
                    myLong = mGps.getLongitude();

                    // distance returns metres, so multiplying by 0.001 gives kilometres; e.g.
                    // 12345.6 m becomes 12.3456 km, Math.round(1234.56) is 1235, and 1235 / 100
                    // shows "12.35 km".
                    double dist = distance(myLat, myLong, Double.parseDouble(latLoc), Double.parseDouble(lngLoc));

                    Log.e(TAG, "onBindViewHolder: " + dist);

                    double distance = dist * 0.001;

                    // A distance under 1 km shows "< 1km", and 1000 km or more hides the label
                    // entirely.
                    if (distance < 1){
                        customViewHolder.popup_location_away_tv.setText("< 1km");
                    } else {

                        double rounded = (double) Math.round(distance * 100) / 100;

                        if (rounded < 1000){
                            customViewHolder.popup_location_away_tv.setText(rounded + " km");
                        } else {
                            customViewHolder.popup_location_away_tv.setVisibility(View.GONE);
                        }
                    }

                } else if (!locationAlertShown) {
                    // can't get location
                    locationAlertShown = true;
                    // With no location fix, the settings alert is raised only for the first row
                    // that reaches this branch.
                    mGps.showSettingsAlert();
                }
            }

            // The location button depends only on the sharing flag and on the coordinates being
            // present, not on whether a distance was computed.
            customViewHolder.popup_location_button.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.popup_location_button.setVisibility(View.GONE);
            customViewHolder.popup_location_away_tv.setVisibility(View.GONE);
        }

        customViewHolder.popup_profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null drawable, as the no-photo branch leaves it, leads to the toast; otherwise
                // the stored file name goes to ImageDisplay as photo_url.
                if (customViewHolder.popup_profile_image.getDrawable() != null){

                    Intent fullPhotoActivty = new Intent(context, ImageDisplay.class);
                    fullPhotoActivty.putExtra("photo_url", mDataset.get(position).getPhoto());
                    context.startActivity(fullPhotoActivty);

                } else {
                    Toasty.info(context,
                            context.getResources().getString(R.string.no_profile_photo),
                            Toast.LENGTH_SHORT, true).show();
                }

            }
        });

        customViewHolder.popup_call_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The number is read at click time through getAdapterPosition, so it follows the
                // holder's current position.
                callMe(mDataset.get(customViewHolder.getAdapterPosition()).getUser_phone());

            }
        });

        customViewHolder.popup_location_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String latLoc = mDataset.get(customViewHolder.getAdapterPosition()).getUser_latitude();
                String lngLoc = mDataset.get(customViewHolder.getAdapterPosition()).getUser_longitude();

                // The button can be visible for "0.0" coordinates, so they are rejected here;
                // DonorLocationActivity receives lat, long and name as strings.
                if (!latLoc.equalsIgnoreCase("0.0") && !lngLoc.equalsIgnoreCase("0.0")) {

                    Intent locationActivity = new Intent(context, DonorLocationActivity.class);
                    locationActivity.putExtra("lat", latLoc);
                    locationActivity.putExtra("long", lngLoc);
                    locationActivity.putExtra("name", mDataset.get(customViewHolder.getAdapterPosition())
                    .getUser_name());
                    context.startActivity(locationActivity);

                } else {
                    Toasty.error(context, "Something went wrong",
                            Toast.LENGTH_SHORT, true).show();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        if (mDataset != null)
            return mDataset.size();
        else
            return 0;
    }

    /**
     * ACTION_CALL dials directly and needs CALL_PHONE; without that permission the user only gets
     * an error toast, and the permission is not requested here.
     */
    private void callMe(String phoneNumber) {

        if (checkPhoneCallPermission()) {
            Intent callIntent =new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:"+ phoneNumber));
            context.startActivity(callIntent);
        } else {
            Toasty.error(context, "Calling permission not granted",
                    Toast.LENGTH_SHORT, true).show();
        }

    }

    private boolean checkPhoneCallPermission(){

        // checkCallingOrSelfPermission includes this app's own grant, because the check runs in
        // the app's process.
        return context.checkCallingOrSelfPermission(
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * LatLng clamps latitude to [-90, 90] and wraps longitude before the two Location objects
     * measure the ellipsoidal distance in metres.
     */
    private double distance(double lat1, double lng1, double lat2, double lng2) {
        LatLng one = new LatLng(lat1, lng1);
        LatLng two = new LatLng(lat2, lng2);

        Location locationA = new Location("point A");

        locationA.setLatitude(one.latitude);
        locationA.setLongitude(one.longitude);

        Location locationB = new Location("point B");

        locationB.setLatitude(two.latitude);
        locationB.setLongitude(two.longitude);

        return locationA.distanceTo(locationB);
    }

    /**
     * Ids are positions, so they identify a slot in the list rather than a donor.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so a holder is only reused for the same position and
     * never carries another position's views.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the folded-face views and the popup_ views of the unfolded content; progressBar1
     * belongs to imageView and progressBar2 to popup_profile_image, matching the two Glide loads.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        CircleImageView imageView;
        TextView text_rname, text_rcity;

        FoldingCell fc;

        TextView popup_profile_name;
        TextView popup_profile_email;
        TextView popup_profile_blood_group;
        TextView popup_profile_city;
        TextView popup_profile_phone;
        TextView popup_profile_gender;
        TextView popup_profile_dob;
        CircleImageView popup_profile_image;
        Button popup_call_button;

        ProgressBar progressBar1;
        ProgressBar progressBar2;

        Button popup_location_button;
        TextView popup_location_away_tv;

        TextView covidRecoveredTv;
        TextView covidRecoveredTvPop;

        public CustomViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.recycler_view_profile_photo);

            text_rname  = itemView.findViewById(R.id.recycler_view_name);
            text_rcity  = itemView.findViewById(R.id.recycler_view_city);
            fc = itemView.findViewById(R.id.folding_cell);
            popup_profile_name = itemView.findViewById(R.id.popup_profile_name);
            popup_profile_email = itemView.findViewById(R.id.popup_profile_email);
            popup_profile_blood_group = itemView.findViewById(R.id.popup_profile_blood_group);
            popup_profile_city = itemView.findViewById(R.id.popup_profile_city);
            popup_profile_phone = itemView.findViewById(R.id.popup_profile_phone);
            popup_profile_gender = itemView.findViewById(R.id.popup_profile_gender);
            popup_profile_dob = itemView.findViewById(R.id.popup_profile_dob);
            popup_profile_image = itemView.findViewById(R.id.popup_profile_image);
            popup_call_button = itemView.findViewById(R.id.popup_call_button);

            progressBar1 = itemView.findViewById(R.id.imageProgress1);
            progressBar2 = itemView.findViewById(R.id.imageProgress2);

            popup_location_button = itemView.findViewById(R.id.popup_location_button);
            popup_location_away_tv = itemView.findViewById(R.id.popup_location_away_tv);

            covidRecoveredTv = itemView.findViewById(R.id.recycler_view_covid_tv);
            covidRecoveredTvPop = itemView.findViewById(R.id.recycler_view_covid_tv_pop);

        }
    }
}
