/*
 * Builds the preferences screen: onCreate calls the addPreferences hook, which here loads
 * R.xml.preferences straight into the activity, and a subclass may override it to show them
 * another way. The action bar shows a title and Up, and Up closes the screen.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobilePreferenceActivity;

/**
 * Preferences screen for devices below API 11, which have no PreferenceFragment.
 */
public class PreferencesBelowApi11Activity extends VceMobilePreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the activity is set up first. The saved state is passed
        // along so an override can tell first creation from recreation.
        addPreferences(savedInstanceState);
    }

    /**
     * Shows the preferences in the activity itself; PreferencesActivity shows them in a fragment.
     */
    @SuppressWarnings("deprecation")
    protected void addPreferences(Bundle savedInstanceState) {
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.preferences_title);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
