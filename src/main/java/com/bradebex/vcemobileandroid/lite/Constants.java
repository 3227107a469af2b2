/*
 * Holds app-wide flags that pick the full or lite build, plus the numeric caps that apply to the
 * lite build.
 */
package com.bradebex.vcemobileandroid.lite;

/**
 * Contains application constants
 */
public class Constants {
    public static boolean IS_FULL_VERSION = false;
    /**
     * Evaluated once, when the class is first initialized, so assigning IS_FULL_VERSION at runtime
     * afterwards leaves this value unchanged.
     */
    public static boolean IS_LITE_VERSION = !IS_FULL_VERSION;

    /**
     * Lite version limitations
     */
    public static final class LiteVersionLimitations {
        public static int MAX_AVAILABLE_QUESTIONS_PER_EXAM = 5;
        public static int MAX_AVAILABLE_EXAMS_FROM_FILE = 3;
    }
}
