package app.codec;

/**
 * The encrypted form of a value as a chunk cipher hands it out and takes it back; stored as two strings in
 * the form that an {@link Encoding} selects.
 */
public class CipherResult extends EncryptedData {

    public enum Encoding {
        PRIMARY(Field.DATA),
        SECONDARY(Field.SECONDARY);

        private final Field field;

        Encoding(Field field) {
            this.field = field;
        }
    }

    public CipherResult(byte[] cipherText, byte[] iv, String alias) {
        super(cipherText, iv, alias);
    }

    public CipherResult(String cipherText, Encoding cipherTextEncoding, String iv, Encoding ivEncoding, String alias) {
        super(cipherText, cipherTextEncoding.field, iv, ivEncoding.field, alias);
    }

    /**
     * @return the cipher text in the given encoding.
     */
    public String encodeCipherText(Encoding encoding) {
        return encodeCipherText(encoding.field);
    }

    /**
     * @return the iv in the given encoding.
     */
    public String encodeIv(Encoding encoding) {
        return encodeIv(encoding.field);
    }
}
