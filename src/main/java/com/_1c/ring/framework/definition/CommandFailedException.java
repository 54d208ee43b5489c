/*
 * Unchecked exception signalling a command failure, carrying a positive numeric code along with
 * its message.
 */
package com._1c.ring.framework.definition;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

public final class CommandFailedException extends RuntimeException {

    private final int code;

    /**
     * Constructors without an explicit code use 1.
     */
    public CommandFailedException(String message) {
        this(1, message);
    }

    public CommandFailedException(String message, Throwable cause) {
        this(1, message, cause);
    }

    public CommandFailedException(int code, String message) {
        super(message);
        // These checks run after super, so a zero or negative code, or a null or empty message,
        // throws IllegalArgumentException instead of producing this exception.
        Preconditions.checkArgument(code > 0, "code must be positive integer");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(message), "message must not be null or empty");
        this.code = code;
    }

    public CommandFailedException(int code, String message, Throwable cause) {
        super(message, cause);
        Preconditions.checkArgument(code > 0, "code must be positive integer");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(message), "message must not be null or empty");
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
