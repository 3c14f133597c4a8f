package com.assaabloy.mobilekeys.api.internal;

/** What went wrong inside the library, carried by an {@link com.assaabloy.mobilekeys.api.internal.util.ApiException}. */
public enum InternalErrorCode {
    API_SESSION_CLOSED,
    DATA_STORAGE_ENCRYPTION_FAILED,
    DATA_STORAGE_DECRYPTION_FAILED,
    ENDPOINT_ERROR,
    INTERNAL_ERROR,
    UNKNOWN_ERROR
}
