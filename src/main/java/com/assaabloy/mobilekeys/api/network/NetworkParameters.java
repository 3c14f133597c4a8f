package com.assaabloy.mobilekeys.api.network;

/**
 * The settings of openings over the network, given by the app's network reader controller.
 */
public class NetworkParameters {
}
