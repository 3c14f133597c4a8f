// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// builds the commands that a Session executes.
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Commands {
    private Commands() {
    }

    /** Reads one object of the selected file; the result holds it, or no data when the file lacks it. */
    public static Command getSeosObject(final SeosObjects object) {
        return new Command() {
            @Override
            public ApduCommand toApdu() {
                return SeosApduFactory.getDataCommand(object.tag().toBytes());
            }

            @Override
            protected Object parse(byte[] data) throws IOException {
                SeosObject found = new SeosInputStream(data).readObject();
                if (found == null) {
                    return null;
                }
                if (!found.seosTag().equals(object.tag())) {
                    throw new SeosException("Asked for object " + object.tag() + ", got " + found.seosTag());
                }
                return object.create(found.seosData());
            }
        };
    }

    /**
     * Lists the ADFs of the credential. The result is a Map of Oid to Metadata (null values without metadata),
     * empty when the credential holds none.
     */
    public static Command listAdf(final boolean all, final boolean withMetadata) {
        return new Command() {
            @Override
            public ApduCommand toApdu() {
                return SeosApduFactory.listAdfCommand(all, withMetadata);
            }

            @Override
            protected Object parse(byte[] data) throws IOException {
                Map<Oid, Metadata> adfs = new LinkedHashMap<>();
                SeosInputStream in = new SeosInputStream(data);
                Oid oid = null;
                for (SeosObject object = in.readObject(); object != null; object = in.readObject()) {
                    if (object instanceof Oid) {
                        oid = (Oid) object;
                        adfs.put(oid, null);
                    } else if (Metadata.TAG.equals(object.seosTag()) && oid != null) {
                        adfs.put(oid, new Metadata(object.seosData()));
                    } else {
                        throw new SeosException("Unexpected object " + object.seosTag() + " in the ADF list");
                    }
                }
                return adfs;
            }
        };
    }
}
