package com.assaabloy.mobilekeys.api.internal.util;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

/** An error of the library's own, with the code that tells what went wrong. */
public class ApiException extends RuntimeException {
    private final InternalErrorCode code;

    public ApiException(InternalErrorCode code) {
        super(code.name());
        this.code = code;
    }

    public ApiException(InternalErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(InternalErrorCode code, Throwable cause) {
        super(code.name(), cause);
        this.code = code;
    }

    public InternalErrorCode getCode() {
        return code;
    }
}
