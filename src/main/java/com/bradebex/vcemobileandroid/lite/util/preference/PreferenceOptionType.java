/*
 * Kinds of value an option can hold; each matches one Preferences getter and setter pair.
 */
package com.bradebex.vcemobileandroid.lite.util.preference;

public enum PreferenceOptionType {
    Integer,
    String,
    Boolean
}
