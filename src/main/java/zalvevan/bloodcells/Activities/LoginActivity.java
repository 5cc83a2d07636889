/*
 * Logs the donor in by posting the phone and password to the login endpoint. On success the
 * reply's user object becomes the shared logged-in model, the credentials are stored in private
 * preferences, and Home replaces this screen. At start, stored credentials fill the fields and
 * trigger the same login at once, so a returning user skips typing.
 */
package zalvevan.bloodcells.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import es.dmoral.toasty.Toasty;

import zalvevan.bloodcells.Configs.Config;
import zalvevan.bloodcells.DataModels.UserDataModel;
import zalvevan.bloodcells.R;
import zalvevan.bloodcells.Utils.BackendRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher. Logs in with the phone and password, typed or saved from the last login, and
 * opens Home with the donor the server sends back.
 */
public class LoginActivity extends BaseActivity {
    private EditText phoneEditText;
    private EditText passwordEditText;
    private SharedPreferences loginPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarGradiant(this);
        setContentView(R.layout.activity_login);
        phoneEditText = findViewById(R.id.loginPhone);
        passwordEditText = findViewById(R.id.loginPassword);
        loginPreferences = getSharedPreferences(Config.loginSharedPreferences, MODE_PRIVATE);

        Button loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(v -> {
            String phone = phoneEditText.getText().toString().trim();
            String password = passwordEditText.getText().toString();
            // The phone is trimmed but the password is not, so any spaces in a password are sent
            // exactly as typed.
            if (phone.isEmpty() || password.isEmpty()) {
                Toasty.error(this, getString(R.string.login_fields_empty), Toasty.LENGTH_SHORT, true).show();
            } else {
                login(phone, password);
            }
        });

        String savedPhone = loginPreferences.getString("phone", null);
        String savedPassword = loginPreferences.getString("password", null);
        // Both values are needed, and they are written together only after a successful login.
        if (savedPhone != null && savedPassword != null) {
            phoneEditText.setText(savedPhone);
            passwordEditText.setText(savedPassword);
            login(savedPhone, savedPassword);
        }
    }

    /**
     * Static so other activities can give their status bar the same color; the flag to draw system
     * bar backgrounds is what lets the color take effect.
     */
    public static void setStatusBarGradiant(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.primary_dark));
    }

    private void login(String phone, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("user_phone", phone);
        params.put("user_password", password);
        BackendRequest.post(this, Config.LOGIN_URL, params, reply -> {
            // The model is set before Home starts, because Home sends the user straight back here
            // when it finds none.
            HomeActivity.loggedInUserDataModel = UserDataModel.fromJson(reply.getJSONObject("user"));
            // commit writes synchronously, so the credentials are on disk before this screen
            // finishes.
            loginPreferences.edit().putString("phone", phone).putString("password", password).commit();
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        });
    }
}
