/*
 * Static helpers that read and write single typed values in the app's default SharedPreferences,
 * fetched from the given Context on every call. Each getter returns the caller's default when the
 * key is absent; the string getter returns null instead. Each setter writes one key through
 * commit(), which blocks until the write finishes and reports whether it succeeded. The language
 * pair stores the UI language code under the fixed key "language", with "en" as the fallback.
 */
package zalvevan.bloodcells.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public final class SharedPrefsUtils {

    /**
     * The private constructor prevents instances; every member is static.
     */
    private SharedPrefsUtils() {
        //No instance
    }

    /**
     * Returns null when the key was never set, so callers must check for null before using the
     * result.
     */
    public static String getStringPreference(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            return prefs.getString(key, null);
        } else {
            return null;
        }
    }

    public static String getSavedLanguage(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            String key = "language";
            // Before any language has been saved, this returns "en".
            return prefs.getString(key, "en");
        }
        return "en";
    }

    public static boolean setSavedLanguage(Context context, String code) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = "language";
        // The key here is a non-empty literal, so false comes back only when prefs is null.
        if (prefs == null || TextUtils.isEmpty(key)) {
            return false;
        } else {
            SharedPreferences.Editor edit = prefs.edit();
            // Storing a null code removes the key, after which getSavedLanguage returns "en"
            // again.
            edit.putString(key, code);
            return edit.commit();
        }
    }

    public static boolean setStringPreference(Context context, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // TextUtils.isEmpty rejects both a null key and an empty key, so nothing is written for
        // either.
        if (prefs == null || TextUtils.isEmpty(key)) {
            return false;
        } else {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(key, value);
            // commit() returns false if the value could not be written to storage.
            return edit.commit();
        }

    }

    public static float getFloatPreference(Context context, String key, float defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            // getFloat throws ClassCastException if the key holds a value of another type, for
            // example one written by setIntegerPreference.
            return prefs.getFloat(key, defValue);
        } else {
            return defValue;
        }
    }

    /**
     * Unlike setStringPreference, this setter does not check the key for null or empty.
     */
    public static boolean setFloatPreference(Context context, String key, float value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putFloat(key, value);
            return edit.commit();
        } else {
            return false;
        }
    }

    public static long getLongPreference(Context context, String key, long defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            // A key that holds an int rather than a long also throws ClassCastException here.
            return prefs.getLong(key, defValue);
        } else {
            return defValue;
        }
    }

    public static boolean setLongPreference(Context context, String key, long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong(key, value);
            return edit.commit();
        } else {
            return false;
        }
    }

    public static int getIntegerPreference(Context context, String key, int defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            // The default is returned only when the key is absent, not when it holds a value of
            // another type.
            return prefs.getInt(key, defValue);
        } else {
            return defValue;
        }
    }

    public static boolean setIntegerPreference(Context context, String key, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(key, value);
            return edit.commit();
        } else {
            return false;
        }
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            return prefs.getBoolean(key, defValue);
        } else {
            return defValue;
        }
    }

    public static boolean setBooleanPreference(Context context, String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(key, value);
            return edit.commit();
        } else {
            return false;
        }
    }
}
