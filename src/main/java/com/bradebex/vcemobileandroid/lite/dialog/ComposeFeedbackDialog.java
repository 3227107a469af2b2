/*
 * Collects free-form feedback text and posts it to a server URL read from the app's package
 * metadata. Pressing send trims the text and, if anything remains, starts a SendFeedbackThread.
 * The thread posts a progress dialog to the UI thread and builds form fields from the text, the
 * device's account names, build data and app version data. It sends them over HTTP off the UI
 * thread, then on the UI thread hides the progress dialog and shows a toast saying whether sending
 * succeeded.
 */
package com.bradebex.vcemobileandroid.lite.dialog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.util.HttpUtil;
import com.bradebex.vcemobileandroid.lite.util.PackageUtil;
import com.bradebex.vcemobileandroid.lite.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** Shows compose feedback dialog where user can write feedback and send it to the feedback server. */
public class ComposeFeedbackDialog extends DialogFragment {

    public static ComposeFeedbackDialog newInstance() {
        return new ComposeFeedbackDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field is built in code rather than inflated, and is multi-line with room for at
        // least two lines. It is final so the send listener can read it.
        final EditText feedbackText = new EditText(getActivity());
        feedbackText.setSingleLine(false);
        feedbackText.setMinLines(2);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirmationTitle_composeFeedback)
                .setCancelable(true)
                .setView(feedbackText)
                .setPositiveButton(R.string.msgBoxButton_sendFeedback, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String feedbackContent = feedbackText.getText().toString().trim();
                        // Text that is empty or only whitespace is dropped silently: nothing is
                        // sent, and the dialog closes as on any button press.
                        if (feedbackContent.length() == 0) {
                            return;
                        }
                        // getActivity() is taken now, while the fragment is attached, and the
                        // thread uses that activity for all its context and UI calls.
                        new SendFeedbackThread(getActivity(), feedbackContent).start();
                    }
                })
                .setNegativeButton(R.string.msgBoxButton_cancel, null)
                .create();
    }

    /** Sends feedback. */
    static class SendFeedbackThread extends Thread {

        /**
         * Serves both as the Context for account and package lookups and as the way to post work
         * back to the UI thread.
         */
        final FragmentActivity activity;
        private final String feedbackContent;

        public SendFeedbackThread(FragmentActivity activity, String feedbackContent) {
            this.activity = activity;
            this.feedbackContent = feedbackContent;
        }

        @Override
        public void run() {
            // The progress dialog must be shown on the UI thread, so it is posted there while this
            // worker thread goes on to the network work.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OperationInProgressDialog.show(activity.getSupportFragmentManager(),
                            OperationInProgressDialog.Type.Sending);
                }
            });

            // Every account on the device is joined by its name with a comma and space; for
            // example, two accounts named a and b give "a, b".
            String emails = StringUtil.join(AccountManager.get(activity).getAccounts(), ", ",
                    new StringUtil.GetTextValueCallback<Account>() {
                        @Override
                        public String getValue(Account account) {
                            return account.name;
                        }
                    });

            // The metadata key is the base package name followed by ".feedbacksTargetUrl".
            String targetUrl = PackageUtil.getStringMeta(activity,
                    PackageUtil.getBasePackageName(activity).concat(".feedbacksTargetUrl"));

            List<NameValuePair> queryParams = new ArrayList<NameValuePair>();

            queryParams.add(new BasicNameValuePair("messageBody", feedbackContent));
            queryParams.add(new BasicNameValuePair("emails", emails));

            queryParams.add(new BasicNameValuePair("model", Build.MODEL));
            queryParams.add(new BasicNameValuePair("device", Build.DEVICE));
            queryParams.add(new BasicNameValuePair("androidVersion", Build.VERSION.RELEASE));
            queryParams.add(new BasicNameValuePair("apiVersion", String.valueOf(Build.VERSION.SDK_INT)));

            queryParams.add(new BasicNameValuePair("appName", PackageUtil.getBasePackageName(activity)));
            queryParams.add(new BasicNameValuePair("appVersionName", PackageUtil.getVersionName(activity)));
            queryParams
                    .add(new BasicNameValuePair("appVersionCode", Integer.toString(PackageUtil.getVersionCode(activity))));

            // Any exception thrown by the post counts as a failure, and no retry is made.
            boolean isSuccessfullySent = true;
            try {
                HttpUtil.sendPostQuery(targetUrl, queryParams);
            } catch (Exception e) {
                isSuccessfullySent = false;
            }

            // The message is chosen on the worker thread and made final so that the UI runnable
            // can read it.
            final int message = isSuccessfullySent ? R.string.notification_feedbackSent
                    : R.string.notification_feedbackSendingFailed;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread only after the post has either finished or thrown.
                    OperationInProgressDialog.hide(activity.getSupportFragmentManager());
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
