/*
 * Holds one answer option of a question: its letter, a separately settable position letter,
 * whether it is a correct option, and whether the user has checked it. Question grades an answer
 * by comparing those last two flags.
 */
package com.bradebex.vcemobileandroid.examparser;

import java.io.Serializable;

public class Answer implements Serializable {

    private static final long serialVersionUID = 7398404319192581314L;

    private String mLetter;
    private String mPositionLetter;
    private boolean mIsCorrected;

    private boolean isChecked = false;

    private Answer() {
    }

    public String getLetter() {
        return mLetter;
    }

    public void setPositionLetter(String positionLetter) {
        mPositionLetter = positionLetter;
    }

    public String getPositionLetter() {
        return mPositionLetter;
    }

    public boolean isCorrected() {
        return mIsCorrected;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isChecked() {
        return isChecked;
    }
}
