package com.assaabloy.mobilekeys.api.hce;

/**
 * The NFC (host card emulation) settings the app hands to the library with its reader connection controller.
 */
public class NfcParameters {
}
