/*
 * Lets the logged-in user change their password and keeps the saved login in step with it.
 * onCreate binds the views, opens the login SharedPreferences and wires two click handlers: one
 * closes the screen, the other checks the form locally and only then calls updatePassword.
 * updatePassword posts the new password with the user's phone through the BackendRequest queue and
 * locks the inputs until a reply arrives. On success it updates both
 * HomeActivity.loggedInUserDataModel and the saved "password" preference, so that shared model
 * must be set before this screen opens.
 */
package zalvevan.bloodcells.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;

import zalvevan.bloodcells.Configs.Config;
import zalvevan.bloodcells.R;
import zalvevan.bloodcells.Utils.BackendRequest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {
    private Button changePasswordBtn;
    private TextView close_activity_button;
    private EditText confirmPasswordEditText;
    private EditText currentPasswordEditText;
    public SharedPreferences loginPreferences;
    /**
     * Created once in onCreate and reused by the request callback in updatePassword to store the
     * new password.
     */
    public SharedPreferences.Editor loginPrefsEditor;
    private EditText newPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Must run before the listeners are attached, or the button fields are still null and
        // setOnClickListener throws.
        bindViews();
        this.loginPreferences = getSharedPreferences(Config.loginSharedPreferences, MODE_PRIVATE);
        this.loginPrefsEditor = this.loginPreferences.edit();
        this.close_activity_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.this.finish();
            }
        });
        this.changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String curruntPassword = ChangePasswordActivity.this.currentPasswordEditText.getText().toString();
                String newPassword = ChangePasswordActivity.this.newPasswordEditText.getText().toString();
                String confirmPassword = ChangePasswordActivity.this.confirmPasswordEditText.getText().toString();
                // Checks run in a fixed order: empty fields, then the pattern of the new password,
                // then the current password, then the confirmation; each failure shows one toast
                // and returns.
                if (!curruntPassword.isEmpty() && !newPassword.isEmpty() && !confirmPassword.isEmpty()) {
                    if (newPassword.matches(Config.PASSWORD_REGEX)) {
                        // The stored password is an MD5 hex digest
                        if (!ChangePasswordActivity.getMd5(curruntPassword).equalsIgnoreCase(HomeActivity.loggedInUserDataModel.getUser_password())) {
                            Toasty.error(ChangePasswordActivity.this, getString(R.string.change_pass_curr_pass_wrong), Toasty.LENGTH_SHORT, true).show();
                            return;
                        } else if (!newPassword.equals(confirmPassword)) {
                            Toasty.error(ChangePasswordActivity.this, getString(R.string.change_pass_didnot_match), Toasty.LENGTH_SHORT, true).show();
                            return;
                        } else {
                            // At this point confirmPassword equals newPassword, so either one
                            // could be sent.
                            ChangePasswordActivity.this.updatePassword(confirmPassword);
                            return;
                        }
                    } else {
                        Toasty.error(ChangePasswordActivity.this, getString(R.string.change_pass_must_contain), Toasty.LENGTH_SHORT, true).show();
                        return;
                    }
                }
                // Only reached when at least one field is empty, because every other branch
                // returns first.
                Toasty.error(ChangePasswordActivity.this, getString(R.string.change_password_every_field_mandatory), Toasty.LENGTH_SHORT, true).show();
            }
        });
    }

    private void bindViews() {
        this.close_activity_button = findViewById(R.id.close_activity_button);
        this.currentPasswordEditText = findViewById(R.id.currentPasswordEditText);
        this.newPasswordEditText = findViewById(R.id.newPasswordEditText);
        this.confirmPasswordEditText = findViewById(R.id.confirmPasswordEditText);
        this.changePasswordBtn = findViewById(R.id.changePasswordBtn);
    }

    /**
     * Hashes the input bytes in the platform default charset and builds lowercase hex; each byte
     * is masked with 255 so it reads 0–255 and is padded to two digits, e.g. byte -1 gives "ff"
     * and byte 10 gives "0a". Returns "" if the MD5 algorithm is not available.
     */
    public static final String getMd5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] messageDigest = md.digest();
            StringBuilder hexBuilder = new StringBuilder();
            for (byte b : messageDigest) {
                String hex = Integer.toHexString(b & 255);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexBuilder.append(hex);
            }
            return hexBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    private void updatePassword(final String newPassword) {
        // The argument is the enabled state, so false locks the form while the request is pending.
        disableAllUi(false);
        StringRequest request = new StringRequest(Request.Method.POST, Config.PASSWORD_CHANGE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The form is re-enabled before parsing so it is usable again on every outcome,
                // including a bad JSON reply.
                ChangePasswordActivity.this.disableAllUi(true);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean("error")) {
                        // The model keeps the digest, not the raw text, so a later check in this
                        // screen hashes the typed current password and compares against this
                        // value.
                        HomeActivity.loggedInUserDataModel.setUser_password(ChangePasswordActivity.getMd5(newPassword));
                        ChangePasswordActivity.this.loginPrefsEditor.putString("password", newPassword);
                        // commit writes synchronously, so the preference is saved before the
                        // activity finishes.
                        ChangePasswordActivity.this.loginPrefsEditor.commit();
                        Toasty.success(ChangePasswordActivity.this, obj.getString("message"), Toasty.LENGTH_SHORT, true).show();
                        ChangePasswordActivity.this.finish();
                        return;
                    }
                    // Missing "message" or "error_code" makes getString throw, which falls through
                    // to the generic server error toast below.
                    Toasty.error(ChangePasswordActivity.this, obj.getString("message") + " " + obj.getString("error_code"), Toasty.LENGTH_SHORT, true).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toasty.error(ChangePasswordActivity.this, ChangePasswordActivity.this.getString(R.string.server_error), Toasty.LENGTH_SHORT, true).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ChangePasswordActivity.this.disableAllUi(true);
                // Network or HTTP failures skip JSON parsing and are shown through
                // Config.showVolleyError.
                Config.showVolleyError(ChangePasswordActivity.this.getApplicationContext(), error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these pairs as the form-encoded POST body; the phone number
                // identifies which user to update.
                Map<String, String> params = new HashMap<>();
                params.put("user_new_password", newPassword);
                params.put("user_phone", HomeActivity.loggedInUserDataModel.getUser_phone());
                return params;
            }
        };
        BackendRequest.queue(this).add(request);
    }

    private void disableAllUi(boolean isActive) {
        this.currentPasswordEditText.setEnabled(isActive);
        this.newPasswordEditText.setEnabled(isActive);
        this.confirmPasswordEditText.setEnabled(isActive);
        this.changePasswordBtn.setEnabled(isActive);
    }
}
