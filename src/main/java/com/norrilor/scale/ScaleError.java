package com.norrilor.scale;

/**
 * An error reported through ScaleErrorCallback. Codes: 1000 the advertisement lacks the required
 * bytes, 1001 the check bytes do not match, 1002 a required callback is null.
 */
public class ScaleError extends Exception {

    private final int code;

    public ScaleError(String message, int code) {
        super(message);
        this.code = code;
    }

    @Override
    public String toString() {
        return "ScaleError[code=" + code + ", message=" + getMessage() + "]";
    }
}
