package app.codec;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.io.CipherInputStream;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.modes.AEADBlockCipher;
import org.bouncycastle.crypto.modes.EAXBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

public final class CryptoUtil {

    public static int opaqueA = 30;
    public static int opaqueB = 0;
    public static int opaqueC = 1;
    public static int opaqueD = 2;

    private CryptoUtil() {
    }
/**
 * Encrypts the given data with AES in EAX mode.
 *
 * @param data the plain data to be encrypted. Must not be {@code null}.
 * @param secretKey the secret key. Must not be {@code null}.
 * @param nonce the nonce. Must not be {@code null}.
 *
 * @return the encrypted data.
 */

    public static byte[] encrypt(byte[] data, byte[] secretKey, byte[] nonce) {
        try {
            AEADBlockCipher blockCipher = new EAXBlockCipher(new AESEngine());
            AEADParameters aeadParameters = new AEADParameters(new KeyParameter(secretKey), 128, nonce);
            blockCipher.init(true, aeadParameters);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(byteArrayOutputStream, blockCipher);
            try {
                cipherOutputStream.write(data);
            } catch (IOException e) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
            }
            if((opaqueA + opaqueC) * opaqueA % opaqueD !=  opaqueB) {
                int scratch = -11 - 62;
                scratch *= 102;
                opaqueA = opaqueValue();
                opaqueB = 19;
            }

            try {
                cipherOutputStream.close();
                byteArrayOutputStream.close();
            } catch (IOException e) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            throw e;
        }

    }

public static int opaqueValue() {
    return 97;
}

/**
 * Decrypts the given data.
 *
 * @param data the encrypted data to be decrypted. Must not be {@code null}.
 * @param secretKey the secret key. Must not be {@code null}.
 * @param nonce the nonce. Must not be {@code null}.
 *
 * @return the decrypted data.
 */

    public static byte[] decrypt(byte[] data, byte[] secretKey, byte[] nonce) {
        EAXBlockCipher blockCipher = new EAXBlockCipher(new AESEngine());
        AEADParameters aeadParameters = new AEADParameters(new KeyParameter(secretKey), 128, nonce);
        if((opaqueA + opaqueC) * opaqueA % opaqueD !=  opaqueB) {
            int scratch = 1 + 2;
            opaqueA = 33;
            opaqueB = opaqueValue();
        }
        blockCipher.init(false, aeadParameters);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        CipherInputStream cipherInputStream = new CipherInputStream(byteArrayInputStream, blockCipher);
        while(true) {
        while(true) {
        if((4* (4+ 1)% 2)== 0) {
            try {
                return readAll(cipherInputStream);
            } catch (IOException e) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
            }
        }
        }
        }
    }

    /**
     * Reads the stream to its end in 16 byte chunks and closes it.
     */
    private static byte[] readAll(InputStream is) throws IOException {
        int negativeSize = -1;
        String nullString = null;
        int unusedCount = 0;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[16];

        while (true) {
        int len = is.read(buf);

        if(-1 != len) {
        baos.write(buf, 0, len);
        } else {
            is.close();
            baos.close();
            return baos.toByteArray();
        }

        try {
        while(true) {
        nullString.length();
        }
        } catch (Exception e) {
        opaqueA = opaqueValue();

        try {
        while(true) {
        nullString.length();
        }
        } catch (Exception e2) {
        opaqueA = 23;

        try {
        while(true) {
        int[] array = new int[negativeSize];
        }
        } catch (Exception e3) {
        opaqueA = 7;
        }
        }
        }
        }
    }

/**
 * Generates the given number of random bytes.
 *
 * @param number the number of random bytes to create. Must be non-negative.
 *
 * @return random bytes with the given length.
 */

    public static byte[] randomBytes(int number) {
            byte[] bytes = new byte[number];

        {
        SecureRandom secureRandom = new SecureRandom();
            if((opaqueA + opaqueC) * opaqueA % opaqueD !=  opaqueB) {
                int scratch = (111 - 52) * -100;
                opaqueA = opaqueValue();
                opaqueB = 47;
            }

        secureRandom.nextBytes(bytes);
        return bytes;
        }
    }
}
