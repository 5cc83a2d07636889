/*
 * Gates the home screen on a logged-in donor and swaps the container's fragment as
 * bottom-navigation items are picked. The static donor model set at login is read by the tabs and
 * by the screens they open, and without it the activity sends the user back to login. On first
 * creation it shows the profile tab and asks for location and phone-call permissions. On restart
 * it rebuilds the current tab so that changes made elsewhere to the shared model show up.
 */
package zalvevan.bloodcells.Activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import zalvevan.bloodcells.DataModels.UserDataModel;
import zalvevan.bloodcells.Fragments.MoreSettingsFragment;
import zalvevan.bloodcells.Fragments.NearbyBloodBanks;
import zalvevan.bloodcells.Fragments.NearbyDonorFragment;
import zalvevan.bloodcells.Fragments.ProfileFragment;
import zalvevan.bloodcells.Fragments.SearchDonorFragment;
import zalvevan.bloodcells.R;

/**
 * Hosts the five tabs for the logged-in donor.
 */
public class HomeActivity extends BaseActivity {
    public static UserDataModel loggedInUserDataModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no login has set the model, the user goes back to log in rather than letting the
        // tabs read a missing donor.
        if (loggedInUserDataModel == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        BottomNavigationView navigation = findViewById(R.id.homeNavigation);
        navigation.setOnNavigationItemSelectedListener(item -> {
            showTab(item.getItemId());
            return true;
        });
        // Only on first creation, because after a configuration change the fragment manager
        // restores the shown tab itself.
        if (savedInstanceState == null) {
            showTab(R.id.navProfile);
            // The maps, the distances and the call button need these.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE}, 1);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The screens a tab opens change the donor (email verified, profile edited): coming back
        // rebuilds the tab's view from the model.
        Fragment tab = getSupportFragmentManager().findFragmentById(R.id.homeContainer);
        getSupportFragmentManager().beginTransaction().detach(tab).attach(tab).commitAllowingStateLoss();
    }

    /**
     * Any id other than the four listed falls to the profile tab, and each pick creates a new
     * fragment instance.
     */
    private void showTab(int itemId) {
        Fragment fragment;
        switch (itemId) {
            case R.id.navSearch:
                fragment = new SearchDonorFragment();
                break;
            case R.id.navNearbyDonor:
                fragment = new NearbyDonorFragment();
                break;
            case R.id.navBloodBanks:
                fragment = new NearbyBloodBanks();
                break;
            case R.id.navMore:
                fragment = new MoreSettingsFragment();
                break;
            default:
                fragment = new ProfileFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.homeContainer, fragment).commit();
    }
}
