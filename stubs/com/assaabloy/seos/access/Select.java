// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// what a session selects after the applet: nothing more, the global (admin) ADF, or the ADF of one key.
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.auth.PrivacyKeyset;
import com.assaabloy.seos.access.domain.Oid;

public final class Select {
    private final boolean global;
    private final Oid adf;

    private Select(boolean global, Oid adf) {
        this.global = global;
        this.adf = adf;
    }

    /** Selects the applet only. */
    public static Select selectEmptySeos() {
        return new Select(false, null);
    }

    /** Selects the applet, then its global ADF (the administration view). */
    public static Select selectGlobalAdf() {
        return new Select(true, null);
    }

    /** Selects the applet, then the ADF of the given OID. */
    public static Select extendedSelectAdf(Oid oid) {
        return new Select(false, oid);
    }

    /** The command that follows the applet SELECT, or null when there is none. */
    ApduCommand adfCommand(PrivacyKeyset keyset) {
        if (global) {
            return SeosApduFactory.selectGlobalAdfCommand();
        }
        if (adf == null) {
            return null;
        }
        byte keyIndex = keyset == null ? 0 : keyset.keyIndex();
        return SeosApduFactory.selectAdfCommand(keyIndex, new byte[][] {adf.seosData()});
    }
}
