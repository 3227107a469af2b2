/*
 * Copies a map of target-to-source files on a background thread and shows the progress. onCreate
 * reads the map from the intent and starts an AddFilesThread, or takes the thread back from saved
 * state, and in either case attaches a fresh CustomProgressTracker. The thread reports to a
 * DefaultProgressTracker it owns, which keeps the last event and replays it to whichever tracker
 * is attached, so a recreated activity shows the current state at once. CustomProgressTracker
 * posts events to the UI thread, throttles progress updates, and finishes the activity on
 * completion or failure. Back, Up and the cancel button interrupt the thread and finish the
 * activity.
 */
package com.bradebex.vcemobileandroid.lite.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.util.FileSystemUtil;
import com.bradebex.vcemobileandroid.lite.util.parcelable.ParcelableFileFileMap;
import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;
import com.danikula.aibolit.Aibolit;
import com.danikula.aibolit.annotation.InjectView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddLocalFilesProgressActivity extends VceMobileActivity implements View.OnClickListener {

    private static final String EXTRA_ADD_FILES_THREAD = "add_files_thread";
    protected static final String EXTRA_FILES = "files";

    private final ViewHolder viewHolder = new ViewHolder();
    private AddFilesThread thread;
    private Map<File, File> fileMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map keys are target files and the values are source files, as built by the browser
        // activity. getExtras() is dereferenced, so the intent must carry extras.
        fileMap = ((ParcelableFileFileMap) getIntent().getExtras().getParcelable(EXTRA_FILES)).getMap();

        if (!getVceMobileApplication().wasStorageUnmounted()) {
            setupViews();
            setupListeners();

            createOrRestoreAddFilesThread(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The running thread object is stored so that createOrRestoreAddFilesThread can read it
        // back and check its state.
        outState.putSerializable(EXTRA_ADD_FILES_THREAD, thread);
    }

    @Override
    public void onBackPressed() {
        performCancelOperation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                performCancelOperation();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(viewHolder.cancel)) {
            performCancelOperation();
        }
    }

    private void setupViews() {
        setContentView(R.layout.add_local_files_progress);
        Aibolit.doInjections(viewHolder, this);

        viewHolder.currentProgressText.setText(getString(R.string.addLocalFilesProgress_currentProgress, 0, 0, 0));
        viewHolder.totalProgressText.setText(getString(R.string.addLocalFilesProgress_totalProgress, 0, 0));
    }

    private void setupListeners() {
        viewHolder.cancel.setOnClickListener(this);
    }

    /**
     * On a first start, a thread is created and started. On restore, a thread that is running or
     * already finished is kept and only gets the new tracker.
     */
    private void createOrRestoreAddFilesThread(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            thread = new AddFilesThread(this, fileMap);
            thread.start();
        } else {
            thread = (AddFilesThread) savedInstanceState.getSerializable(EXTRA_ADD_FILES_THREAD);
            // After the process was killed the thread comes back as a copy that never ran, so the
            // copying starts again.
            if (thread.getState() == Thread.State.NEW) {
                thread = new AddFilesThread(this, fileMap);
                thread.start();
            }
        }
        // Attaching a tracker replays the last recorded event at once; for example, a copy that
        // already completed finishes the new activity right away.
        thread.setProgressTracker(new CustomProgressTracker());
    }

    /**
     * interrupt only sets a flag. The thread checks it before each file and after each read, and
     * removes the partial target. The activity finishes without waiting for the thread.
     */
    private void performCancelOperation() {
        thread.interrupt();
        Toast.makeText(this, R.string.notification_operationCancelled, Toast.LENGTH_LONG).show();
        finish();
    }

    private static class ViewHolder {
        @InjectView(R.id.cancel)
        public Button cancel;
        @InjectView(R.id.currentProgress)
        public ProgressBar currentProgressBar;
        @InjectView(R.id.currentProgressText)
        public TextView currentProgressText;
        @InjectView(R.id.totalProgress)
        public ProgressBar totalProgressBar;
        @InjectView(R.id.totalProgressText)
        public TextView totalProgressText;
    }

    private static class AddFilesThread extends Thread implements Serializable {
        private static final long serialVersionUID = 1656881693943618486L;

        /**
         * Not serialized, so it is null in a deserialized copy; such a copy is still NEW and is
         * replaced before it could run.
         */
        private transient WeakReference<Context> contextRef;
        private final Map<File, File> files;
        /**
         * Created with the thread and serialized along with it, so the last recorded event
         * survives with the thread.
         */
        private DefaultProgressTracker defaultProgressTracker = new DefaultProgressTracker();

        public AddFilesThread(Context context, Map<File, File> files) {
            this.contextRef = new WeakReference<Context>(context);
            this.files = files;
        }

        /**
         * Checks free space first, then copies the entries in a fixed list order. For each entry
         * it reports progress with alreadyAdded set to 0, skips the entry when source and target
         * are the same, deletes an existing target, and copies in 2048-byte chunks, reporting
         * after each chunk. For the second of two files with 5000 bytes, the reports are
         * (2,2,5000,0), then 2048, 4096 and 5000.
         */
        @Override
        public void run() {
            if (isEnoughStorageFreeSpace()) {
                List<Map.Entry<File, File>> entries = new ArrayList<Map.Entry<File, File>>(files.entrySet());
                for (int i = 0; i < entries.size(); i++) {
                    if (isInterrupted()) {
                        return;
                    }

                    Map.Entry<File, File> entry = entries.get(i);
                    File to = entry.getKey();
                    File from = entry.getValue();

                    // The file length is narrowed to int, so sizes are exact only below
                    // Integer.MAX_VALUE bytes.
                    defaultProgressTracker.onProgressChanged(entries.size(), i + 1, (int) from.length(), 0);
                    // A file added into the folder it already lies in is left as it is.
                    if (to.equals(from)) {
                        continue;
                    }
                    if (to.exists()) {
                        to.delete();
                    }
                    try {
                        InputStream input = new FileInputStream(from);
                        OutputStream output = new FileOutputStream(to);

                        int alreadyAdded = 0;
                        final byte[] buffer = new byte[2048];
                        while (true) {
                            int count = input.read(buffer, 0, buffer.length);
                            if (count == -1) {
                                break;
                            }
                            // On an interrupt in the middle of a file, the streams are closed and
                            // the partial target is removed. No further event is reported; the
                            // canceling activity has already finished itself.
                            if (isInterrupted()) {
                                output.flush();
                                output.close();
                                input.close();
                                if (to.exists()) {
                                    to.delete();
                                }
                                return;
                            } else {
                                output.write(buffer, 0, count);
                            }
                            alreadyAdded += count;
                            defaultProgressTracker.onProgressChanged(entries.size(), i + 1, (int) from.length(), alreadyAdded);
                        }
                        input.close();
                        output.flush();
                        output.close();
                    } catch (IOException e) {
                        // The partial target is removed and the copy ends through the failure
                        // path; a full storage is the common cause.
                        to.delete();
                        defaultProgressTracker.onInsufficientStorageFreeSpace();
                        return;
                    }
                }

                defaultProgressTracker.onCompleted();
            } else {
                defaultProgressTracker.onInsufficientStorageFreeSpace();
            }
        }

        public void setProgressTracker(final ProgressTracker progressTracker) {
            defaultProgressTracker.setProgressTracker(progressTracker);
        }

        /**
         * Sums the lengths of all sources and compares the total with the available space; for
         * example, three 1 MB sources need 3 MB. When the context has been collected, the check is
         * skipped and passes.
         */
        private boolean isEnoughStorageFreeSpace() {
            if (contextRef.get() != null) {
                long sdcardAvailableSpace = FileSystemUtil.getSdCardAvailableSpace(contextRef.get());
                long requiredStorageSpace = 0;

                for (Map.Entry<File, File> entry : files.entrySet()) {
                    File from = entry.getValue();
                    requiredStorageSpace += from.length();
                }

                return sdcardAvailableSpace >= requiredStorageSpace;
            }

            return true;
        }
    }

    /**
     * The three events a copy can report, implemented both by the recording tracker and by the
     * on-screen tracker.
     */
    private static abstract class ProgressTracker {
        /**
         * Not private, so that a DefaultProgressTracker read back from saved state can be built.
         */
        protected ProgressTracker() {
        }

        public abstract void onInsufficientStorageFreeSpace();

        public abstract void onProgressChanged(final int fileCount, final int currentFile, final int size, final int alreadyAdded);

        public abstract void onCompleted();
    }

    /**
     * Keeps only the latest event and forwards it to the attached tracker. Every event and every
     * attach replays the stored event. The methods are synchronized, so events from the copy
     * thread and attaches from the UI thread do not interleave. The attached tracker is transient,
     * so a deserialized copy forwards nothing until one is set.
     */
    private static class DefaultProgressTracker extends ProgressTracker implements Serializable {
        private static final long serialVersionUID = -434127652673850237L;

        private transient ProgressTracker progressTracker = null;

        private CurrentState currentState = CurrentState.None;
        private Object currentStateData = null;

        private DefaultProgressTracker() {
            super();
        }

        @Override
        public synchronized void onInsufficientStorageFreeSpace() {
            this.currentState = CurrentState.InsufficientStorageFreeSpace;
            this.currentStateData = null;

            recallListeners();
        }

        @Override
        public synchronized void onProgressChanged(int fileCount, int currentFile, int size, int alreadyAdded) {
            ProgressChangedState progressChangedState = new ProgressChangedState();
            progressChangedState.fileCount = fileCount;
            progressChangedState.currentFile = currentFile;
            progressChangedState.size = size;
            progressChangedState.alreadyAdded = alreadyAdded;

            this.currentState = CurrentState.ProgressChanged;
            this.currentStateData = progressChangedState;

            recallListeners();
        }

        @Override
        public synchronized void onCompleted() {
            this.currentState = CurrentState.Completed;
            this.currentStateData = null;

            recallListeners();
        }

        public synchronized void setProgressTracker(final ProgressTracker progressTracker) {
            this.progressTracker = progressTracker;

            recallListeners();
        }

        /* for internal usage */
        private void recallListeners() {
            if (progressTracker != null) {
                switch (currentState) {
                    case None:
                        // nothing to recall
                        break;
                    case InsufficientStorageFreeSpace:
                        progressTracker.onInsufficientStorageFreeSpace();
                        break;
                    case ProgressChanged:
                        ProgressChangedState progressChangedState = (ProgressChangedState) currentStateData;
                        progressTracker.onProgressChanged(
                                progressChangedState.fileCount,
                                progressChangedState.currentFile,
                                progressChangedState.size,
                                progressChangedState.alreadyAdded);
                        break;
                    case Completed:
                        progressTracker.onCompleted();
                        break;
                }
            }
        }

        private enum CurrentState {
            None, InsufficientStorageFreeSpace, ProgressChanged, Completed;
        }

        /**
         * Serializable so that the stored progress event can be saved along with the tracker.
         */
        private static class ProgressChangedState implements Serializable {
            private static final long serialVersionUID = -2396699827647956967L;

            public int fileCount;
            public int currentFile;
            public int size;
            public int alreadyAdded;
        }
    }

    /**
     * Inner and non-static, so it is bound to one activity instance; each creation attaches a new
     * one.
     */
    private class CustomProgressTracker extends ProgressTracker {
        private static final int PROGRESS_UPDATE_INTERVAL = 200;

        private long lastProgressUpdateTime = 0;

        @Override
        public void onInsufficientStorageFreeSpace() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AddLocalFilesProgressActivity.this, R.string.notification_insufficientFreeSpaceOnSdCard, Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }

        @Override
        public void onProgressChanged(final int fileCount, final int currentFile, final int size, final int alreadyAdded) {
            long now = System.currentTimeMillis();

            // Lets at most one update through per 200 ms. Because the last time starts at 0, the
            // first event always passes; for events at t, t+150 and t+210 ms, the first and the
            // third are shown.
            if ((now - lastProgressUpdateTime) >= PROGRESS_UPDATE_INTERVAL) {
                lastProgressUpdateTime = now;

                runOnUiThread(new Runnable() {
                    public void run() {
                        // For example, 4096 of 5000 bytes gives round(81.92) = 82. An empty file
                        // reports 0 of 0, which gives NaN, and Math.round turns NaN into 0.
                        int currentProgressInPercents = Math.round((float) alreadyAdded / size * 100f);
                        viewHolder.currentProgressText.setText(
                                getString(R.string.addLocalFilesProgress_currentProgress,
                                        FileSystemUtil.getHumanReadableFilesize(alreadyAdded),
                                        FileSystemUtil.getHumanReadableFilesize(size),
                                        currentProgressInPercents)
                        );
                        viewHolder.currentProgressBar.setProgress(currentProgressInPercents);

                        // currentFile is 1-based, so the total reaches 100% when the last file
                        // starts; for example, file 2 of 4 shows 50.
                        int totalProgressInPercents = Math.round((float) currentFile / fileCount * 100f);
                        viewHolder.totalProgressText.setText(
                                getString(R.string.addLocalFilesProgress_totalProgress,
                                        currentFile,
                                        fileCount)
                        );
                        viewHolder.totalProgressBar.setProgress(totalProgressInPercents);
                    }
                });
            }
        }

        @Override
        public void onCompleted() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AddLocalFilesProgressActivity.this, R.string.notification_addedSuccessfully, Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }
}
