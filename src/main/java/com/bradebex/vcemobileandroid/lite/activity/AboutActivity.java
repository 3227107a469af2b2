package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.util.PackageUtil;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

/**
 * Activity that displays the "About" screen.
 */
public class AboutActivity extends VceMobileActivity {

    private final ViewHolder viewHolder = new ViewHolder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();

    }

    /**
     * Initializes the contents of the Activity's standard options menu.
     * No items are added; only the home button is enabled as "up" navigation.
     * @param menu - The options menu.
     * @return You must return true for the menu to be displayed; if you return false it will not be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        // The result is used without a null check, so this activity needs a theme that provides an
        // action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Always true, so the menu is shown even though no items are added.
        return true;
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     * The home item finishes the activity; other items are passed to the superclass.
     * @param item - The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to proceed, true to consume it here.
     */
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

    private void setupViews() {
        setContentView(R.layout.about);

        // Fills viewHolder.aboutInfo, which the next lines use. setContentView must come first so
        // the view exists to be found.
        Aibolit.doInjections(viewHolder, this);

        // aboutText takes two format arguments, the app name and then the package version name.
        // The formatted text is parsed as HTML.
        viewHolder.aboutInfo.setText(Html.fromHtml(getString(R.string.aboutText, getString(R.string.app_name), PackageUtil.getVersionName(this))));
        // Makes the links in the HTML text respond to taps.
        viewHolder.aboutInfo.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static class ViewHolder {
        @InjectView(R.id.aboutInfo)
        public TextView aboutInfo;
    }
}
