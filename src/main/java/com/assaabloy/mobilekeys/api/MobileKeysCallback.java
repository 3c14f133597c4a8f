package com.assaabloy.mobilekeys.api;

/** The caller's callback for the library's asynchronous tasks. */
public interface MobileKeysCallback {
}
