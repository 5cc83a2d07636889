/*
 * Gives every screen that extends it a base context whose configuration carries the saved
 * language, applied before any resource is read.
 */
package zalvevan.bloodcells.Activities;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import zalvevan.bloodcells.Utils.SharedPrefsUtils;

import java.util.Locale;

/**
 * Applies the saved language before the screen first reads its resources.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        Locale locale = new Locale(SharedPrefsUtils.getSavedLanguage(newBase));
        Locale.setDefault(locale);
        // Works on a copy so the configuration held by the original resources stays unchanged.
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.setLocale(locale);
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }
}
