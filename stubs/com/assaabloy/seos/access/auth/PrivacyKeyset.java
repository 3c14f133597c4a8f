// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// the keyset that protects a session's privacy; this stand-in carries only its key number.
package com.assaabloy.seos.access.auth;

public abstract class PrivacyKeyset {
    /** The index of the key on the credential that the selection uses. */
    public abstract byte keyIndex();
}
