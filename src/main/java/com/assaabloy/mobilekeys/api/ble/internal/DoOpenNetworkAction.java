package com.assaabloy.mobilekeys.api.ble.internal;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

/**
 * Opens a reader over the network.
 */
public interface DoOpenNetworkAction {
    void run(Reader reader, OpeningType openingType, boolean fallbackToBle);
}
