// Stands in for com.assaabloy.seos.access.internal.util.FluentOutputStream (credential access library): a byte buffer with chained writes.
package com.assaabloy.seos.access.internal.util;

import java.io.ByteArrayOutputStream;

/**
 * Collects bytes; each write returns this stream so that writes can be chained.
 */
public class FluentOutputStream {

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public FluentOutputStream write(byte[] data) {
        buffer.write(data, 0, data.length);
        return this;
    }

    public byte[] toByteArray() {
        return buffer.toByteArray();
    }
}
