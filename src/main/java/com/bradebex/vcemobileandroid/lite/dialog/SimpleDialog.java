/*
 * Passes two string resource ids through the fragment arguments, so the dialog can rebuild its
 * title and message after the fragment is recreated.
 */
package com.bradebex.vcemobileandroid.lite.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.bradebex.vcemobileandroid.lite.R;

/**
 * Shows a title and a message with a single Close button that only dismisses the dialog.
 */
public class SimpleDialog extends DialogFragment {

    private static final String ARG_TITLE_RES_ID = "title_res_id";
    private static final String ARG_MESSAGE_RES_ID = "message_res_id";

    /**
     * Both ints must be string resource ids, since the builder resolves them as resources; a 0 or
     * non-string id would fail when the dialog is built.
     */
    public static void show(Context context, FragmentManager fragmentManager, int titleResId, int messageResId) {
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_RES_ID, titleResId);
        args.putInt(ARG_MESSAGE_RES_ID, messageResId);
        SimpleDialog dialog = new SimpleDialog();
        dialog.setArguments(args);
        // A null tag means the shown fragment cannot later be looked up by tag.
        dialog.show(fragmentManager, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads the ids from the arguments, not from fields, because arguments survive recreation
        // of the fragment.
        return new AlertDialog.Builder(getActivity())
            .setTitle(getArguments().getInt(ARG_TITLE_RES_ID))
            .setMessage(getArguments().getInt(ARG_MESSAGE_RES_ID))
            .setPositiveButton(R.string.msgBoxButton_close, null)
            .create();
    }
}
