// Stands in for Aibolit's InjectingException: thrown when a view cannot be injected.
package com.danikula.aibolit;

public class InjectingException extends RuntimeException {

    public InjectingException(String message) {
        super(message);
    }

    public InjectingException(String message, Throwable cause) {
        super(message, cause);
    }
}
