/*
 * The lifecycle moments that the activity base classes report to their callback chain.
 */
package com.bradebex.vcemobileandroid.lite.widget.activity;

public enum EventType {
    OnCreate,
    OnUserIteraction,
    OnPause,
    OnResume
}
