/*
 * A fragment activity base class that forwards user interaction, create, pause and resume to a
 * CallbacksManager built with this activity, and then calls the superclass handler. It also
 * returns the application cast to VceMobileApplication.
 */
package com.bradebex.vcemobileandroid.lite.widget.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.bradebex.vcemobileandroid.lite.VceMobileApplication;

public class VceMobileActivity extends SherlockFragmentActivity {
    private final CallbacksManager callbacksManager = new CallbacksManager(this);

    @Override
    public void onUserInteraction() {
        this.callbacksManager.handleEvent(EventType.OnUserIteraction);

        super.onUserInteraction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Callbacks see OnCreate before super.onCreate runs, and the chain may finish the activity
        // at this point.
        this.callbacksManager.handleEvent(EventType.OnCreate);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        this.callbacksManager.handleEvent(EventType.OnPause);

        super.onPause();
    }

    @Override
    protected void onResume() {
        this.callbacksManager.handleEvent(EventType.OnResume);

        super.onResume();
    }

    public VceMobileApplication getVceMobileApplication() {
        return (VceMobileApplication) getApplication();
    }
}
