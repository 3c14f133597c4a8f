package com.assaabloy.mobilekeys.api.secureelement;

/**
 * Parameters of an uninstall of the credential applet.
 */
public class AsynchronousUninstallParameters {
}
