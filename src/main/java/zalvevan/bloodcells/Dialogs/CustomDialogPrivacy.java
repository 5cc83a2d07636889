/*
 * Edits the logged-in donor's three privacy flags with switches seeded from the shared model,
 * where any value but "0" counts as on. Saving posts all three as "1" or "0", together with
 * coordinates: the stored ones, replaced by a fresh GPS fix only when location sharing is on and a
 * fix is available. Only after the server accepts are the same values copied into the shared
 * model, so a failed request leaves the model as it was.
 */
package zalvevan.bloodcells.Dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.SwitchCompat;

import es.dmoral.toasty.Toasty;

import zalvevan.bloodcells.Activities.HomeActivity;
import zalvevan.bloodcells.Configs.Config;
import zalvevan.bloodcells.DataModels.UserDataModel;
import zalvevan.bloodcells.R;
import zalvevan.bloodcells.Utils.BackendRequest;
import zalvevan.bloodcells.Utils.GpsTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The donor's privacy flags ("1" shown, "0" hidden): contact number, date of birth and location.
 * Saving sends them to the server, with the current location when it is shared.
 */
public class CustomDialogPrivacy extends AppCompatDialog {
    /**
     * Used as the context for the GPS tracker, the request and the toasts.
     */
    private final Activity activity;
    private SwitchCompat contactSwitch, dobSwitch, locationSwitch;

    public CustomDialogPrivacy(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_privacy_settings);
        setContentView(R.layout.dialog_privacy);
        UserDataModel user = HomeActivity.loggedInUserDataModel;
        contactSwitch = findViewById(R.id.privacyContactSwitch);
        dobSwitch = findViewById(R.id.privacyDobSwitch);
        locationSwitch = findViewById(R.id.privacyLocationSwitch);
        // A "null" from the backend also turns the switch on, since only "0" means hidden.
        contactSwitch.setChecked(!user.getMy_contact_privacy().equals("0"));
        dobSwitch.setChecked(!user.getMy_dob_privacy().equals("0"));
        locationSwitch.setChecked(!user.getMy_location_updates().equals("0"));
        Button saveButton = findViewById(R.id.privacySaveButton);
        saveButton.setOnClickListener(v -> save());
    }

    private void save() {
        UserDataModel user = HomeActivity.loggedInUserDataModel;
        Map<String, String> params = new HashMap<>();
        params.put("user_phone", user.getUser_phone());
        params.put("my_contact_privacy", contactSwitch.isChecked() ? "1" : "0");
        params.put("my_dob_privacy", dobSwitch.isChecked() ? "1" : "0");
        params.put("my_location_updates", locationSwitch.isChecked() ? "1" : "0");
        // The stored coordinates go in first so the keys are always present; the lines below
        // overwrite them with a live fix.
        params.put("user_latitude", user.getUser_latitude());
        params.put("user_longitude", user.getUser_longitude());
        GpsTracker gps = new GpsTracker(activity);
        if (locationSwitch.isChecked() && gps.canGetLocation) {
            params.put("user_latitude", String.valueOf(gps.getLatitude()));
            params.put("user_longitude", String.valueOf(gps.getLongitude()));
        }
        BackendRequest.post(activity, Config.UPDATE_PRIVACY_URL, params, reply -> {
            // Values are read back from params so the model gets exactly what was sent, including
            // whichever coordinates were chosen.
            user.setMy_contact_privacy(params.get("my_contact_privacy"));
            user.setMy_dob_privacy(params.get("my_dob_privacy"));
            user.setMy_location_updates(params.get("my_location_updates"));
            user.setUser_latitude(params.get("user_latitude"));
            user.setUser_longitude(params.get("user_longitude"));
            Toasty.success(activity, reply.getString("message"), Toasty.LENGTH_SHORT, true).show();
            dismiss();
        });
    }
}
