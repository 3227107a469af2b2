/*
 * Shows at most one progress dialog per FragmentManager for loading, sending or downloading work,
 * and finds it again by a fixed tag. The static show methods create and show a new instance only
 * when no fragment is found under TAG; hide dismisses it and setProgress forwards a value to it,
 * and both do nothing when none is found. Each Type sets the message and whether progress is
 * indeterminate. Only Downloading is determinate, so only it gets a horizontal bar with a maximum
 * and accepts progress values. Type, cancelability and maximum are kept in the arguments, while
 * the cancel listener is held only in a field.
 */
package com.bradebex.vcemobileandroid.lite.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.bradebex.vcemobileandroid.lite.R;

public class OperationInProgressDialog extends DialogFragment {

    public interface OnDialogCanceledListener {
        void onDialogCanceled();
    }

    public enum Type {
        Loading(R.string.notification_waitWhileLoading),
        Sending(R.string.notification_waitWhileSending),
        Downloading(R.string.notification_waitWhileDownloading, false);

        private final int message;
        private final boolean isIndeterminate;

        /**
         * The one-argument form makes a type indeterminate, which is why Loading and Sending
         * ignore progress values.
         */
        Type(int message) {
            this(message, true);
        }

        Type(int message, boolean isIndeterminate) {
            this.message = message;
            this.isIndeterminate = isIndeterminate;
        }

        protected int getMessage() {
            return message;
        }

        protected boolean isIndeterminate() {
            return isIndeterminate;
        }
    }

    /**
     * The class name with "-TAG" appended, used both to add the fragment and to look it up.
     */
    public static final String TAG = OperationInProgressDialog.class.getName().concat("-TAG");
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_IS_CANCELABLE = "is_cancelable";
    private static final String EXTRA_MAX_VALUE = "max_value";

    /**
     * Set only by newInstance and not kept in the arguments, so a fragment the system recreates
     * has no listener and onCancel reports nothing.
     */
    private OnDialogCanceledListener onDialogCancelledListener;

    public static OperationInProgressDialog newInstance(Type type, boolean isCancelable, OnDialogCanceledListener onDialogCancelledListener) {
        OperationInProgressDialog dlg = new OperationInProgressDialog();

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_TYPE, type);
        args.putBoolean(EXTRA_IS_CANCELABLE, isCancelable);
        dlg.setArguments(args);

        dlg.onDialogCancelledListener = onDialogCancelledListener;

        return dlg;
    }

    public static OperationInProgressDialog newInstance(Type type, boolean isCancelable) {
        return newInstance(type, isCancelable, null);
    }

    public static OperationInProgressDialog newInstance(Type type) {
        return newInstance(type, false);
    }

    /**
     * Delegates to the three-argument form, which stores a null listener, so the listener is
     * assigned again here after the maximum is added.
     */
    public static OperationInProgressDialog newInstance(Type type, int maxValue,
                                                        boolean isCancelable, OnDialogCanceledListener onDialogCancelledListener) {
        OperationInProgressDialog dlg = newInstance(type, isCancelable);
        dlg.getArguments().putInt(EXTRA_MAX_VALUE, maxValue);
        dlg.onDialogCancelledListener = onDialogCancelledListener;

        return dlg;
    }

    public static OperationInProgressDialog newInstance(Type type, int maxValue, boolean isCancelable) {
        return newInstance(type, maxValue, isCancelable, null);
    }

    public static OperationInProgressDialog newInstance(Type type, int maxValue) {
        return newInstance(type, maxValue, false);
    }

    public static void show(FragmentManager fragmentManager, Type type, boolean isCancelable, OnDialogCanceledListener onDialogCanceledListener) {
        // The guard ignores a request whenever any instance is already shown, even one of another
        // type: show(fm, Loading) followed by show(fm, Downloading, 100) leaves the Loading dialog
        // in place.
        if (getRunningInstance(fragmentManager) == null) {
            newInstance(type, isCancelable, onDialogCanceledListener).show(fragmentManager, TAG);
        }
    }

    public static void show(FragmentManager fragmentManager, Type type, boolean isCancelable) {
        show(fragmentManager, type, isCancelable, null);
    }

    public static void show(FragmentManager fragmentManager, Type type) {
        show(fragmentManager, type, false);
    }

    public static void show(FragmentManager fragmentManager, Type type, int maxValue, boolean isCancelable, 
                            OnDialogCanceledListener onDialogCanceledListener) {
        if (getRunningInstance(fragmentManager) == null) {
            newInstance(type, maxValue, isCancelable, onDialogCanceledListener).show(fragmentManager, TAG);
        }
    }

    public static void show(FragmentManager fragmentManager, Type type, int maxValue, boolean isCancelable) {
        show(fragmentManager, type, maxValue, isCancelable, null);
    }

    public static void show(FragmentManager fragmentManager, Type type, int maxValue) {
        show(fragmentManager, type, maxValue, false);
    }

    public static void hide(FragmentManager fragmentManager) {
        OperationInProgressDialog dialog = getRunningInstance(fragmentManager);
        if (dialog != null) dialog.dismiss();
    }

    public static void setProgress(FragmentManager fragmentManager, int value) {
        OperationInProgressDialog dialog = getRunningInstance(fragmentManager);
        // Values sent to indeterminate types (Loading, Sending) are dropped, so callers can report
        // progress without checking the type.
        if (dialog != null && !dialog.getType().isIndeterminate()) dialog.setProgress(value);
    }

    private static OperationInProgressDialog getRunningInstance(FragmentManager fragmentManager) {
        return (OperationInProgressDialog) fragmentManager.findFragmentByTag(TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancelability is set on the fragment, not on the ProgressDialog, so a cancel passes
        // through onCancel and reaches the listener.
        setCancelable(getIsCancelableArgument());

        Type type = getType();
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(type.isIndeterminate());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getActivity().getString(type.getMessage()));

        // The maximum is read only for determinate types. A Downloading dialog created without a
        // maxValue gets 0, because getInt returns 0 for a missing key.
        if (!type.isIndeterminate()) {
            progressDialog.setMax(getMaxValue());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        return progressDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener is optional; every overload that takes no listener passes null.
        super.onCancel(dialog);
        if (onDialogCancelledListener != null) onDialogCancelledListener.onDialogCanceled();
    }

    private void setProgress(int value) {
        // The fragment is found by its tag before its dialog is created; until then no dialog is
        // showing and the value is ignored, as for the static setProgress.
        ProgressDialog progressDialog = (ProgressDialog) getDialog();
        if (!getType().isIndeterminate() && progressDialog != null) {
            progressDialog.setProgress(value);
        }
    }

    private boolean getIsCancelableArgument() {
        return getArguments().getBoolean(EXTRA_IS_CANCELABLE);
    }

    private Type getType() {
        return (Type) getArguments().getSerializable(EXTRA_TYPE);
    }

    private int getMaxValue() {
        // Returns 0 when no maximum was stored, as with the overloads that take none.
        return getArguments().getInt(EXTRA_MAX_VALUE);
    }
}
