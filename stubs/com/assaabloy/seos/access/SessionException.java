// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// a session with the credential could not be opened.
package com.assaabloy.seos.access;

public class SessionException extends Exception {
    public SessionException(String message) {
        super(message);
    }

    public SessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
