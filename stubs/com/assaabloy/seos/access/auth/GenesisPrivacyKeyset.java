// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// the keyset of a credential that has not been personalised yet.
package com.assaabloy.seos.access.auth;

public class GenesisPrivacyKeyset extends PrivacyKeyset {
    @Override
    public byte keyIndex() {
        return 0;
    }
}
