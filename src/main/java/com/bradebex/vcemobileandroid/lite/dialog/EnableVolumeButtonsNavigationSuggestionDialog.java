/*
 * Offers to turn on moving between questions with the volume buttons. On yes it points the hosting
 * activity's volume keys at the music stream and stores the
 * NavigationBetweenQuestionsByVolumeButtons preference as true. No only closes the dialog.
 */
package com.bradebex.vcemobileandroid.lite.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bradebex.vcemobileandroid.lite.R;
import com.bradebex.vcemobileandroid.lite.util.preference.PreferenceOption;
import com.bradebex.vcemobileandroid.lite.util.preference.Preferences;

/** Shows dialog to enable navigation via volume buttons. */
public class EnableVolumeButtonsNavigationSuggestionDialog extends DialogFragment {

    public static EnableVolumeButtonsNavigationSuggestionDialog newInstance() {
        return new EnableVolumeButtonsNavigationSuggestionDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirmationTitle_enableNavigationViaVolumeButtons)
                .setMessage(R.string.confirmationText_enableNavigationViaVolumeButtons)
                .setPositiveButton(R.string.msgBoxButton_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Takes effect at once, but only for the current activity's volume keys.
                        // The preference below is stored separately through Preferences.
                        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                        Preferences.getInstance().setBoolPreference(getActivity(),
                                PreferenceOption.NavigationBetweenQuestionsByVolumeButtons, true);
                    }
                })
                .setNegativeButton(R.string.msgBoxButton_no, null)
                .create();
    }
}
