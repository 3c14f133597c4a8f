package com.assaabloy.mobilekeys.api.ble.internal;

/**
 * Run when an opening that may only go over the network can't.
 */
public interface DoNotOpenNetworkAction {
    void run();
}
