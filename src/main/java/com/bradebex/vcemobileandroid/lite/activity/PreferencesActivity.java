/*
 * Keeps the parent's onCreate, menu and Up handling and changes only where the preferences appear:
 * addPreferences puts a PreferenceFragment that loads R.xml.preferences into the content view.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.bradebex.vcemobileandroid.lite.R;

/**
 * Preferences screen for API 11 and above, shown through a PreferenceFragment.
 */
public class PreferencesActivity extends PreferencesBelowApi11Activity {

    @Override
    protected void addPreferences(Bundle savedInstanceState) {
        // On recreation the fragment manager restores the existing fragment, so adding another
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new PreferencesFragment()).commit();
        }
    }

    public static class PreferencesFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
