package app.codec;

/**
 * What the device offers for NFC and card emulation.
 */
public interface SecureStoreConfig {
    boolean hasHceFeature();

    boolean hasNfcFeature();

    boolean isNfcEnabled();

    /**
     * @return whether readers can select the credential on this device: card emulation present and NFC on
     */
    default boolean getSelectionConfig() {
        return hasHceFeature() && isNfcEnabled();
    }
}
