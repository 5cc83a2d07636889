/*
 * Shows blood banks around the device, both as map markers and as a horizontal list sorted nearest
 * first. onCreate reads the search radius from the launching intent and asks for the map
 * asynchronously. Once the map is ready and a location permission is held, the search reads the
 * GpsTracker position, builds a nearby-search URL and sends it through Volley. The response
 * handler fills mDataset with models that carry their distance in kilometres, sorts them, binds a
 * new adapter and adds a marker for each bank. Tapping a list item moves the camera to that bank,
 * but only after markers are loaded.
 */
package zalvevan.bloodcells.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import es.dmoral.toasty.Toasty;

import zalvevan.bloodcells.Adapters.BloodBanksAdapter;
import zalvevan.bloodcells.Configs.Config;
import zalvevan.bloodcells.DataModels.BloodBankDataModel;
import zalvevan.bloodcells.R;
import zalvevan.bloodcells.Utils.BackendRequest;
import zalvevan.bloodcells.Utils.GpsTracker;
import zalvevan.bloodcells.Utils.RecyclerItemClickListener;
import zalvevan.bloodcells.Utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyBloodBanksMap extends FragmentActivity implements OnMapReadyCallback {

    private static final String TAG = "NearbyBloodBanksMap";
    private GpsTracker mGps;
    private RecyclerView mRecyclerView;
    private BloodBanksAdapter mAdapter;
    /**
     * Only the response handler adds to this list, and it appends. The adapter is given this same
     * list.
     */
    private ArrayList<BloodBankDataModel> mDataset = new ArrayList<>();
    private TextView close_activity_button;
    private GoogleMap mMap;
    /**
     * Radius in metres, derived from intentRadius when a search starts.
     */
    private int distanceRadius = 0;
    /**
     * Whole kilometres taken from the "distance" extra.
     */
    private int intentRadius = 0;
    /**
     * The device position captured when the search runs. It is used for each bank's distance and
     * passed to the adapter, and stays 0 until a location is read.
     */
    private double myLat;
    private double myLong;
    private String URL_DATA;
    private ProgressDialog progressDialog;
    /**
     * Becomes true only when the marker loop runs at least once, so it stays false when the
     * response has no results.
     */
    private boolean isLocationLoaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_blood_banks_map);
        mGps = new GpsTracker(NearbyBloodBanksMap.this);

        close_activity_button = findViewById(R.id.close_activity_button);
        close_activity_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The extra arrives as a string, so "10" becomes 10. parseInt throws if the extra is
        // missing or not an integer.
        intentRadius = Integer.parseInt(getIntent().getStringExtra("distance"));
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The search starts from onMapReady, so mMap is already set when markers are added.
        mapFragment.getMapAsync(this);
        mRecyclerView = findViewById(R.id.nearbyBloodBankRv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(NearbyBloodBanksMap.this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(NearbyBloodBanksMap.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Until the results are loaded, a tap shows a wait message instead of moving the
                // camera.
                if (isLocationLoaded) {
                    JSONObject jsonObject = mDataset.get(position).getGeometry();
                    try {
                        JSONObject location = jsonObject.getJSONObject("location");
                        LatLng latLng = new LatLng(Double.parseDouble(location.getString("lat")), Double.parseDouble(location.getString("lng")));
                        // Zoom level 15, the same level used when markers are placed.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toasty.info(NearbyBloodBanksMap.this, "Please wait...", Toast.LENGTH_SHORT, true).show();
                }
            }
        }));

    }


    private void prepareData() {
        mAdapter = new BloodBanksAdapter(mDataset, getApplicationContext(), myLat, myLong);
        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // If neither fine nor coarse permission is held, this returns. The my-location layer is
        // not enabled and no search runs, so the map and list stay empty.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        searchNearbyBloodBanks();

    }

    private void searchNearbyBloodBanks() {
        progressDialog = new ProgressDialog(NearbyBloodBanksMap.this);
        progressDialog.setMessage("Searching...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        // If no location is available, the settings alert is shown. The progress dialog is already
        // visible at that point, and the user can cancel it.
        if (mGps.canGetLocation) {
            myLat = mGps.getLatitude();
            myLong = mGps.getLongitude();
            // Converts kilometres to metres, e.g. 5 becomes 5000.
            distanceRadius = intentRadius * 1000;
            // The location parameter is "lat,lng", the radius is in metres, and the results are
            // filtered by the health type and the name bloodbank.
            URL_DATA = Config.PLACES_BASE_URL + "nearbysearch/json?location=" + String.valueOf(mGps.getLatitude()) + "," + String.valueOf(mGps.getLongitude()) + "&radius=" + distanceRadius + "&types=health&name=bloodbank&sensor=false" + "&key=YOUR_API_KEY";
            // the API key is left out of the log
            Log.e(TAG, "searchNearbyBloodBanks: " + URL_DATA.substring(0, URL_DATA.indexOf("&key=")));
            loadBloodBanks();
        } else {
            mGps.showSettingsAlert();
        }
    }

    private void loadBloodBanks() {
        StringRequest request = new StringRequest(Request.Method.GET, URL_DATA, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it closes even if the JSON is
                // malformed.
                progressDialog.dismiss();
                try {
                    JSONObject mainObject = new JSONObject(response);
                    JSONArray jsonArray = mainObject.getJSONArray("results");
                    // An empty array only shows a toast. The loop, the sort and the marker pass
                    // then do nothing.
                    if (jsonArray.length() == 0) {
                        Toasty.info(NearbyBloodBanksMap.this, "No nearby blood banks found", Toast.LENGTH_SHORT, true).show();
                    }
                    Log.e(TAG, "onResponse: " + response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // name and geometry are required, and a missing one throws, which skips
                        // the remaining entries. vicinity is read with optString, so a missing
                        // vicinity does not stop parsing.
                        BloodBankDataModel model = new BloodBankDataModel(object.getString("name"), object.getJSONObject("geometry"), object.optString("vicinity"));

                        LatLng aLatLng = getLats(model.getGeometry());
                        // distanceTo returns metres, so a bank 2450 m away is stored as 2.45 km.
                        double distanceAtoB = distance(aLatLng.latitude, aLatLng.longitude, myLat, myLong);
                        // metres to kilometres
                        model.setDistance(distanceAtoB * 0.001);
                        mDataset.add(model);
                    }
                    // Sorts in ascending order, so the nearest bank becomes item 0 in both the
                    // list and mDataset.
                    Collections.sort(mDataset, new Comparator<BloodBankDataModel>() {
                        @Override
                        public int compare(BloodBankDataModel o1, BloodBankDataModel o2) {
                            return Double.compare(o1.getDistance(), o2.getDistance());
                        }
                    });

                    mAdapter = new BloodBanksAdapter(mDataset, getApplicationContext(), myLat, myLong);
                    mRecyclerView.setAdapter(mAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This loop runs outside the parsing try block, so markers are still drawn for any
                // banks parsed before an error. Each iteration moves the camera, so the camera
                // finishes on the last entry, which is the farthest bank.
                for (int i = 0; i < mDataset.size(); i++) {
                    JSONObject jsonObject = mDataset.get(i).getGeometry();
                    try {

                        JSONObject location = jsonObject.getJSONObject("location");
                        LatLng latLng = new LatLng(Double.parseDouble(location.getString("lat")), Double.parseDouble(location.getString("lng")));
                        mMap.addMarker(new MarkerOptions().position(latLng).title(mDataset.get(i).getName()));
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    isLocationLoaded = true;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // On a network or server error, the dialog closes and Config reports the error.
                // mDataset is left unchanged.
                Config.showVolleyError(getApplicationContext(), error);
            }
        });
        // The request runs asynchronously. One of the two listeners above handles the result
        // later.
        BackendRequest.queue(NearbyBloodBanksMap.this).add(request);

    }


    /**
     * Wraps both points in android.location.Location and returns distanceTo, which is the distance
     * in metres as a float widened to double. The argument order does not matter.
     */
    private double distance(double lat1, double lng1, double lat2, double lng2) {
        LatLng A = new LatLng(lat1, lng1);
        LatLng B = new LatLng(lat2, lng2);
        Location locationA = new Location("point A");
        locationA.setLatitude(A.latitude);
        locationA.setLongitude(A.longitude);
        Location locationB = new Location("point B");
        locationB.setLatitude(B.latitude);
        locationB.setLongitude(B.longitude);
        return locationA.distanceTo(locationB);

    }

    /**
     * Reads geometry.location and parses lat and lng through getString, which also accepts numeric
     * JSON values. Returns null if either key is missing.
     */
    private LatLng getLats(JSONObject jsonObjectTemp) {
        try {


            JSONObject location = jsonObjectTemp.getJSONObject("location");
            return new LatLng(Double.parseDouble(location.getString("lat")), Double.parseDouble(location.getString("lng")));


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs before onCreate, so layouts and strings load in the saved language rather than the
     * system one.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Locale.setDefault also changes the process-wide default locale, which affects formatting
     * elsewhere in the app. API level N and above takes the configuration-context path, and older
     * versions take the legacy path.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = SharedPrefsUtils.getSavedLanguage(context);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        } else {
            return updateResourcesLocaleLegacy(context, locale);
        }
    }

    /**
     * Returns a new context built from the configuration with the chosen locale.
     */
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Sets the locale field and updates the resources in place, then returns the same context it
     * was given.
     */
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

}
