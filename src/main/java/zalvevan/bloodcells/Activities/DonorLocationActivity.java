/*
 * Shows one donor's position on a map. onCreate reads the "name", "lat" and "long" string extras,
 * parses the coordinates into donorLoc and asks the map fragment for its map asynchronously. When
 * onMapReady fires it places a marker titled with the donor's name and centres the camera on it.
 */
package zalvevan.bloodcells.Activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import zalvevan.bloodcells.R;

public class DonorLocationActivity extends FragmentActivity implements OnMapReadyCallback {
    private LatLng donorLoc = null;
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donor_location);
        setTitle("Tracing " + getIntent().getStringExtra("name"));
        String lat = getIntent().getStringExtra("lat");
        String lon = getIntent().getStringExtra("long");
        // Both extras must be decimal strings such as "12.97"; a missing extra makes parseDouble
        // throw a NullPointerException and a non-numeric one a NumberFormatException, ending
        // onCreate.
        this.donorLoc = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        // donorLoc is assigned in onCreate before the map is requested, so this check only matters
        // if the map arrives without a location.
        if (this.donorLoc != null) {
            googleMap.addMarker(new MarkerOptions().position(this.donorLoc).title(getIntent().getStringExtra("name")));
            // Moves the camera straight to the marker at zoom level 15, with no animation.
            this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.donorLoc, 15.0f));
        }
    }
}
