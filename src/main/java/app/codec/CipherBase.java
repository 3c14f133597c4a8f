package app.codec;

/**
 * A chunk cipher whose single values are encrypted under a key alias, as {@link EncryptedData}.
 */
public abstract class CipherBase extends BaseCipher {

    public abstract EncryptedData encrypt(byte[] data, String alias);

    public abstract byte[] decrypt(EncryptedData data);

    public boolean isFallbackEnabled() {
        return false;
    }

    /**
     * Ciphers without key slots keep their key: the alias stays.
     */
    @Override
    public String rotateKey(String alias) {
        return alias;
    }

    /**
     * Ciphers without keys of their own have nothing to delete.
     */
    @Override
    public void clearAll() {
    }

    @Override
    public CipherResult doEncrypt(byte[] data, String alias) {
        EncryptedData encrypted = encrypt(data, alias);
        return new CipherResult(encrypted.getCipherText(), encrypted.getIv(), encrypted.getAlias());
    }

    @Override
    public byte[] doDecrypt(CipherResult encrypted) {
        return decrypt((EncryptedData) encrypted);
    }
}
