/*
 * Encrypts and decrypts byte arrays, and sets up stream decryption, with the JCE Cipher API; the
 * key algorithm and transformation names are built at run time by StringDecoder from characters
 * derived from the CharKey mask methods. Each operation mixes in arithmetic checks on the shared
 * static fields seed, step, modulus and expected. The operands and replacement values for these
 * checks come from static no-argument methods found by reflection under decoded class and method
 * names, and each result is unboxed as an Integer. Because the checks can overwrite the static
 * fields, a later call in any thread starts from whatever values earlier calls left. Every failure
 * in the three cipher methods leaves through sneakyThrow unchanged, so checked exceptions that no
 * throws clause lists can still escape.
 */
package app.codec;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherHelper {
    // State for the consistency checks performed around each cipher operation.
    public static int seed = 91;
    /**
     * Added to seed to form the second factor of the products tested below; 1 at start and set to
     * 3, 21 or a reflected value by decryptStream.
     */
    public static int step = 1;
    /**
     * Divides the products in the parity-style checks; with seed 91 and step 1, 91 * 92 = 8372 and
     * 8372 % 2 = 0.
     */
    public static int modulus = 2;
    /**
     * Remainder that encryptBytes and decryptBytes compare against; starts at 0 and is reassigned
     * to 18, 25, 29 or reflected values.
     */
    public static int expected = 0;

    /**
     * On success, returns a CipherStreamWrapper around the caller's stream and an initialised
     * decrypt cipher. On failure, it runs the field checks and then throws an IOException.
     */
    public static InputStream decryptStream(InputStream is, byte[] key, byte[] iv) throws IOException {
        try {
            Exception failure;
            try {
                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                // The algorithm name comes from the same decode call shape as the other methods,
                // so key and cipher names stay consistent only while the CharKey masks return the
                // same values.
                SecretKeySpec keySpec = new SecretKeySpec(key, StringDecoder.decode("", (char) (CharKeyTwo.keyMaskA() ^ 0x6e682f12), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe2)));
                // A bad transformation name, key or IV makes getInstance or init throw, and that
                // exception is caught just below instead of escaping.
                Cipher cipher = Cipher.getInstance(StringDecoder.decode("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2789), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2766)));
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);

                // The cipher is initialised before it is handed over, so the wrapper receives it
                // ready for DECRYPT_MODE.
                return new CipherStreamWrapper(is, cipher);
            } catch (Exception e) {
                failure = e;
            }
            // Only the message of the original exception is carried; the exception itself is not
            // attached as the cause.
            IOException ioException = new IOException(failure.getMessage());

            int probe;
            try {
                // Looks up a class and a static method by decoded names and invokes it with no
                // arguments; a missing class or method, a non-Integer result or a null result
                // throws, and that exception replaces the pending IOException.
                probe = (Integer) Class.forName(StringDecoder.decodeKey("", (char) (CharKeyStore.keyMaskB() ^ 0x4199d2d7), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2733), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fc9)))
                        .getMethod(StringDecoder.decodeKey("", (char) (CharKeyStore.keyMaskB() ^ 0x4199d26e), (char) (CharKeyFour.keyMaskC() ^ 0x13f10ff4), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe5)))
                        .invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                // Unwraps the exception thrown inside the reflected method so the caller sees it
                // rather than the reflection wrapper.
                throw e.getCause();
            }
            // With an odd step, probe and probe + step differ in parity, so the product is even;
            // for example 5 * 6 = 30 and 30 % 2 = 0.
            if (probe * (probe + step) % modulus != 0) {
                try {
                    seed = (Integer) Class.forName(StringDecoder.decodeKey("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f7e), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf27fe), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe0)))
                            .getMethod(StringDecoder.decodeKey("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf27b7), (char) (CharKeyFour.keyMaskC() ^ 0x13f10f13), (char) (CharKeyStore.keyMaskB() ^ 0x4199d28f)))
                            .invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // From here on the shared step is 3, which every later call reads.
                step = 3;
            }

            int current = seed;
            // Uses the seed value from before any reassignment in the branches below; with seed 91
            // and step 1 this is 8372.
            int product = current * (current + step);
            int divisor;
            try {
                divisor = (Integer) Class.forName(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10fc7), (char) (CharKeyStore.keyMaskB() ^ 0x4199d288)))
                        .getMethod(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f48), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe4)))
                        .invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            int base = seed;
            int offset;
            try {
                offset = (Integer) Class.forName(StringDecoder.decodeKey("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf27a4), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf27cd), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2764)))
                        .getMethod(StringDecoder.decodeKey("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f12), (char) (CharKeyFour.keyMaskC() ^ 0x13f10f7d), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe6)))
                        .invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // A negative product can give a negative remainder under Java's %, and any nonzero
            // remainder, including a negative one, enters the branch.
            if (base * (base + offset) % modulus != 0) {
                try {
                    seed = (Integer) Class.forName(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f49), (char) (CharKeyStore.keyMaskB() ^ 0x4199d287)))
                            .getMethod(StringDecoder.decode("", (char) (CharKeyStore.keyMaskB() ^ 0x4199d21f), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe5)))
                            .invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                try {
                    step = (Integer) Class.forName(StringDecoder.decodeKey("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f21), (char) (CharKeyFour.keyMaskC() ^ 0x13f10f2f), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe6)))
                            .getMethod(StringDecoder.decode("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2711), (char) (CharKeyStore.keyMaskB() ^ 0x4199d289)))
                            .invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            // Tests the product taken before the branches above, so changes to seed made there do
            // not affect this test.
            if (product % divisor != 0) {
                seed = 18;
                step = 21;
            }
            throw ioException;
        } catch (Throwable t) {
            // The IOException, reflection errors and arithmetic errors all pass through here
            // unchanged.
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns the constant 2, the same value modulus starts with.
     */
    public static int defaultModulus() {
        return 2;
    }

    public static int defaultStep() {
        return 1;
    }

    /**
     * Returns the fixed value 49, independent of the shared fields.
     */
    public static int alternateSeed() {
        return 49;
    }

    /**
     * Returns the full ciphertext of data in one doFinal call; the checks run between building the
     * IV and building the key.
     */
    public static byte[] encryptBytes(byte[] data, byte[] key, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

            // With the initial fields, (91 + 1) * 91 = 8372.
            int check = (seed + step) * seed;
            int divisor;
            try {
                divisor = (Integer) Class.forName(StringDecoder.decodeKey("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f7e), (char) (CharKeyStore.keyMaskB() ^ 0x4199d213), (char) (CharKeyStore.keyMaskB() ^ 0x4199d28f)))
                        .getMethod(StringDecoder.decode("", (char) (CharKeyTwo.keyMaskA() ^ 0x6e682f31), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fce)))
                        .invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // If the remainder matches expected, no fields change and encryption goes straight on.
            if (check % divisor != expected) {
                // The inner branch runs only when the modulus test also disagrees with expected;
                // either way, seed is then reassigned and expected becomes 25.
                if ((seed + step) * seed % modulus != expected) {
                    try {
                        seed = (Integer) Class.forName(StringDecoder.decode("", (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fc6), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2760)))
                                .getMethod(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f3b), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe2)))
                                .invoke(null, new Object[0]);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    expected = 18;
                }
                try {
                    seed = (Integer) Class.forName(StringDecoder.decodeKey("", (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe6), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2759), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2762)))
                            .getMethod(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10ff1), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2760)))
                            .invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                expected = 25;
            }
            // Created after the checks, so a failed reflective lookup stops the call before any
            // key object exists.
            SecretKeySpec keySpec = new SecretKeySpec(key, StringDecoder.decode("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf278f), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe7)));

            int keyFour = CharKeyFour.keyMaskC();
            // keyFour is read once, but the second character calls keyMaskC again, so both calls
            // must give consistent values for the name to decode as intended.
            Cipher cipher = Cipher.getInstance(StringDecoder.decode("", (char) (keyFour ^ 0x13f10f68), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fcb)));
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);

            // Padding or block-size errors from doFinal propagate unchanged through sneakyThrow.
            return cipher.doFinal(data);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Mirrors encryptBytes for decryption. The transformation name is assembled from three
     * characters computed at different points, and the cipher is initialised only after every
     * check has run.
     */
    public static byte[] decryptBytes(byte[] data, byte[] key, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key, StringDecoder.decode("", (char) (CharKeyStore.keyMaskB() ^ 0x4199d21c), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf276d)));
            // The first transformation character is fixed here, before any check can run.
            char transformationFirst = (char) (CharKeyFour.keyMaskC() ^ 0x13f10f30);
            int keyTwo = CharKeyTwo.keyMaskA();

            int probe;
            try {
                probe = (Integer) Class.forName(StringDecoder.decode("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2789), (char) (CharKeyStore.keyMaskB() ^ 0x4199d28d)))
                        .getMethod(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f25), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2764)))
                        .invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Uses the current shared step, which decryptStream may already have changed to 3 or
            // another value.
            int product = probe * (probe + step);
            int divisor;
            try {
                divisor = (Integer) Class.forName(StringDecoder.decode("", (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fdb), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fef)))
                        .getMethod(StringDecoder.decodeKey("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf27ca), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682f29), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fcf)))
                        .invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (product % divisor != 0) {
                try {
                    seed = (Integer) Class.forName(StringDecoder.decodeKey("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf270e), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682f9c), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fcc)))
                            .getMethod(StringDecoder.decodeKey("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf27a5), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682ff6), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe1)))
                            .invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                try {
                    expected = (Integer) Class.forName(StringDecoder.decodeKey("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10fbc), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fd7), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe3)))
                            .getMethod(StringDecoder.decodeKey("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2719), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682f69), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2766)))
                            .invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }

            char transformationSecond = (char) (keyTwo ^ 0x6e682f61);
            int transformationThird = CharKeyLookup.keyMaskD() ^ 0x26bf2763;
            int current = seed;
            // A nonzero remainder here sets expected to 29 after reassigning seed.
            if (current * (current + step) % modulus != 0) {
                try {
                    seed = (Integer) Class.forName(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10fd5), (char) (CharKeyStore.keyMaskB() ^ 0x4199d287)))
                            .getMethod(StringDecoder.decodeKey("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf27da), (char) (CharKeyFour.keyMaskC() ^ 0x13f10f38), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe3)))
                            .invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                expected = 29;
            }

            // The three characters go to decodeKey together; an unknown transformation throws
            // NoSuchAlgorithmException, which is rethrown unchanged.
            Cipher cipher = Cipher.getInstance(StringDecoder.decodeKey("", transformationFirst, transformationSecond, (char) transformationThird));

            int base = seed;
            int offset;
            try {
                offset = (Integer) Class.forName(StringDecoder.decode("", (char) (CharKeyTwo.keyMaskA() ^ 0x6e682f41), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fcb)))
                        .getMethod(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f5d), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fc7)))
                        .invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int check = (base + offset) * seed;
            int checkDivisor;
            try {
                checkDivisor = (Integer) Class.forName(StringDecoder.decodeKey("", (char) (CharKeyStore.keyMaskB() ^ 0x4199d271), (char) (CharKeyStore.keyMaskB() ^ 0x4199d209), (char) (CharKeyStore.keyMaskB() ^ 0x4199d288)))
                        .getMethod(StringDecoder.decodeKey("", (char) (CharKeyStore.keyMaskB() ^ 0x4199d290), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fcb), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fc8)))
                        .invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // checkDivisor must be nonzero, or the remainder throws ArithmeticException before
            // decryption starts.
            if (check % checkDivisor != expected) {
                try {
                    seed = (Integer) Class.forName(StringDecoder.decodeKey("", (char) (CharKeyStore.keyMaskB() ^ 0x4199d21b), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf279b), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2766)))
                            .getMethod(StringDecoder.decode("", (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fd2), (char) (CharKeyStore.keyMaskB() ^ 0x4199d28e)))
                            .invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                try {
                    expected = (Integer) Class.forName(StringDecoder.decodeKey("", (char) (CharKeyStore.keyMaskB() ^ 0x4199d2c3), (char) (CharKeyFour.keyMaskC() ^ 0x13f10f94), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2761)))
                            .getMethod(StringDecoder.decode("", (char) (CharKeyFour.keyMaskC() ^ 0x13f10f37), (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2766)))
                            .invoke(null, new Object[0]);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            // Must come after getInstance and before doFinal; a wrong key length or IV size throws
            // here.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);

            // Ciphertext with a bad length or bad padding throws here, and the exception reaches
            // the caller undeclared-checked through sneakyThrow.
            return cipher.doFinal(data);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so at run time nothing is converted; the caller's inference of T
        // as RuntimeException lets checked exceptions pass the compiler.
        throw (T) thrown;
    }
}
