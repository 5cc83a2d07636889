/*
 * Collects search criteria for blood donors and opens SearchDonorActivity with them. There are
 * eight blood-group buttons, a city field that suggests names from a string array or fills itself
 * from the current GPS position, and a COVID-recovered switch. The fields bloodGroup and
 * btn_unfocus track the current choice across clicks, and the search button checks that a group
 * and a city are set before launching.
 */
package zalvevan.bloodcells.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;

import es.dmoral.toasty.Toasty;

import zalvevan.bloodcells.Activities.RegistrationActivity;
import zalvevan.bloodcells.Activities.SearchDonorActivity;
import zalvevan.bloodcells.Configs.Config;
import zalvevan.bloodcells.R;
import zalvevan.bloodcells.Utils.GpsTracker;

public class SearchDonorFragment extends Fragment implements View.OnClickListener {
    private String bloodGroup = "";
    /**
     * Indices 0 to 7 hold O+, O-, A+, A-, B+, B-, AB+ and AB-, in the same order in which
     * onCreateView binds them and onClick handles them.
     */
    private TextView[] btn = new TextView[8];
    private TextView btn_unfocus, searchBloodDonorButton, setMyCity;
    private GpsTracker mGps;
    /**
     * Mirrors the switch's checked state and stays false until the switch is first toggled.
     */
    private Boolean isCovidRecovered = false;
    private SwitchCompat switchBloodCovid;
    private AutoCompleteTextView cityTextView;
    private View rootView;
    private String TAG = "coordi";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_donor, container, false);
        AppBarLayout appBarLayout = rootView.findViewById(R.id.appbar_search_donor);
        AnimationDrawable animationDrawable = (AnimationDrawable) appBarLayout.getBackground();
        animationDrawable.setEnterFadeDuration(Config.ANIM_ENTER_FADE_DURATION);
        animationDrawable.setExitFadeDuration(Config.ANIM_EXIT_FADE_DURATION);
        animationDrawable.start();
        searchBloodDonorButton = rootView.findViewById(R.id.searchBloodDonorButton);
        setMyCity = rootView.findViewById(R.id.set_my_city);
        mGps = new GpsTracker(getContext());
        cityTextView = rootView.findViewById(R.id.autocomplete_cities);
        // The suggestions come only from this resource array, but the field still accepts any
        // text.
        String[] cities = getResources().getStringArray(R.array.indian_cities);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, cities);
        cityTextView.setAdapter(adapter);
        switchBloodCovid = rootView.findViewById(R.id.switchBloodCovid);
        btn[0] = rootView.findViewById(R.id.btnBloodOP);
        btn[1] = rootView.findViewById(R.id.btnBloodON);
        btn[2] = rootView.findViewById(R.id.btnBloodAP);
        btn[3] = rootView.findViewById(R.id.btnBloodAN);
        btn[4] = rootView.findViewById(R.id.btnBloodBP);
        btn[5] = rootView.findViewById(R.id.btnBloodBN);
        btn[6] = rootView.findViewById(R.id.btnBloodABP);
        btn[7] = rootView.findViewById(R.id.btnBloodABN);
        // Every blood button starts with the unfocused background and shares this fragment's
        // onClick with the search button.
        for (int i = 0; i < btn.length; i++) {
            btn[i].setBackground(getResources().getDrawable(R.drawable.button_unfocus_bg_selection));
            btn[i].setOnClickListener(this);
        }
        switchBloodCovid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isCovidRecovered = true;
                } else {
                    isCovidRecovered = false;
                }
            }
        });
        setMyCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canGetLocation is read as a field. When it is false, nothing is written to the
                // city box and the location settings prompt is shown instead.
                if (mGps.canGetLocation) {
                    // The latitude and longitude are turned into a place name, which replaces
                    // anything already typed in the city box.
                    cityTextView.setText(RegistrationActivity.getLocationName(getActivity().getBaseContext(), mGps.getLatitude(), mGps.getLongitude()));
                    Log.e(TAG, "onClick: " + mGps.getLatitude());
                } else {
                    mGps.showSettingsAlert();
                }
            }
        });
        // Starting the tracker at O+ gives the first setFocus call a previous button to reset,
        // even though bloodGroup stays empty until a group is tapped.
        btn_unfocus = btn[0];
        searchBloodDonorButton.setOnClickListener(this);
        return rootView;
    }

    /**
     * The previously selected button gets the unfocused look. The new one gets the selected look
     * and becomes the tracked one. Clicking the same button twice passes it as both, and because
     * the selected background is applied last it stays selected.
     */
    private void setFocus(TextView previous, TextView selected) {
        previous.setTextColor(Color.WHITE);
        previous.setBackground(getResources().getDrawable(R.drawable.button_unfocus_bg_selection));
        selected.setTextColor(Color.WHITE);
        selected.setBackground(getResources().getDrawable(R.drawable.bg_selection_button_back));
        // The next call resets this button, so only one blood button looks selected at a time.
        btn_unfocus = selected;
    }

    @Override
    public void onClick(View v) {
        // Each blood case passes the button at its array index and stores that group's label; for
        // example, tapping btnBloodAN passes btn[3] and sets bloodGroup to "A-".
        switch (v.getId()) {
            case R.id.btnBloodOP:
                setFocus(btn_unfocus, btn[0]);
                bloodGroup = "O+";
                break;
            case R.id.btnBloodON:
                setFocus(btn_unfocus, btn[1]);
                bloodGroup = "O-";
                break;
            case R.id.btnBloodAP:
                setFocus(btn_unfocus, btn[2]);
                bloodGroup = "A+";
                break;
            case R.id.btnBloodAN:
                setFocus(btn_unfocus, btn[3]);
                bloodGroup = "A-";
                break;
            case R.id.btnBloodBP:
                setFocus(btn_unfocus, btn[4]);
                bloodGroup = "B+";
                break;
            case R.id.btnBloodBN:
                setFocus(btn_unfocus, btn[5]);
                bloodGroup = "B-";
                break;
            case R.id.btnBloodABP:
                setFocus(btn_unfocus, btn[6]);
                bloodGroup = "AB+";
                break;
            case R.id.btnBloodABN:
                setFocus(btn_unfocus, btn[7]);
                bloodGroup = "AB-";
                break;
            case R.id.searchBloodDonorButton:
                // The blood group is checked before the city, so with both missing only the
                // blood-group message appears.
                if (bloodGroup.equals("")) {
                    Toasty.error(getContext(), getString(R.string.sb_search_blood), Toast.LENGTH_SHORT, true).show();
                } else if (cityTextView.getText().toString().equalsIgnoreCase("")) {
                    Toasty.error(getContext(), getString(R.string.sb_profile_update_city), Toast.LENGTH_SHORT, true).show();
                } else {
                    Intent intent = new Intent(getContext(), SearchDonorActivity.class);
                    // SearchDonorActivity reads the extras under the keys "city", "bloodGroup" and
                    // "isCovidRecovered".
                    intent.putExtra("city", cityTextView.getText().toString());
                    intent.putExtra("bloodGroup", bloodGroup);
                    intent.putExtra("isCovidRecovered", isCovidRecovered);
                    startActivity(intent);
                }
                break;
        }
    }
}
