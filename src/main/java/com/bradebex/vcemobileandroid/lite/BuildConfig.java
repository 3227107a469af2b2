package com.bradebex.vcemobileandroid.lite;

/** Automatic generated constants. All changes will be lost after rebuilding!!! */
final public class BuildConfig {
    public final static boolean DEBUG = true;
}
