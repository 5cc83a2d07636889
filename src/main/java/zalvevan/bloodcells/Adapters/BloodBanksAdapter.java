/*
 * Fills a RecyclerView with one row per BloodBankDataModel from the list passed to the
 * constructor, showing the bank's name, distance and vicinity. While binding a row,
 * onBindViewHolder pulls the bank's coordinates out of its geometry JSON with getLats. It then
 * wires the row's navigate button to navigateTo, which hands "lat,lng" to the Google Maps
 * navigation intent. The adapter keeps the caller's list by reference, so the caller must notify
 * the adapter after changing that list.
 */
package zalvevan.bloodcells.Adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.google.android.gms.maps.model.LatLng;

import es.dmoral.toasty.Toasty;

import zalvevan.bloodcells.DataModels.BloodBankDataModel;
import zalvevan.bloodcells.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodBanksAdapter extends RecyclerView.Adapter<BloodBanksAdapter.CustomViewHolder> {

    private static final String TAG = "BloodBanksAdapter";

    private ArrayList<BloodBankDataModel> dataset;

    BloodBankDataModel tempDataModel;

    SortedList<BloodBankDataModel> list;

    Context context;

    double myLat;
    double myLong;

    public BloodBanksAdapter(ArrayList<BloodBankDataModel> dataset, Context context, double myLat, double myLong) {
        this.dataset = dataset;
        this.context = context;
        this.myLat = myLat;
        this.myLong = myLong;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.blood_bank_item_row, viewGroup,false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder viewHolder, int i) {

        // The model is kept in a field, but the click listener below captures only the local
        // destination, so each row navigates to its own bank, not to the last one bound.
        tempDataModel = dataset.get(i);

        // Null when the geometry JSON has no "location" object or no lat/lng strings; the click
        // listener then throws on destination.latitude.
        final LatLng destination = getLats(tempDataModel.getGeometry());

        viewHolder.text_rtitle.setText(tempDataModel.getName());

        // Prints two decimals plus a "Km" suffix in the default locale, e.g. 3.456 becomes
        // "3.46Km"; the model's value is shown as kilometres without conversion.
        viewHolder.text_rdistance.setText(String.format("%.2f", tempDataModel.getDistance()) + "Km");

        viewHolder.text_rdes.setText(tempDataModel.getVicinity());

        viewHolder.blood_bank_navigate_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bank at 23.81, 90.41 yields "23.81,90.41", which navigateTo appends to the
                // navigation query.
                navigateTo(destination.latitude + "," + destination.longitude);
                Log.e(TAG, "onClick: nav " + destination.toString() );
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view instead of a NullPointerException.
        if (dataset != null)
            return dataset.size();
        else
            return 0;
    }

    /**
     * Reads the "location" object of the geometry and parses its "lat" and "lng" values as
     * doubles; if a key is missing, a JSONException is thrown, its stack trace is printed, and the
     * method returns null.
     */
    private LatLng getLats(JSONObject geoObject) {

        try {

            JSONObject jLoc = geoObject.getJSONObject("location");

            return new LatLng(Double.parseDouble(jLoc.getString("lat")), Double.parseDouble(jLoc.getString("lng")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void navigateTo(String myDirection){
        Uri gmmIntentUri = Uri.parse( "google.navigation:q=" + myDirection);
        // ACTION_VIEW on a google.navigation URI asks for turn-by-turn directions to the
        // coordinates in q.
        Intent mapIntent = new Intent( Intent.ACTION_VIEW, gmmIntentUri);
        // Pinned to the Maps package; if that app is absent, the user is told so.
        mapIntent.setPackage("com.google.android.apps.maps");
        // NEW_TASK is needed because the stored context may not be an Activity, and starting an
        // activity from a non-Activity context without it throws.
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            Toasty.error(context, "No maps app to navigate with", Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Looks up the row's four views once per inflated layout, so binding does not search the view
     * tree again.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder{

        TextView text_rtitle;
        TextView text_rdistance;
        TextView text_rdes;
        TextView blood_bank_navigate_button;

        CustomViewHolder(View itemView) {
            super(itemView);

            text_rtitle  = itemView.findViewById(R.id.recycler_view_place_title);
            text_rdes  = itemView.findViewById(R.id.recycler_view_place_description);
            text_rdistance  = itemView.findViewById(R.id.recycler_distance_tv);
            blood_bank_navigate_button  = itemView.findViewById(R.id.blood_bank_navigate_button);



        }
    }
}
