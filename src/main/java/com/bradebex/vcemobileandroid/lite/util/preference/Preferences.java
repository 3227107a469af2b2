package com.bradebex.vcemobileandroid.lite.util.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Process-wide accessor over the default SharedPreferences. Keys and defaults are resolved through
 * the Context passed to each call.
 */
public class Preferences {
    private static volatile Preferences instance = null;

    /**
     * Double-checked locking. The volatile field keeps other threads from seeing a partly built
     * object. The local copy saves a second volatile read once the instance is set.
     */
    public static Preferences getInstance() {
        Preferences localInstance = instance;
        if (localInstance == null) {
            synchronized (Preferences.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new Preferences();
                }
            }
        }
        return localInstance;
    }

    private Preferences() {
    }

    public String getStringPreference(Context context, PreferenceOption key) {
        checkOptionType(key, PreferenceOptionType.String);

        SharedPreferences result = getPreferences(context);
        return result.getString(context.getString(key.getKey()), context.getString(key.getDefault()));
    }

    public int getIntPreference(Context context, PreferenceOption key) {
        checkOptionType(key, PreferenceOptionType.Integer);

        SharedPreferences result = getPreferences(context);
        return result.getInt(context.getString(key.getKey()), context.getResources().getInteger(key.getDefault()));
    }

    public boolean getBoolPreference(Context context, PreferenceOption key) {
        checkOptionType(key, PreferenceOptionType.Boolean);

        SharedPreferences result = getPreferences(context);
        return result.getBoolean(context.getString(key.getKey()), context.getResources().getBoolean(key.getDefault()));
    }

    public void setStringPreference(Context context, PreferenceOption key, String value) {
        checkOptionType(key, PreferenceOptionType.String);

        SharedPreferences sharedPreferences = getPreferences(context);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(context.getString(key.getKey()), value);
        // commit() writes synchronously, so a read right after this call sees the new value.
        editor.commit();
    }

    public void setIntPreference(Context context, PreferenceOption key, int value) {
        checkOptionType(key, PreferenceOptionType.Integer);

        SharedPreferences sharedPreferences = getPreferences(context);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(context.getString(key.getKey()), value);
        editor.commit();
    }

    public void setBoolPreference(Context context, PreferenceOption key, boolean value) {
        checkOptionType(key, PreferenceOptionType.Boolean);

        SharedPreferences sharedPreferences = getPreferences(context);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(context.getString(key.getKey()), value);
        editor.commit();
    }

    /**
     * Fails fast with a RuntimeException when an option is used with the wrong typed method. For
     * example, getIntPreference(ShuffleQuestions) throws instead of reading a boolean as an int.
     */
    private void checkOptionType(PreferenceOption key, PreferenceOptionType type) {
        if (key.getType() != type)
            throw new RuntimeException(String.format("Needed %s option type, get %s type.", type.name(), key.getType().name()));
    }

    private SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
