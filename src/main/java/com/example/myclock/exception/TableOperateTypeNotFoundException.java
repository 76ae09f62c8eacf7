package com.example.myclock.exception;

/**
 * Unchecked: because it extends RuntimeException, methods that throw it need no throws clause and
 * callers are not forced to catch it.
 */
public class TableOperateTypeNotFoundException extends RuntimeException{

    /**
     * Constructs a new {@code TableOperateTypeNotFoundException} that includes the
     * current stack trace.
     */
    public TableOperateTypeNotFoundException() {
    }

    /**
     * Constructs a new {@code TableOperateTypeNotFoundException} with the current stack
     * trace and the specified detail message.
     *
     * @param detailMessage
     *            the detail message for this exception.
     */
    public TableOperateTypeNotFoundException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Constructs a new {@code TableOperateTypeNotFoundException} with the current stack
     * trace, the specified detail message and the specified cause.
     *
     * @param detailMessage
     *            the detail message for this exception.
     * @param throwable
     *            the cause of this exception.
     */
    public TableOperateTypeNotFoundException(String detailMessage, Throwable throwable) {
        // Keeps the cause, so its stack trace is reported together with this one.
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code TableOperateTypeNotFoundException} with the current stack
     * trace and the specified cause.
     *
     * @param throwable
     *            the cause of this exception.
     */
    public TableOperateTypeNotFoundException(Throwable throwable) {
        super(throwable);
    }
}
