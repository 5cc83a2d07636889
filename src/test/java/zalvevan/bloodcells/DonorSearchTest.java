/*
 * Tests donor search, the donor cards and nearby donors, each launched from one of Home's tabs.
 * The search helper picks a blood group, types a city and may turn on the COVID switch before
 * searching; the results screen loads pages from the server, and the tests wait for the item count
 * the server data yields. Other tests check that the location prompt is shown only once, that a
 * donor without coordinates gets no distance or map button, how the radius changes the nearby
 * list, and that a card hides a donor's private details.
 */
package zalvevan.bloodcells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ramotion.fluidslider.FluidSlider;
import com.ramotion.foldingcell.FoldingCell;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import zalvevan.bloodcells.Activities.DonorLocationActivity;
import zalvevan.bloodcells.Activities.HomeActivity;
import zalvevan.bloodcells.Activities.ImageDisplay;
import zalvevan.bloodcells.Activities.NearByDonorMaps;
import zalvevan.bloodcells.Activities.SearchDonorActivity;

/** Donor search, the donor cards and nearby donors, from Home's tabs against the stand-in. */
public class DonorSearchTest extends AppTestBase {
    /**
     * The device position used for the logged-in donor, so that distances to other donors come out
     * the same in every run.
     */
    private static final double SUNIL_LAT = 18.5204, SUNIL_LNG = 73.8567;

    private SearchDonorActivity search(HomeActivity home, int group, String city, boolean covid) {
        View tab = showTab(home, R.id.navSearch);
        tab.findViewById(group).performClick();
        ((TextView) tab.findViewById(R.id.autocomplete_cities)).setText(city);
        if (covid) {
            tab.findViewById(R.id.switchBloodCovid).performClick();
        }
        tab.findViewById(R.id.searchBloodDonorButton).performClick();
        return next(home, SearchDonorActivity.class).get();
    }

