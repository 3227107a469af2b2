/*
 * Collects an exam key typed by the user and starts a download of that exam into the category
 * directory passed in the launching intent. onCreate reads the directory, then builds the views,
 * then attaches the listeners. The Go button's enabled state follows whether the trimmed key has
 * any text. A click checks for a network connection before handing the key to ActivityMediator
 * under the download request code. When that download reports RESULT_OK back to onActivityResult,
 * this screen closes too.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.intent.DownloadExamFileIntent;
import com.bradebex.vcemobileandroid.lite.util.SystemUtil;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.io.File;

public class PrivateExamKeyActivity extends VceMobileActivity implements TextWatcher, View.OnClickListener {

    protected static final String EXTRA_CURRENT_EXAM_CATEGORY_DIRECTORY = "current_exam_category_directory";

    private final ViewHolder viewHolder = new ViewHolder();

    private File currentExamCategoryDirectory;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry extras holding a File under this key; if there are no
        // extras, getExtras() returns null and this line throws NullPointerException.
        currentExamCategoryDirectory = (File) getIntent().getExtras().getSerializable(EXTRA_CURRENT_EXAM_CATEGORY_DIRECTORY);
        // setupViews must run before setupListeners, because the listeners are attached to views
        // that only exist after the layout is set and injected.
        setupViews();
        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result for the download request closes this screen as well, so the user does not
        // come back to the key form.
        if (requestCode == DownloadExamFileIntent.DOWNLOAD_EXAM_FILE_REQUEST_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

    @Override
    public void afterTextChanged(final Editable s) {
        // Runs only on edits, so the button's state before the first keystroke comes from the
        // layout. A key of only spaces, such as "   ", trims to length 0 and leaves Go disabled.
        viewHolder.go.setEnabled(s.toString().trim().length() > 0);
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}

    @Override
    public void onClick(final View v) {
        if (v.equals(viewHolder.go)) {
            // Without a connection the user only gets a toast and nothing is started.
            if (!SystemUtil.isNetworkConnected(this)) {
                Toast.makeText(this, R.string.notification_noInternetConnection, Toast.LENGTH_LONG).show();
            } else {
                // The key is trimmed the same way as in afterTextChanged, so the text sent is the
                // text that enabled the button.
                String examKey = viewHolder.examKey.getText().toString().trim();
                // The request code is passed so that the download's result reaches
                // onActivityResult with the code it checks.
                ActivityMediator.getInstance(DownloadExamFileIntent.DOWNLOAD_EXAM_FILE_REQUEST_CODE).startDownloadExamFileActivity(this, currentExamCategoryDirectory, examKey);
            }
        }
    }

    private void setupViews() {
        setContentView(R.layout.private_exam_key);
        // Fills the ViewHolder fields from the view ids in their annotations; it needs the layout
        // set by the line above.
        Aibolit.doInjections(viewHolder, this);

        // The help string is parsed as HTML, and LinkMovementMethod on the next line makes any
        // links in it respond to taps.
        viewHolder.helpInfo.setText(Html.fromHtml(getString(R.string.privateExamKey_help)));
        viewHolder.helpInfo.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupListeners() {
        viewHolder.examKey.addTextChangedListener(this);
        viewHolder.go.setOnClickListener(this);
    }

    private static class ViewHolder {

        @InjectView(R.id.privateExamKey)
        public EditText examKey;

        @InjectView(R.id.helpInfo)
        public TextView helpInfo;

        @InjectView(R.id.goToPrivateExam)
        public Button go;
    }
}
