/*
 * Unchecked exception for library failures whose message is always reported with a fixed prefix,
 * whichever message getter is called.
 */
package com.valrivio.library.sqliteorm;

public class SQLiteOrmRuntimeException extends RuntimeException {
    private static final long serialVersionUID = -9158886969395255769L;

    private static final String EXCEPTION_MESSAGE_PREFIX = "Android SQLite ORM exception was occurred: ";

    public SQLiteOrmRuntimeException(String detailMessage) {
        super(detailMessage);
    }

    @Override
    public String getMessage() {
        // The prefix is added on each read rather than stored, so the text passed to the
        // constructor stays unprefixed in the superclass.
        return EXCEPTION_MESSAGE_PREFIX + super.getMessage();
    }

    /**
     * The same as getMessage, which already adds the prefix.
     */
    @Override
    public String getLocalizedMessage() {
        return getMessage();
    }
}
