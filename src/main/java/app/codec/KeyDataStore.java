package app.codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects the events of the stored data layer: cipher errors, migration reports and session timings.
 */
public class KeyDataStore {

    private static final Logger LOG = LoggerFactory.getLogger(KeyDataStore.class);

    private final List<StoreEvent> events = new ArrayList<>();

    public synchronized void report(StoreEvent event) {
        LOG.debug("Store event {}", event);
        events.add(event);
    }

    /**
     * @return the events reported so far, oldest first.
     */
    public synchronized List<StoreEvent> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
