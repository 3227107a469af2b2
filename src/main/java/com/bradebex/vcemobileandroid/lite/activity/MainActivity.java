package com.bradebex.vcemobileandroid.lite.activity;

import android.os.Bundle;

import com.bradebex.vcemobileandroid.lite.widget.activity.VceMobileActivity;

/**
 * Launcher: opens the root exam library with the launch key and closes itself.
 */
public class MainActivity extends VceMobileActivity {

    private static final String LAUNCH_KEY = "main";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMediator.getInstance().startExamFilesActivity(this, LAUNCH_KEY);
        finish();
    }
}
