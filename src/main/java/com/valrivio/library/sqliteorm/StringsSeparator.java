package com.valrivio.library.sqliteorm;

/**
 * Class StringsSeparator provides functionality for joining strings with delimiter
 * <p>For the most cases, it will be used like as
 * <pre>
 *     {@code
 *     StringsSeparator sp = new StringsSeparator("$separator$");
 *     String str1 = "str1", str2 = "str2", str3 = "str3";
 *     String joined = String.format("%s%s%s%s%s%s",
 *              sp, str1,
 *              sp, str2,
 *              sp, str3);
 *     // joined is "str1$separator$str2$separator$str3"
 *     }
 * </pre>
 */
class StringsSeparator {
    /**
     * Separator string
     */
    private final String mSeparator;

    /**
     * Flag for determinate the first iteration of the {@link #toString()} method
     */
    private boolean mFirstIteration;

    protected StringsSeparator(String separator) {
        mFirstIteration = true;
        mSeparator = separator;
    }

    @Override
    public String toString() {
        // Every call changes state: the first returns "", and later ones return the separator.
        // Logging or inspecting the object shifts the output, so use a new instance for each join.
        String separator = mFirstIteration ? "" : mSeparator;
        mFirstIteration = false;
        return separator;
    }
}
