package app.codec;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Block cipher over {@code javax.crypto}. Only AES-128 in CBC mode without padding ({@code alg} 13)
 * is supported, always with a zero IV: {@link #update} carries the chain on, {@link #doFinal} ends
 * it and the next call starts from the zero IV again (javax.crypto resets on doFinal). Input and output may be the same array.
 */
public final class AesCbcCipher {

    public static final byte ALG_AES_BLOCK_128_CBC_NOPAD = 13;
    public static final byte MODE_DECRYPT = 1;
    public static final byte MODE_ENCRYPT = 2;

    private final Cipher cipher;
    private SecretKeySpec key;
    private int mode;

    private AesCbcCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    /** {@code externalAccess} has no meaning outside a card and is ignored. */
    public static AesCbcCipher create(byte alg, boolean externalAccess) {
        if (alg != ALG_AES_BLOCK_128_CBC_NOPAD) {
            throw new IllegalArgumentException("Unsupported algorithm " + alg);
        }
        try {
            return new AesCbcCipher(Cipher.getInstance("AES/CBC/NoPadding"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the AES key and the mode (1 = decrypt, 2 = encrypt) and starts from the zero IV. */
    public void init(Pipeline key, byte mode) {
        byte[] bytes = new byte[16];
        ((KeyPipeline) key).getKey(bytes, (short) 0);
        this.key = new SecretKeySpec(bytes, "AES");
        this.mode = mode == MODE_ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        try {
            cipher.init(this.mode, this.key, new IvParameterSpec(new byte[16]));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Processes {@code len} bytes, a multiple of 16, and keeps the chain for the next call. */
    public short update(byte[] in, short inOff, short len, byte[] out, short outOff) {
        try {
            return (short) cipher.update(in, inOff, len, out, outOff);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Processes the last {@code len} bytes, a multiple of 16, and returns the count written. */
    public short doFinal(byte[] in, short inOff, short len, byte[] out, short outOff) {
        try {
            return (short) cipher.doFinal(in, inOff, len, out, outOff);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
