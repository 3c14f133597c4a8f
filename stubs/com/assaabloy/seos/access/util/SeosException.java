// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// an unchecked failure while talking to the credential.
package com.assaabloy.seos.access.util;

public class SeosException extends RuntimeException {
    public SeosException(String message) {
        super(message);
    }

    public SeosException(String message, Throwable cause) {
        super(message, cause);
    }
}
