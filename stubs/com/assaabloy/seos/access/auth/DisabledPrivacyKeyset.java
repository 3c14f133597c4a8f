// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// a session without privacy protection, naming the key that the selection uses.
package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.domain.KeyNumber;

public class DisabledPrivacyKeyset extends PrivacyKeyset {
    private final KeyNumber keyNumber;

    public DisabledPrivacyKeyset(KeyNumber keyNumber) {
        this.keyNumber = keyNumber;
    }

    @Override
    public byte keyIndex() {
        return keyNumber.index();
    }
}
