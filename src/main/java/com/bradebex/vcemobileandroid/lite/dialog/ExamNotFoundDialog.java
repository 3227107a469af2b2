/*
 * Builds an alert from the exam-not-found string resources whose Close button finishes the host
 * activity, so the user leaves the screen that asked for the missing exam.
 */
package com.bradebex.vcemobileandroid.lite.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bradebex.vcemobileandroid.lite.R;

/**
 * Tells that no exam matches the key. Its only way out is Close, which finishes the host activity.
 */
public class ExamNotFoundDialog extends DialogFragment {

    public static ExamNotFoundDialog newInstance() {
        return new ExamNotFoundDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without this, back would dismiss the dialog and leave the host activity open with no
        // exam to show.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.confirmationTitle_examNotFound)
            .setMessage(R.string.confirmationText_examNotFound)
            .setPositiveButton(R.string.msgBoxButton_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // getActivity is the activity hosting this fragment at the time of the tap.
                    getActivity().finish();
                }
            })
            .create();
    }
}
