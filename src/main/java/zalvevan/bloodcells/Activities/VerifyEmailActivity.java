package zalvevan.bloodcells.Activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import es.dmoral.toasty.Toasty;

import zalvevan.bloodcells.Configs.Config;
import zalvevan.bloodcells.R;
import zalvevan.bloodcells.Utils.BackendRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Verifies the logged-in donor's email: opened with "verified" = "no", it has the server mail a
 * code, and the code typed back marks the email verified.
 */
public class VerifyEmailActivity extends BaseActivity {
    private EditText codeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email);
        ((TextView) findViewById(R.id.verifyEmailAddress)).setText(HomeActivity.loggedInUserDataModel.getUser_email());
        codeEditText = findViewById(R.id.verifyCodeEditText);
        Button verifyButton = findViewById(R.id.verifyButton);
        verifyButton.setOnClickListener(v -> post(codeEditText.getText().toString().trim()));
        if ("no".equals(getIntent().getStringExtra("verified"))) {
            post(null);
        }
    }

    /**
     * With no code, asks the server to mail one; with a code, checks it.
     */
    private void post(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("user_email", HomeActivity.loggedInUserDataModel.getUser_email());
        if (code != null) {
            params.put("code", code);
        }
        BackendRequest.post(this, Config.VERIFY_EMAIL_URL, params, reply -> {
            Toasty.success(this, reply.getString("message"), Toasty.LENGTH_SHORT, true).show();
            if (code != null) {
                HomeActivity.loggedInUserDataModel.setEmail_status("1");
                finish();
            }
        });
    }
}
