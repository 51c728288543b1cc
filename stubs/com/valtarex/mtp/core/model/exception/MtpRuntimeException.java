/*
 * Stand-in for the host platform's MtpRuntimeException, which the host turns into an error answer:
 * the message is the error key (or the text that stands in its place), kept with its HTTP status.
 */
package com.valtarex.mtp.core.model.exception;

import org.springframework.http.HttpStatus;

public class MtpRuntimeException extends RuntimeException {

    private final HttpStatus status;

    public MtpRuntimeException(final Throwable cause, final HttpStatus status, final String key,
            final Object... args) {
        super(key, cause);
        this.status = status;
    }

    public HttpStatus getStatus() {
        return status;
    }
}
