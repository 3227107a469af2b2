/*
 * Shows an alert built from the not-writable string resources, whose single button ends the host
 * activity instead of returning to it.
 */
package com.bradebex.vcemobileandroid.lite.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bradebex.vcemobileandroid.lite.R;

/**
 * Cannot be dismissed by back or an outside touch. Its only way out is Close, which finishes the
 * host activity.
 */
public class SdCardNotWritableDialog extends DialogFragment {

    public static SdCardNotWritableDialog newInstance() {
        return new SdCardNotWritableDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set in onCreateDialog so the DialogFragment applies it to the dialog it shows, which
        // keeps it cancel-proof across recreation.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.confirmationTitle_sdCardNotWriteable)
            .setMessage(R.string.confirmationText_sdCardNotWriteable)
            .setPositiveButton(R.string.msgBoxButton_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Finishing the host leaves the screen that needed writable storage.
                    getActivity().finish();
                }
            })
            .create();
    }
}
