/*
 * Base for the Robolectric tests. Before each test it starts the in-process BackendServer once, on
 * the port of Config.BASE_URL, resets its data and clears the app's static logged-in user. Helpers
 * drive the main looper until a condition holds, launch the activity another one started, log in
 * through the real login screen, switch Home's tabs, fake the device location and read view texts
 * and toasts. logIn must run before the tab helpers, because they need the HomeActivity it
 * returns.
 */
package zalvevan.bloodcells;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import zalvevan.bloodcells.Activities.HomeActivity;
import zalvevan.bloodcells.Activities.LoginActivity;
import zalvevan.bloodcells.Configs.Config;

/** Starts the backend stand-in once, on the port Config names, and resets it before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server lives for the whole JVM and is shared by every test class; it is
     * created lazily by the first test.
     */
    protected static BackendServer server;
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetServer() throws Exception {
        if (server == null) {
            // The port comes from the app's own base URL, so the app's Volley requests reach this
            // server without changing the app's config.
            server = new BackendServer(URI.create(Config.BASE_URL).getPort());
        }
        // Clears whatever earlier tests changed, such as user statuses or mail sent, so each test
        // starts from the same data.
        server.reset();
        // The logged-in model is static in HomeActivity and would otherwise leak from one test
        // into the next.
        HomeActivity.loggedInUserDataModel = null;
    }

    /** Runs the main looper until the condition holds; Volley replies arrive on it. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A 15-second deadline; past it the assertion below fails with the name of what was
        // awaited.
        long end = System.currentTimeMillis() + 15000;
        // Runs work already posted to the main looper once before the first check, so conditions
        // that are met by pending tasks pass without any sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // The short sleep gives network threads time to post their replies, which the next
                // idle() then delivers.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to start, got " + intent,
                intent != null && intent.getComponent().getClassName().equals(type.getName()));
        // setup() drives the activity through create, start and resume with the same intent the
        // app sent.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Starts the app from its launcher with no saved login, logs in with the phone and password and opens Home. */
    protected ActivityController<HomeActivity> logIn(String phone, String password) {
        // Clears saved credentials so LoginActivity shows its form instead of logging in by
        // itself.
        app.getSharedPreferences(Config.loginSharedPreferences, 0).edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // peek, not get, so that next() below can still take the intent.
        waitFor("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<HomeActivity> home = next(login, HomeActivity.class);
        // Home's first started activity is the permission request; taking it here keeps later
        // next(home, ...) calls from seeing it instead of the activity under test.
        Intent ask = shadowOf(home.get()).getNextStartedActivity();
        assertTrue("Home asks for the location and call permissions", ask.getAction().endsWith("REQUEST_PERMISSIONS"));
        return home;
    }

    /** Selects a tab of Home's bottom navigation and returns the tab's view. */
    protected static View showTab(HomeActivity home, int item) {
        ((BottomNavigationView) home.findViewById(R.id.homeNavigation)).setSelectedItemId(item);
        // A condition that is already true just idles the main looper once, which commits the
        // fragment transaction the tab change posted.
        waitFor("the tab", () -> true);
        return home.getSupportFragmentManager().findFragmentById(R.id.homeContainer).getView();
    }

    /** Grants location and puts this device at the given place. */
    protected void placeDeviceAt(double latitude, double longitude) {
        // Both permissions are granted because GpsTracker goes on when either one is held.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        // GpsTracker asks the GPS provider first, so enabling it and giving it a last location is
        // enough for GpsTracker.canGetLocation to be true.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        // String.valueOf turns a missing toast into the text "null", so callers can compare with
        // equals without a null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
