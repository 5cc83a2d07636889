/*
 * Checks that each screen opens for a logged-in donor and shows what it binds from the model.
 * Home's five tabs are selected in turn and their fragment class and a key view are checked;
 * ChangePasswordActivity and EditProfileActivity are built directly after login and read the
 * static model; the donor map and the blood-bank map are opened from hand-made intents.
 */
package zalvevan.bloodcells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;

import zalvevan.bloodcells.Activities.ChangePasswordActivity;
import zalvevan.bloodcells.Activities.DonorLocationActivity;
import zalvevan.bloodcells.Activities.EditProfileActivity;
import zalvevan.bloodcells.Activities.HomeActivity;
import zalvevan.bloodcells.Activities.NearbyBloodBanksMap;
import zalvevan.bloodcells.Fragments.MoreSettingsFragment;
import zalvevan.bloodcells.Fragments.NearbyBloodBanks;
import zalvevan.bloodcells.Fragments.NearbyDonorFragment;
import zalvevan.bloodcells.Fragments.ProfileFragment;
import zalvevan.bloodcells.Fragments.SearchDonorFragment;

/** Each screen of the first commit opens with a logged-in donor and shows what it binds. */
public class ScreensTest extends AppTestBase {

    @Test
    public void homeShowsEachOfItsFiveTabs() {
        HomeActivity home = logIn("9000000005", "sunil1234").get();
        // Three parallel arrays: entry i of each gives the tab's menu item, its fragment class and
        // a view it must show.
        int[] items = {R.id.navProfile, R.id.navSearch, R.id.navNearbyDonor, R.id.navBloodBanks, R.id.navMore};
        Class<?>[] tabs = {ProfileFragment.class, SearchDonorFragment.class, NearbyDonorFragment.class,
                NearbyBloodBanks.class, MoreSettingsFragment.class};
        int[] views = {R.id.textViewProfileEmail, R.id.searchBloodDonorButton, R.id.searchNearbyBloodDonor,
                R.id.searchNearbyBloodBank, R.id.logoutButton};
        for (int i = 0; i < items.length; i++) {
            View tab = showTab(home, items[i]);
            assertEquals(tabs[i], home.getSupportFragmentManager().findFragmentById(R.id.homeContainer).getClass());
            // isShown requires the view and all its parents to be visible, so a hidden tab would
            // fail.
            assertTrue(tab.findViewById(views[i]).isShown());
        }
    }

    @Test
    public void changePasswordAndEditProfileOpenFilledFromTheModel() {
        // The return value is not needed; the login only fills HomeActivity's static model, which
        // the screens below read.
        logIn("9000000005", "sunil1234");
        // Built with no intent, so it can take its data only from the model.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        assertTrue(change.findViewById(R.id.changePasswordBtn).isEnabled());

        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertEquals("Sunil Shah", text(edit.getWindow().getDecorView(), R.id.editProfileFullName));
        assertEquals("Pune", text(edit.getWindow().getDecorView(), R.id.edit_autocomplete_country));
        assertTrue(((RadioButton) edit.findViewById(R.id.radio_male)).isChecked());
        assertTrue(((RadioButton) edit.findViewById(R.id.radio_covid_no)).isChecked());
    }

    @Test
    public void donorLocationAndBloodBankMapsOpen() {
        logIn("9000000005", "sunil1234");
        // Coordinates are passed as string extras under "lat" and "long".
        Intent donor = new Intent().putExtra("lat", "18.5590").putExtra("long", "73.7868").putExtra("name", "Ravi Kumar");
        DonorLocationActivity location = Robolectric.buildActivity(DonorLocationActivity.class, donor).setup().get();
        waitFor("the donor's marker", () -> text(location.getWindow().getDecorView(), R.id.map)
                .contains("Marker: Ravi Kumar at lat/lng: (18.559,73.7868)"));

        NearbyBloodBanksMap banks = Robolectric.buildActivity(NearbyBloodBanksMap.class,
                new Intent().putExtra("distance", "5")).setup().get();
        assertTrue(banks.findViewById(R.id.nearbyBloodBankRv).isShown());
    }
}