    /**
     * Reads only the rows currently laid out, so callers measure and lay out the list first.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.recycler_view_name));
        }
        return names;
    }

    @Test
    public void searchShowsOtherActiveDonorsOfTheGroupInTheCityAndPagesOnScroll() {
        HomeActivity home = logIn("9000000001", "asha1234").get();
        SearchDonorActivity found = search(home, R.id.btnBloodOP, "pune", false);
        RecyclerView list = found.findViewById(R.id.searchDonorRv);
        // Five donors arrive over two pages; the donor who searches does not appear among them.
        waitFor("two pages", () -> list.getAdapter().getItemCount() == 5);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // The city was typed in lower case and still matched, so matching the city ignores case.
        assertEquals(List.of("Ravi Kumar", "Vikram Rao", "Arjun Mehta", "kiran@example.com", "Pooja Nair"), names(list));

        found = search(home, R.id.btnBloodOP, "Pune", true);
        RecyclerView covid = found.findViewById(R.id.searchDonorRv);
        // With the switch on, only the two donors who recovered from COVID are listed.
        waitFor("the recovered donors", () -> covid.getAdapter().getItemCount() == 2);

        found = search(home, R.id.btnBloodABN, "Pune", false);
        View empty = found.findViewById(R.id.searchDonorEmpty);
        // A group nobody in the city has leaves the list empty, and the empty view is shown.
        waitFor("nobody found", () -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void cardsAskForTheLocationOnceAndADonorWithoutCoordinatesShowsNoDistance() {
        // The server keeps the text "null" as this donor's coordinates, which the app must treat
        // as having no location.
        server.user("9000000002").put("user_latitude", "null");
        server.user("9000000002").put("user_longitude", "null");
        HomeActivity home = logIn("9000000005", "sunil1234").get();
        RecyclerView locationOff = search(home, R.id.btnBloodOP, "Pune", false).findViewById(R.id.searchDonorRv);
        waitFor("both pages of donors", () -> locationOff.getAdapter().getItemCount() == 6);
        // Six cards are bound while location is not granted, yet only one dialog is shown, so the
        // prompt is not repeated per card.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        placeDeviceAt(SUNIL_LAT, SUNIL_LNG);
        RecyclerView list = search(home, R.id.btnBloodOP, "Pune", false).findViewById(R.id.searchDonorRv);
        waitFor("both pages of donors", () -> list.getAdapter().getItemCount() == 6);
        assertEquals("Ravi Kumar", text(list.getChildAt(1), R.id.recycler_view_name));
        // The second row is the donor without coordinates: its map button is hidden.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.popup_location_button).getVisibility());
        // A donor closer than 1 km shows "< 1km" rather than a number.
        assertEquals("< 1km", text(list.getChildAt(0), R.id.popup_location_away_tv));
    }

    @Test
    public void searchIsRefusedWithoutAGroupOrACity() {
        HomeActivity home = logIn("9000000005", "sunil1234").get();
        View tab = showTab(home, R.id.navSearch);
        tab.findViewById(R.id.searchBloodDonorButton).performClick();
        // With neither field set, the group is checked first; after a group is picked, the missing
        // city gives the second toast.
        assertEquals(home.getString(R.string.sb_search_blood), lastToast());
        tab.findViewById(R.id.btnBloodAP).performClick();
        tab.findViewById(R.id.searchBloodDonorButton).performClick();
        assertEquals(home.getString(R.string.sb_profile_update_city), lastToast());
        // Neither refused search started an activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The device's geocoder service: every place here is in Pune. */
    @Implements(Geocoder.class)
    public static class PuneGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setLocality("Pune");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = PuneGeocoder.class)
    public void setMyCityFillsTheCityFromTheLocationOrAsksForIt() {
        HomeActivity home = logIn("9000000005", "sunil1234").get();
        View tab = showTab(home, R.id.navSearch);
        // Without location the button opens a dialog instead of filling the city.
        tab.findViewById(R.id.set_my_city).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        placeDeviceAt(SUNIL_LAT, SUNIL_LNG);
        // The tab is shown again so that the button is used after the device location exists.
        tab = showTab(home, R.id.navSearch);
        tab.findViewById(R.id.set_my_city).performClick();
        assertEquals("Pune", text(tab, R.id.autocomplete_cities));
    }

    /**
     * Like the blood-bank helper, but also picks the O+ group before searching.
     */
    private NearByDonorMaps nearby(HomeActivity home, float sliderPosition, String km) {
        View tab = showTab(home, R.id.navNearbyDonor);
        ((FluidSlider) tab.findViewById(R.id.fluidSlider)).setPosition(sliderPosition);
        tab.findViewById(R.id.btnBloodOP).performClick();
        tab.findViewById(R.id.searchNearbyBloodDonor).performClick();
        NearByDonorMaps maps = next(home, NearByDonorMaps.class).get();
        assertEquals(km, maps.getIntent().getStringExtra("distance"));
        return maps;
    }

    @Test
    public void nearbyDonorsDependOnTheRadius() {
        placeDeviceAt(SUNIL_LAT, SUNIL_LNG);
        HomeActivity home = logIn("9000000005", "sunil1234").get();
        NearByDonorMaps near = nearby(home, 0.78f, "5");
        RecyclerView list = near.findViewById(R.id.nearbyDonorRv);
        // Within 5 km two donors are listed; the map's marker text names them and leaves out a
        // donor farther away.
        waitFor("the near donors", () -> list.getAdapter().getItemCount() == 2);
        String map = text(near.getWindow().getDecorView(), R.id.map);
        assertTrue(map, map.contains("Marker: Asha Patil at") && map.contains("Marker: kiran@example.com at"));
        assertTrue(map, !map.contains("Arjun"));

        NearByDonorMaps far = nearby(home, 0f, "20");
        RecyclerView farList = far.findViewById(R.id.nearbyDonorRv);
        // Within 20 km five donors are found, and the farther donor's marker shows the coordinates
        // the server holds.
        waitFor("the far donors", () -> farList.getAdapter().getItemCount() == 5);
        String farMap = text(far.getWindow().getDecorView(), R.id.map);
        assertTrue(farMap, farMap.contains("Marker: Arjun Mehta at lat/lng: (18.45,73.8567)") && farMap.contains("Vikram Rao"));
        // Donors who are too far or otherwise left out of the search have no marker.
        assertTrue(farMap, !farMap.contains("Pooja") && !farMap.contains("Meera"));
    }

    @Test
    public void donorCardUnfoldsCallsShowsTheMapAndPhotoAndHidesWhatIsPrivate() {
        placeDeviceAt(SUNIL_LAT, SUNIL_LNG);
        HomeActivity home = logIn("9000000005", "sunil1234").get();
        SearchDonorActivity found = search(home, R.id.btnBloodOP, "Pune", false);
        RecyclerView list = found.findViewById(R.id.searchDonorRv);
        waitFor("both pages of donors", () -> list.getAdapter().getItemCount() == 6);
        View asha = list.getChildAt(0), ravi = list.getChildAt(1);

        FoldingCell cell = asha.findViewById(R.id.folding_cell);
        cell.performClick();
        // Unfolding is animated, so the test waits for it instead of checking at once.
        waitFor("the unfolded card", cell::isUnfolded);
        assertEquals("< 1km", text(asha, R.id.popup_location_away_tv));
        assertEquals("9000000001", text(asha, R.id.popup_profile_phone));
        assertEquals("12/03/1990", text(asha, R.id.popup_profile_dob));

        asha.findViewById(R.id.popup_call_button).performClick();
        // Without CALL_PHONE the card shows a toast and starts nothing.
        assertEquals("Calling permission not granted", lastToast());
        assertNull(shadowOf(found).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        asha.findViewById(R.id.popup_call_button).performClick();
        // Once granted, the same button sends an ACTION_CALL intent to the donor's number.
        Intent call = shadowOf(found).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9000000001", call.getDataString());

        asha.findViewById(R.id.popup_location_button).performClick();
        DonorLocationActivity location = next(found, DonorLocationActivity.class).get();
        waitFor("the donor's marker", () -> text(location.getWindow().getDecorView(), R.id.map)
                .contains("Marker: Asha Patil at lat/lng: (18.515,73.856)"));

        // The card's photo loads in the background, so the test waits for a drawable before
        // tapping it.
        waitFor("the card's photo", () -> ((de.hdodenhof.circleimageview.CircleImageView) asha.findViewById(R.id.popup_profile_image)).getDrawable() != null);
        asha.findViewById(R.id.popup_profile_image).performClick();
        // The full-size screen gets the photo's file name, built from the donor's phone number and
        // "dp.png".
        assertEquals("9000000001dp.png", next(found, ImageDisplay.class).get().getIntent().getStringExtra("photo_url"));

        // This donor's card hides the call button and shows the hidden-value strings in place of
        // the phone and date of birth.
        assertEquals(View.GONE, ravi.findViewById(R.id.popup_call_button).getVisibility());
        assertEquals(found.getString(R.string.hidden_mobile), text(ravi, R.id.popup_profile_phone));
        assertEquals(found.getString(R.string.hidden_dob), text(ravi, R.id.popup_profile_dob));
        // Distances of 1 km or more show two decimals and " km".
        assertEquals("8.53 km", text(ravi, R.id.popup_location_away_tv));
    }
}
