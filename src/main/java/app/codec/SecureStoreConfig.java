package app.codec;

/**
 * What the device offers for NFC and card emulation.
 */
public interface SecureStoreConfig {
    boolean hasHceFeature();

    boolean hasNfcFeature();

    boolean isNfcEnabled();
}
