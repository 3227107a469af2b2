package com.bradebex.vcemobileandroid.lite.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bradebex.vcemobileandroid.lite.R;

/**
 * Tells that the storage was removed and the screens using it were closed; Close only dismisses it.
 */
public class MediaWasUnmountedDialog extends DialogFragment {

    public static MediaWasUnmountedDialog newInstance() {
        return new MediaWasUnmountedDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.confirmationTitle_mediaWasUnmounted)
            .setMessage(R.string.confirmationText_mediaWasUnmounted)
            .setPositiveButton(R.string.msgBoxButton_close, null)
            .create();
    }
}
