/*
 * Centers a map on the device's position, asks the backend for donors near it, and shows each
 * donor both as a map marker and as a row in a list it shares with the adapter. Work starts only
 * once the map is ready, because the markers need the map. If location is unavailable, the
 * settings prompt is shown and nothing loads. The blood group and radius come from the launching
 * intent, and the logged-in donor's phone goes along with the query.
 */
package zalvevan.bloodcells.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import zalvevan.bloodcells.Adapters.BloodDonorAdapter;
import zalvevan.bloodcells.Configs.Config;
import zalvevan.bloodcells.DataModels.UserDataModel;
import zalvevan.bloodcells.R;
import zalvevan.bloodcells.Utils.BackendRequest;
import zalvevan.bloodcells.Utils.GpsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the active donors of a blood group (extra "bloodGroup") who share their location and are
 * within "distance" km of the user, as markers and as a list.
 */
public class NearByDonorMaps extends BaseActivity implements OnMapReadyCallback {
    /**
     * Read by the adapter as well, so it is filled in place and the adapter notified rather than
     * the list being replaced.
     */
    private final ArrayList<UserDataModel> donors = new ArrayList<>();
    private BloodDonorAdapter adapter;
    private TextView emptyTextView;
    private GpsTracker mGps;
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by_donor_maps);
        mGps = new GpsTracker(this);
        emptyTextView = findViewById(R.id.nearbyDonorEmpty);
        RecyclerView recyclerView = findViewById(R.id.nearbyDonorRv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BloodDonorAdapter(donors, this);
        recyclerView.setAdapter(adapter);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Without a location the query has no center, so the request is skipped.
        if (!mGps.canGetLocation) {
            mGps.showSettingsAlert();
            return;
        }
        mMap.setMyLocationEnabled(true);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mGps.getLatitude(), mGps.getLongitude()), 12));
        loadDonors();
    }

    private void loadDonors() {
        Map<String, String> params = new HashMap<>();
        params.put("user_latitude", String.valueOf(mGps.getLatitude()));
        params.put("user_longitude", String.valueOf(mGps.getLongitude()));
        params.put("distance", getIntent().getStringExtra("distance"));
        params.put("user_blood_group", getIntent().getStringExtra("bloodGroup"));
        params.put("user_phone", HomeActivity.loggedInUserDataModel.getUser_phone());
        BackendRequest.post(this, Config.NEARBY_DONOR_URL, params, reply -> {
            // Each donor's latitude and longitude strings are parsed as decimal degrees for the
            // marker.
            for (UserDataModel donor : UserDataModel.listFromJson(reply.getJSONArray("donors"))) {
                donors.add(donor);
                LatLng position = new LatLng(Double.parseDouble(donor.getUser_latitude()), Double.parseDouble(donor.getUser_longitude()));
                // As on the donor cards, a donor with no name goes by the email.
                String title = donor.getUser_name().equals("null") ? donor.getUser_email() : donor.getUser_name();
                mMap.addMarker(new MarkerOptions().position(position).title(title));
            }
            // The empty notice shows only when the reply held no donors.
            adapter.notifyDataSetChanged();
            emptyTextView.setVisibility(donors.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }
}
