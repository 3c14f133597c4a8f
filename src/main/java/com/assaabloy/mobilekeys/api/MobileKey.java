package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;

/**
 * One mobile key on the credential, known by the OID of its ADF.
 */
public class MobileKey {
    private final Identifier identifier;
    private final Metadata metadata;

    public MobileKey(Oid oid, Metadata metadata) {
        this.identifier = new Identifier(oid);
        this.metadata = metadata;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    /** @return the key's metadata, or null when the keys were listed without it */
    public Metadata getMetadata() {
        return metadata;
    }

    @Override
    public String toString() {
        return "MobileKey[" + identifier + "]";
    }

    /** What identifies a mobile key: the OID of its ADF. */
    public static final class Identifier {
        private final Oid oid;

        Identifier(Oid oid) {
            this.oid = oid;
        }

        public Oid oid() {
            return oid;
        }

        @Override
        public String toString() {
            return oid.toString();
        }
    }
}
