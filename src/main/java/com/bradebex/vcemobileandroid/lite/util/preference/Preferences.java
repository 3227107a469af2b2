/*
 * Reads and writes the settings listed in PreferenceOption through the default SharedPreferences
 * of the given Context. Each typed getter and setter first checks that the option was declared
 * with that type, then resolves the key from its string resource; getters fall back to the
 * option's default resource when nothing is stored. One lazily created instance is shared, and it
 * keeps no state of its own, so any Context may be passed on each call.
 */
package com.bradebex.vcemobileandroid.lite.util.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
    private static volatile Preferences instance = null;

    /**
     * Double-checked locking: the volatile field is read once into a local, and only when it is
     * null is the lock taken and the field read again, so threads racing here still share one
     * instance.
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

    public String getStringPreference(Context context, PreferenceOption option) {
        checkOptionType(option, PreferenceOptionType.String);

        SharedPreferences sharedPreferences = getPreferences(context);
        // The default id is resolved with getString, so it must be a string resource, as the
        // String option declares.
        return sharedPreferences.getString(context.getString(option.getKey()), context.getString(option.getDefault()));
    }

    public int getIntPreference(Context context, PreferenceOption option) {
        checkOptionType(option, PreferenceOptionType.Integer);

        SharedPreferences sharedPreferences = getPreferences(context);
        // The default is read with Resources.getInteger here and getBoolean below; the resource
        // kind must match the option's type.
        return sharedPreferences.getInt(context.getString(option.getKey()), context.getResources().getInteger(option.getDefault()));
    }

    public boolean getBoolPreference(Context context, PreferenceOption option) {
        checkOptionType(option, PreferenceOptionType.Boolean);

        SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getBoolean(context.getString(option.getKey()), context.getResources().getBoolean(option.getDefault()));
    }

    public void setStringPreference(Context context, PreferenceOption option, String value) {
        checkOptionType(option, PreferenceOptionType.String);

        SharedPreferences sharedPreferences = getPreferences(context);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(context.getString(option.getKey()), value);
        // commit writes the change synchronously before returning, so a following get sees the new
        // value.
        editor.commit();
    }

    public void setIntPreference(Context context, PreferenceOption option, int value) {
        checkOptionType(option, PreferenceOptionType.Integer);

        SharedPreferences sharedPreferences = getPreferences(context);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(context.getString(option.getKey()), value);
        editor.commit();
    }

    public void setBoolPreference(Context context, PreferenceOption option, boolean value) {
        checkOptionType(option, PreferenceOptionType.Boolean);

        SharedPreferences sharedPreferences = getPreferences(context);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(context.getString(option.getKey()), value);
        editor.commit();
    }

    /**
     * A mismatch throws an unchecked exception before any read or write; for example
     * getIntPreference with ShuffleQuestions (Boolean) reports "Needed Integer option type, get
     * Boolean type."
     */
    private void checkOptionType(PreferenceOption option, PreferenceOptionType type) {
        if (option.getType() != type)
            throw new RuntimeException(String.format("Needed %s option type, get %s type.", type.name(), option.getType().name()));
    }

    private SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
