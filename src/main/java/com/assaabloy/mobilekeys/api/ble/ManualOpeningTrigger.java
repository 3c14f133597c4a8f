package com.assaabloy.mobilekeys.api.ble;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.codec.OpeningGuard;

public abstract class ManualOpeningTrigger extends OpeningTrigger {
    public ManualOpeningTrigger() {
    }

    public List<Reader> listReaders() {
        BleScanner scanner = this.getBleScanner();
        return scanner != null ? scanner.listReaders() : Collections.<Reader>emptyList();
    }

    @Deprecated
    public Reader getClosestReaderByOpeningType(OpeningType type) {
        Iterator<Reader> readerIterator = this.listReaders().iterator();

        Reader reader;
        do {
            if (!readerIterator.hasNext()) {
                return null;
            }

            reader = readerIterator.next();
        } while(!reader.supportsOpeningType(type) || !reader.isInRange(type));

        return reader;
    }

    public Reader getClosestReaderBySupportedOpeningType(OpeningType type) {
        Iterator<Reader> readerIterator = this.listReaders().iterator();

        Reader reader;
        do {
            if (!readerIterator.hasNext()) {
                return null;
            }

            reader = readerIterator.next();
        } while(!reader.readerSupportsOpeningType(type) || !reader.isInRange(type));

        return reader;
    }

    public Reader getClosestReader() {
        List<Reader> readers = this.listReaders();
        return !readers.isEmpty() ? readers.get(0) : null;
    }

    public void openReader(final Reader reader, final OpeningType type) {
        BleScanner scanner = this.getBleScanner();
        if (scanner != null && this.isStarted()) {
            if (OpeningGuard.shouldOpen(null, this, type, reader, scanner::openNetwork, null)) {
                scanner.open(reader, type);
            }

        } else {
            throw new IllegalStateException("Trying to open reader when not scanning, please verify that scanning has started");
        }
    }

    public ReaderConnectionListener connectionListener() {
        BleScanner scanner = this.getBleScanner();
        if (scanner != null && this.isCreated()) {
            return scanner.getReaderConnectionListener();
        } else {
            throw new IllegalStateException("Trying to open reader when not scanning, please verify that scanning is created");
        }
    }
}
