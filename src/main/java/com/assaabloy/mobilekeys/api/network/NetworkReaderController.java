package com.assaabloy.mobilekeys.api.network;

import android.net.Uri;

/**
 * Opens readers over the network. The app hands it to the library with its reader connection controller.
 */
public interface NetworkReaderController {
    NetworkParameters networkConfiguration();

    /**
     * Open the network reader that the URI names.
     */
    void openNetworkReader(Uri reader);
}
