package zalvevan.bloodcells.Configs;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import es.dmoral.toasty.Toasty;

import zalvevan.bloodcells.R;

/**
 * Settings shared by the screens. Every server address is built on BASE_URL, which points at the
 * backend on this machine.
 */
public class Config {
    public static final String BASE_URL = "http://localhost:8099/";

    public static final String LOGIN_URL = BASE_URL + "login.php";
    public static final String PASSWORD_CHANGE_URL = BASE_URL + "change_password.php";
    public static final String UPDATE_PROFILE_URL = BASE_URL + "update_profile.php";
    public static final String UPDATE_STATS_URL = BASE_URL + "update_status.php";
    public static final String IMAGE_DIR_URL = BASE_URL + "images/";
    public static final String VERIFY_EMAIL_URL = BASE_URL + "verify_email.php";
    public static final String SEARCH_DONOR_URL = BASE_URL + "search_donor.php";
    public static final String NEARBY_DONOR_URL = BASE_URL + "nearby_donor.php";
    public static final String UPDATE_PRIVACY_URL = BASE_URL + "update_privacy.php";
    public static final String PRIVACY_POLICY_URL = BASE_URL + "privacy_policy.html";
    // The Places web service's base; the backend stand-in answers its nearby search.
    public static final String PLACES_BASE_URL = BASE_URL + "maps/api/place/";

    public static final String loginSharedPreferences = "loginPrefs";

    // At least 8 characters with a letter and a digit, as R.string.change_pass_must_contain says.
    public static final String PASSWORD_REGEX = "^(?=.*[A-Za-z])(?=.*[0-9]).{8,}$";

    public static final int ANIM_ENTER_FADE_DURATION = 2000;
    public static final int ANIM_EXIT_FADE_DURATION = 4000;

    public static void showVolleyError(Context context, VolleyError error) {
        int message;
        if (error instanceof TimeoutError || error instanceof NetworkError) {
            message = R.string.network_error;
        } else if (error instanceof ServerError) {
            message = R.string.server_error;
        } else {
            Toasty.error(context, String.valueOf(error.getMessage()), Toasty.LENGTH_SHORT, true).show();
            return;
        }
        Toasty.error(context, context.getString(message), Toasty.LENGTH_SHORT, true).show();
    }
}
