/*
 * Checks the nearby blood bank list and map opened from Home's blood-bank tab. The device is
 * placed at a fixed point, the tab's slider sets the radius passed as the "distance" extra, and
 * the tests read the list rows, the map's marker and camera text, the navigation intent, and the
 * toast shown when no bank is in range.
 */
package zalvevan.bloodcells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ramotion.fluidslider.FluidSlider;

import org.junit.Test;

import zalvevan.bloodcells.Activities.HomeActivity;
import zalvevan.bloodcells.Activities.NearbyBloodBanksMap;

/** Nearby blood banks from Home's Blood-bank tab, through the Places stand-in. */
public class BloodBanksTest extends AppTestBase {

    /**
     * Sets the slider, taps search and returns the started map activity after checking the radius
     * it was sent. As the tests use it, position 1f gives "1" km, 0f gives "20" and 0.78f gives
     * "5", so a higher position means a smaller radius.
     */
    private NearbyBloodBanksMap banks(HomeActivity home, float sliderPosition, String km) {
        View tab = showTab(home, R.id.navBloodBanks);
        ((FluidSlider) tab.findViewById(R.id.fluidSlider)).setPosition(sliderPosition);
        tab.findViewById(R.id.searchNearbyBloodBank).performClick();
        NearbyBloodBanksMap map = next(home, NearbyBloodBanksMap.class).get();
        assertEquals(km, map.getIntent().getStringExtra("distance"));
        return map;
    }

    private static void tap(RecyclerView list, View child) {
        // Down and up at the same point, 10 px inside the row and 50 ms apart, which a
        // GestureDetector reads as a single tap.
        long now = SystemClock.uptimeMillis();
        float x = child.getLeft() + 10, y = child.getTop() + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void banksWithinTheRadiusShowNearestFirstATapCentresTheMapAndNavigateStarts() {
        placeDeviceAt(18.5204, 73.8567);
        HomeActivity home = logIn("9000000005", "sunil1234").get();
        NearbyBloodBanksMap near = banks(home, 1f, "1");
        RecyclerView nearList = near.findViewById(R.id.nearbyBloodBankRv);
        // The adapter is checked for null first because it may be set only once the reply has
        // arrived.
        waitFor("the banks within 1 km", () -> nearList.getAdapter() != null && nearList.getAdapter().getItemCount() == 1);
        assertEquals("Pune Blood Bank", text(nearList.getChildAt(0), R.id.recycler_view_place_title));

        NearbyBloodBanksMap far = banks(home, 0f, "20");
        RecyclerView list = far.findViewById(R.id.nearbyBloodBankRv);
        waitFor("the banks within 20 km", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Layout gives the RecyclerView a size, so that it creates all three rows and getChildAt
        // returns them in order.
        list.measure(0, 0);
        list.layout(0, 0, 3000, 400);
        assertEquals("Pune Blood Bank", text(list.getChildAt(0), R.id.recycler_view_place_title));
        assertEquals("Sahyadri Blood Bank", text(list.getChildAt(1), R.id.recycler_view_place_title));
        assertEquals("Ruby Hall Blood Bank", text(list.getChildAt(2), R.id.recycler_view_place_title));
        assertEquals("Sassoon Road, Pune", text(list.getChildAt(2), R.id.recycler_view_place_description));
        // The distance text for the second bank is 1 followed by two decimals and "Km"; the
        // pattern takes a dot or a comma because the decimal separator depends on the locale.
        assertTrue(text(list.getChildAt(1), R.id.recycler_distance_tv).matches("1[.,]\\d\\dKm"));
        // text() casts the map view to TextView, so in this build the map is a view whose text
        // lists its markers and camera.
        String map = text(far.getWindow().getDecorView(), R.id.map);
        assertTrue(map, map.contains("Marker: Sahyadri Blood Bank at lat/lng: (18.53,73.845)"));
        assertTrue(map, map.contains("Camera: lat/lng: (18.533,73.877) zoom 15.0"));

        // Tapping the second row moves the camera to that bank's marker position, (18.53,73.845).
        tap(list, list.getChildAt(1));
        assertTrue(text(far.getWindow().getDecorView(), R.id.map).contains("Camera: lat/lng: (18.53,73.845) zoom 15.0"));

        list.getChildAt(1).findViewById(R.id.blood_bank_navigate_button).performClick();
        Intent navigate = shadowOf(app).getNextStartedActivity();
        // The navigation URI carries the tapped bank's latitude and longitude, and the intent is
        // limited to one package, the maps app.
        assertEquals("google.navigation:q=18.53,73.845", navigate.getDataString());
        assertEquals("com.google.android.apps.maps", navigate.getPackage());

        // With activity checking on, startActivity fails when nothing resolves the intent, which
        // makes the app show its no-maps toast instead.
        shadowOf(app).checkActivities(true);
        list.getChildAt(1).findViewById(R.id.blood_bank_navigate_button).performClick();
        assertEquals("No maps app to navigate with", lastToast());
    }

    @Test
    public void noBankInRangeSaysSo() {
        // A place from which no bank lies within the 1 km radius.
        placeDeviceAt(28.6139, 77.2090);
        HomeActivity home = logIn("9000000010", "ankit1234").get();
        NearbyBloodBanksMap none = banks(home, 1f, "1");
        waitFor("the message", () -> lastToast().equals("No nearby blood banks found"));
        // The empty result still sets an adapter, with zero items.
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.nearbyBloodBankRv)).getAdapter().getItemCount());
    }
}
