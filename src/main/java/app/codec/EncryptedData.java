package app.codec;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * Cipher text with the iv that it was encrypted with and the alias of its key (null where the cipher has none).
 * Stored in preferences as two strings, in the form that a {@link Field} selects.
 */
public class EncryptedData {

    /**
     * The string form of a stored pair: the main pair in Base64, the secondary pair in hex.
     */
    public enum Field {
        DATA,
        SECONDARY
    }

    private final byte[] cipherText;
    private final byte[] iv;
    private final String alias;

    public EncryptedData(byte[] cipherText, byte[] iv, String alias) {
        this.cipherText = cipherText;
        this.iv = iv;
        this.alias = alias;
    }

    public EncryptedData(String cipherText, Field cipherTextField, String iv, Field ivField, String alias) {
        this(fromText(cipherText, cipherTextField), fromText(iv, ivField), alias);
    }

    public byte[] getCipherText() {
        return cipherText;
    }

    public byte[] getIv() {
        return iv;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * @return the cipher text in the form of the field.
     */
    public String encodeCipherText(Field field) {
        return toText(cipherText, field);
    }

    /**
     * @return the iv in the form of the field.
     */
    public String encodeIv(Field field) {
        return toText(iv, field);
    }

    private static String toText(byte[] bytes, Field field) {
        if (bytes == null) {
            return null;
        }
        return field == Field.SECONDARY ? Hex.toHexString(bytes) : Base64.toBase64String(bytes);
    }

    private static byte[] fromText(String text, Field field) {
        if (text == null) {
            return null;
        }
        return field == Field.SECONDARY ? Hex.decode(text) : Base64.decode(text);
    }
}
