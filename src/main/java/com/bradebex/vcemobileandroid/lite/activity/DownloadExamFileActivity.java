/*
 * Shows the details of one exam identified by a key, downloads its file into the current category
 * directory and then opens it. On first start, a GetExamDetailsTask loader fetches the exam's JSON
 * while a loading dialog is shown. When the JSON arrives, setupViews fills in the labels and picks
 * the button: Open if a file with a matching CRC32 is already present, otherwise Download.
 * Download runs a second loader, DownloadExamFileTask, behind a cancelable progress dialog and
 * switches the button to Open on success. The JSON is kept in the instance state, so a recreated
 * activity rebuilds the screen without fetching again and reattaches to a running download.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.examparser.ExamFileReader;
import com.bradebex.vcemobileandroid.examparser.ExamFileType;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.dialog.ExamNotFoundDialog;
import com.bradebex.vcemobileandroid.lite.dialog.OperationInProgressDialog;
import com.bradebex.vcemobileandroid.lite.dialog.SimpleDialog;
import com.bradebex.vcemobileandroid.lite.task.DownloadExamFileTask;
import com.bradebex.vcemobileandroid.lite.task.GetExamDetailsTask;
import com.bradebex.vcemobileandroid.lite.util.DateTimeUtil;
import com.bradebex.vcemobileandroid.lite.util.FileSystemUtil;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadExamFileActivity extends VceMobileActivity implements LoaderManager.LoaderCallbacks<JSONObject>
{

    /**
     * Loader ids: the details loader uses the activity's own callbacks, and the download loader
     * uses downloadLoaderCallbacks.
     */
    private static final int GET_EXAM_DETAILS_LOADER_ID = 0;
    private static final int DOWNLOAD_EXAM_FILE_LOADER_ID = 1;

    protected static final String EXTRA_CURRENT_EXAM_CATEGORY_DIRECTORY = "current_exam_category_directory";
    protected static final String EXTRA_EXAM_KEY = "exam_key";
    /**
     * Instance-state key under which the exam JSON is saved as a string.
     */
    private static final String EXTRA_EXAM_JSON = "exam_json";

    private final ViewHolder viewHolder = new ViewHolder();
    private final ExamInfoHolder examInfoHolder = new ExamInfoHolder();

    private File currentExamCategoryDirectory;
    private String examKey;

    /**
     * Null until the details load; setupViews, the download loader and onSaveInstanceState all
     * read it.
     */
    private JSONObject examJsonObject;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        this.currentExamCategoryDirectory = (File) extras.getSerializable(EXTRA_CURRENT_EXAM_CATEGORY_DIRECTORY);
        this.examKey = extras.getString(EXTRA_EXAM_KEY);

        // Exam details are only saved once they have been loaded
        if (savedInstanceState != null && savedInstanceState.getString(EXTRA_EXAM_JSON) != null)
        {
            try
            {
                examJsonObject = new JSONObject(savedInstanceState.getString(EXTRA_EXAM_JSON));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            init();
            // A download loader is reattached only if the loader manager still holds one.
            // initLoader then reuses it instead of starting a new download and delivers its result
            // to this activity.
            if (getSupportLoaderManager().getLoader(DOWNLOAD_EXAM_FILE_LOADER_ID) != null)
            {
                getSupportLoaderManager().initLoader(DOWNLOAD_EXAM_FILE_LOADER_ID, null, downloadLoaderCallbacks);
            }
        }
        else
        {
            OperationInProgressDialog.show(getSupportFragmentManager(), OperationInProgressDialog.Type.Loading);
            // initLoader reuses an existing details loader with this id instead of creating a new
            // one.
            getSupportLoaderManager().initLoader(GET_EXAM_DETAILS_LOADER_ID, null, this);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Null is stored until the details have loaded, and onCreate treats that the same as
        // having no saved state.
        outState.putString(EXTRA_EXAM_JSON, examJsonObject != null ? examJsonObject.toString() : null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isProcessed;
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                isProcessed = true;
                break;
            default:
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }

        return isProcessed;
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args)
    {
        // Only the details loader is created through these callbacks, so the id is not checked.
        return new GetExamDetailsTask(this, examKey);
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject result)
    {
        // The dialog is hidden on a later pass of the main thread's message queue, not inside the
        // loader callback itself.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                OperationInProgressDialog.hide(getSupportFragmentManager());
            }
        });
        if (result == null)
        {
            // A null result shows the exam-not-found dialog, which is likewise posted outside the
            // callback.
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    ExamNotFoundDialog.newInstance().show(getSupportFragmentManager(), null);
                }
            });
        }
        else
        {
            examJsonObject = result;
            init();
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader)
    {
    }

    private final View.OnClickListener openExamButtonClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Uses the file name stored by setupViews; this listener is only attached after that
            // name has been set.
            File file = new File(currentExamCategoryDirectory, examInfoHolder.downloadFileName);
            ExamFileReader reader = new ExamFileReader(file.getAbsolutePath());

            // Case-study exam types are refused before validation. Any other file must pass
            // quickValidate before the exam modes screen opens and this screen closes.
            if (reader.getType() == ExamFileType.VceCaseStudy || reader.getType() == ExamFileType.Vce2CaseStudy)
            {
                Toast.makeText(DownloadExamFileActivity.this, R.string.notification_unsupportedExamFileType, Toast.LENGTH_LONG).show();
            }
            else if (reader.quickValidate())
            {
                ActivityMediator.getInstance().startExamModesActivity(DownloadExamFileActivity.this, file);
                finish();
            }
            else
            {
                Toast.makeText(DownloadExamFileActivity.this, R.string.notification_invalidExamFile, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Kept in a field, so that an activity recreated during a download attaches them again and
     * still gets the result.
     */
    private final LoaderManager.LoaderCallbacks<DownloadExamFileTask.Result> downloadLoaderCallbacks = new LoaderManager.LoaderCallbacks<DownloadExamFileTask.Result>()
    {
        @Override
        public Loader<DownloadExamFileTask.Result> onCreateLoader(int id, Bundle args)
        {
            // The destination is built from the name accepted in setupViews, in the same category
            // directory that the open button reads from.
            return new DownloadExamFileTask(DownloadExamFileActivity.this, getSupportFragmentManager(), examJsonObject,
                    new File(currentExamCategoryDirectory, examInfoHolder.downloadFileName));
        }

        @Override
        public void onLoaderReset(Loader<DownloadExamFileTask.Result> loader)
        {
        }

        @Override
        public void onLoadFinished(Loader<DownloadExamFileTask.Result> loader, DownloadExamFileTask.Result data)
        {
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    OperationInProgressDialog.hide(getSupportFragmentManager());
                }
            });
            // The toast text comes from the result. The button switches to Open only on Succeeded;
            // otherwise it stays Download so the user can try again.
            Toast.makeText(DownloadExamFileActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();

            if (data == DownloadExamFileTask.Result.Succeeded)
            {
                viewHolder.download.setText(R.string.downloadExamFile_openExamButton);
                viewHolder.download.setOnClickListener(openExamButtonClickListener);
            }
        }
    };

    private final View.OnClickListener downloadButtonClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // The checks run in order: card present, card writable, then free space compared with
            // the size from the JSON. The download starts only when all three pass.
            if (!FileSystemUtil.hasSdCard())
            {
                SimpleDialog.show(DownloadExamFileActivity.this, getSupportFragmentManager(), R.string.confirmationTitle_noSdCard, R.string.confirmationText_noSdCard);
            }
            else if (!FileSystemUtil.isSdCardWriteable())
            {
                SimpleDialog.show(DownloadExamFileActivity.this, getSupportFragmentManager(), R.string.confirmationTitle_sdCardNotWriteable, R.string.confirmationText_sdCardNotWriteable);
            }
            else if (FileSystemUtil.getSdCardAvailableSpace(DownloadExamFileActivity.this) < examInfoHolder.fileSize)
            {
                Toast.makeText(DownloadExamFileActivity.this, R.string.notification_insufficientFreeSpaceOnSdCard, Toast.LENGTH_LONG).show();
            }
            else
            {
                final File destFile = new File(currentExamCategoryDirectory, examInfoHolder.downloadFileName);
                // Any file already at the destination is removed first, for example one whose
                // CRC32 did not match in setupViews.
                if (destFile.exists())
                {
                    destFile.delete();
                }
                // The dialog gets the expected size as its total, and cancelling it asks the
                // running download loader to stop.
                OperationInProgressDialog.show(getSupportFragmentManager(), OperationInProgressDialog.Type.Downloading, (int) examInfoHolder.fileSize, true,
                        new OperationInProgressDialog.OnDialogCanceledListener()
                        {
                            @Override
                            public void onDialogCanceled()
                            {
                                Loader<DownloadExamFileTask.Result> task = getSupportLoaderManager().getLoader(DOWNLOAD_EXAM_FILE_LOADER_ID);
                                ((DownloadExamFileTask) task).cancel();
                            }
                        });
                // restartLoader discards any earlier download loader with this id and starts a new
                // one, unlike the initLoader call in onCreate.
                getSupportLoaderManager().restartLoader(DOWNLOAD_EXAM_FILE_LOADER_ID, null, downloadLoaderCallbacks);
            }
        }
    };

    private void init()
    {
        // RESULT_OK is set once details are available, whether they came from the loader or from
        // the saved state.
        setResult(RESULT_OK);
        setupViews();
    }

    private void setupViews()
    {
        setContentView(R.layout.download_exam_file);
        Aibolit.doInjections(viewHolder, this);

        try
        {
            // The size is kept as a long for the free-space check in the download button's
            // listener.
            examInfoHolder.fileSize = examJsonObject.getLong("filesize");
            viewHolder.examTitle.setText(examJsonObject.getString("title"));
            viewHolder.addedDate.setText(DateTimeUtil.getLocalDateTime(examJsonObject.getString("created_at")));
            viewHolder.fileSize.setText(FileSystemUtil.getHumanReadableFilesize(examJsonObject.getInt("filesize")));
            String downloadFileName = examJsonObject.getString("downloadFilename");
            // An invalid name throws here, before downloadFileName is stored. The catch below then
            // reports the failure and closes the screen.
            File downloadFile = resolveDownloadFile(downloadFileName);
            examInfoHolder.downloadFileName = downloadFileName;

            int downloadButtonTextId;
            View.OnClickListener buttonClickListener;
            long crc32 = examJsonObject.getLong("crc32");
            // A file already on disk counts as downloaded only if its CRC32 equals the value in
            // the JSON; otherwise Download is offered.
            if (downloadFile.exists() && FileSystemUtil.getCrc32(downloadFile) == crc32)
            {
                downloadButtonTextId = R.string.downloadExamFile_openExamButton;
                buttonClickListener = openExamButtonClickListener;
            }
            else
            {
                downloadButtonTextId = R.string.downloadExamFile_downloadButton;
                buttonClickListener = downloadButtonClickListener;
            }

            viewHolder.download.setText(downloadButtonTextId);
            viewHolder.download.setOnClickListener(buttonClickListener);
        }
        catch (JSONException e)
        {
            // Every missing JSON key, and every file name that resolveDownloadFile rejects, ends
            // up here: the failure is shown in a toast and the screen closes.
            e.printStackTrace();
            Toast.makeText(this, R.string.notification_downloadFailed, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Resolves a name against the category directory and throws JSONException unless the canonical
     * result lies inside that directory, so the caller handles it like bad JSON. The base path
     * gets a trailing separator before the prefix test. For example, with base /sd/exams, the name
     * ../other.vce resolves to /sd/other.vce and is rejected, and ../exams2/x is rejected too,
     * even though /sd/exams2 begins with /sd/exams.
     */
    private File resolveDownloadFile(String fileName) throws JSONException
    {
        File file = new File(currentExamCategoryDirectory, fileName);
        // With no directory set, new File("") makes the current working directory the base.
        File baseDirectory = currentExamCategoryDirectory != null ? currentExamCategoryDirectory : new File("");
        try
        {
            String basePath = baseDirectory.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!file.getCanonicalPath().startsWith(prefix))
            {
                throw new JSONException("Invalid download file name: " + fileName);
            }
        }
        catch (IOException e)
        {
            // A path that cannot be made canonical is rejected in the same way.
            throw new JSONException("Invalid download file name: " + fileName);
        }
        return file;
    }

    /**
     * Wraps all views used in this Activity in order to make them injectable
     * via Aibolit.
     */
    private class ViewHolder
    {
        @InjectView(R.id.examTitle) public TextView examTitle;
        @InjectView(R.id.addedDate) public TextView addedDate;
        @InjectView(R.id.fileSize) public TextView fileSize;
        @InjectView(R.id.downloadExam) public Button download;
    }

    private class ExamInfoHolder
    {
        /**
         * Set only after resolveDownloadFile has accepted the name.
         */
        public String downloadFileName;
        public long fileSize;
    }

}
