/*
 * Offers a static helper that turns coordinates into a city name through the platform geocoder,
 * using the device's default locale.
 */
package zalvevan.bloodcells.Activities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class RegistrationActivity {
    private static final String TAG = "RegistrationActivity";

    /**
     * The city (locality) at the given place, or an empty string when the geocoder knows none.
     */
    public static String getLocationName(Context context, double latitude, double longitude) {
        try {
            // Asks for one result only; a failed lookup is logged and, like a missing locality,
            // yields the empty string.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                return addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            Log.e(TAG, "getLocationName: " + e.getMessage());
        }
        return "";
    }
}
