package app.codec;

/**
 * A cipher for stored values: whole chunk lists, and single byte arrays under a key alias.
 */
public interface CipherApi {

    CipherResult encrypt(byte[][] chunks, String alias);

    byte[][] decrypt(CipherResult encrypted);

    CipherResult doEncrypt(byte[] data, String alias);

    byte[] doDecrypt(CipherResult encrypted);

    /**
     * Replaces the key of the alias' slot by a new one.
     *
     * @return the alias of the new key.
     */
    String rotateKey(String alias);

    /**
     * Deletes every key of this cipher.
     */
    void clearAll();
}
