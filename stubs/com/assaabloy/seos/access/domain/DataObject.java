// Stand-in for the credential access library (com.assaabloy.seos.access), which no registry serves:
// a data object stored on the credential under its own tag.
package com.assaabloy.seos.access.domain;

public class DataObject extends SeosObject {
    public DataObject(SeosTag tag, byte[] value) {
        super(tag, value);
    }
}
