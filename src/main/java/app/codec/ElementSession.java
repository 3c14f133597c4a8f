/*
 * Derives a 16-byte secret key by feeding three 16-byte inputs through MD5. The inputs are bytes
 * decoded from a hex string returned by a reflected static getter, bytes built from two reflected
 * double fields, and a 16-byte random key kept in a file opened through the Context. That file is
 * created on the first read that finds it missing. getSecretKey runs a reflected static no-arg
 * method first, then pulls the three inputs in a fixed order. clearKeys passes a decoded name to a
 * reflected Context method and discards its Boolean result. Every method also updates the shared
 * static state fields.
 */
package app.codec;

import android.content.ContentResolver;
import android.content.Context;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.MD5Digest;

public class ElementSession extends AbstractAesCodec {

    /**
     * The literals 00, 01 and 02 are octal and equal 0, 1 and 2. These static fields are shared by
     * every instance and rewritten by the conditional blocks in each method, but no value returned
     * by this class is computed from them.
     */
    public static int stateA = 84, stateB = 00, stateC = 01, stateD = 02;

    private static final String sessionTag;

    private final Context context;

    static {
        // On first class load the test gives (84 + 1) * 84 % 2 = 7140 % 2 = 0, which equals stateB
        // (0), so neither assignment block runs.
        int mask = CharKeyCharLookup.keyMaskD();
        if ((stateA + stateC) * stateA % constantTwo() != stateB) {
            stateA = 4;
            stateB = 43;
            if (stateA * (stateA + stateC) % stateD != 0) {
                stateA = 57;
                stateB = constantFive();
            }
        }
        sessionTag = StringDecoder.decodeKey("",
                (char) (mask ^ 0x26bf2763),
                (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf2760),
                (char) (CharMaskProvider.currentMask() ^ 0x6e682fe7));
    }

    public ElementSession(Context context) {
        this.context = context;
    }

    /**
     * Failures are collected in failure rather than thrown at once, so the stream can be closed
     * before the single throw at the end.
     */
    private void writeKeyFile(byte[] data) {
        try {
            FileOutputStream fileOutputStream = null;
            Throwable failure = null;
            String fileName = null;
            try {
                fileName = StringDecoder.decodeKey("",
                        (char) (CharMaskSource.currentMask() ^ 0x13f10f41),
                        (char) (CharMaskProvider.currentMask() ^ 0x6e682f7e),
                        (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf2767));
            } catch (Throwable th) {
                // A failure while decoding the name skips the open and write, and is thrown after
                // the cleanup below.
                failure = th;
            }
            if (failure == null) {
                // The method is looked up reflectively with a String parameter and an int
                // parameter, and is then invoked on the Context, which must return a
                // FileOutputStream.
                Method openMethod = Class.forName(StringDecoder.decode("",
                        (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf27d4),
                        (char) (CharMaskProvider.currentMask() ^ 0x6e682fe5)))
                        .getMethod(StringDecoder.decodeKey("",
                                (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf2731),
                                (char) (CharMaskSource.currentMask() ^ 0x13f10f85),
                                (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf2763)),
                                Class.forName(StringDecoder.decode("",
                                        (char) (CharMaskProvider.currentMask() ^ 0x6e682f0e),
                                        (char) (CharMaskProvider.currentMask() ^ 0x6e682fe2))), int.class);
                // The int argument passed is 0.
                Object[] args = {fileName, 0};
                try {
                    try {
                        fileOutputStream = (FileOutputStream) openMethod.invoke(this.context, args);
                    } catch (InvocationTargetException e) {
                        // Unwrapping the InvocationTargetException lets the catch blocks below see
                        // the real cause, so an IOException from the open is mapped the same way
                        // as one from write.
                        throw e.getCause();
                    }
                    fileOutputStream.write(data);
                } catch (IOException e) {
                    // I/O errors from opening or writing are reported as
                    // DATA_STORAGE_ENCRYPTION_FAILED, while any other throwable keeps its own
                    // type.
                    failure = new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
                } catch (Throwable th) {
                    failure = th;
                }
                if (failure == null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ignored) {
                    }
                    // Success path: the stream is closed here and close errors are ignored, so the
                    // final throw is reached only when failure is set.
                    return;
                }
            }
            if ((stateA + stateC) * stateA % stateD != stateB) {
                stateA = 75;
                stateB = 66;
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
            // The throw goes through rethrow so checked throwables can leave this method without
            // being declared.
            throw failure;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Returns exactly 16 bytes built by repeating the decoded hex value end to end. For example, a
     * 10-character hex string decodes to 5 bytes, so four passes collect 20 bytes and only the
     * first 16 are kept.
     */
    public byte[] buildKeyMaterial() {
        String hexValue = readSettingString();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (stateA * (stateA + stateC) % stateD != 0) {
            stateA = 1;
            stateB = 25;
        }

        // Repeat the decoded value until at least 16 bytes are collected.
        while (byteArrayOutputStream.size() < 16) {
            // The string is decoded again on every pass, so each pass appends the same bytes.
            byte[] decoded = HexUtils.toBytes(hexValue);
            if ((stateA + stateC) * stateA % stateD != stateB) {
                stateA = 25;
                stateB = constantFive();
            }

            byteArrayOutputStream.write(decoded, 0, decoded.length);
        }
        // copyOf truncates any overshoot from the last pass, for example the 4 extra bytes when
        // each pass adds 5.
        return Arrays.copyOf(byteArrayOutputStream.toByteArray(), 16);
    }

    /**
     * Gets a string by invoking a reflected static method with two arguments, the ContentResolver
     * and a decoded key, and pads it to an even length for hex decoding.
     */
    public String readSettingString() {
        try {
            if ((stateA + stateC) * stateA % constantTwo() != stateB) {
                stateA = constantFive();
                stateB = 35;
            }
            ContentResolver contentResolver = this.context.getContentResolver();
            String settingKey = StringDecoder.decode("",
                    (char) (CharMaskSource.currentMask() ^ 0x13f10f52),
                    (char) (CharMaskSource.currentMask() ^ 0x13f10fcf));
            Method getterMethod = Class.forName(StringDecoder.decode("",
                    (char) (CharMaskProvider.currentMask() ^ 0x6e682f08),
                    (char) (CharMaskProvider.currentMask() ^ 0x6e682fe5)))
                    .getMethod(StringDecoder.decodeKey("",
                            (char) (CharMaskSource.currentMask() ^ 0x13f10fe6),
                            (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf27d9),
                            (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf2763)),
                            Class.forName(StringDecoder.decode("",
                                    (char) (CharMaskProvider.currentMask() ^ 0x6e682fa6),
                                    (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf2766))),
                            Class.forName(StringDecoder.decode("",
                                    (char) (CharMaskProvider.currentMask() ^ 0x6e682f7c),
                                    (char) (CharMaskTable.currentMask() ^ 0x4199d28c))));
            Object[] args = {contentResolver, settingKey};
            Object result;
            try {
                // The first invoke argument is null because the target method is static.
                result = getterMethod.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The reflected result is cast to String, so a non-String result throws
            // ClassCastException, which reaches the caller unchecked through rethrow.
            String value = (String) result;
            // For example, a 7-character value gives 7 % 2 = 1, so it takes the prefixed branch,
            // while an 8-character value is returned unchanged.
            int oddLength = value.length() % 2;
            if ((stateA + stateC) * stateA % stateD != constantZero()) {
                stateA = constantFive();
                stateB = 74;
            }

            // Values of odd length get a prefix so they decode as whole bytes.
            if (oddLength != 0) {
                String prefix = StringDecoder.decode("",
                        (char) (CharMaskTable.currentMask() ^ 0x4199d225),
                        (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf2767));
                // Because buildKeyMaterial decodes this string, the prefixed form keeps
                // HexUtils.toBytes working on whole byte pairs.
                return prefix + value;
            }
            return value;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Returns the stored 16-byte key, or creates, stores and returns a new random one when the
     * file does not exist. Other I/O errors become an ApiException with
     * DATA_STORAGE_ENCRYPTION_FAILED.
     */
    public byte[] readKeyFile() {
        FileInputStream fileInputStream = null;
        try {
            try {
                String fileName = StringDecoder.decode("",
                        (char) (CharMaskProvider.currentMask() ^ 0x6e682fff),
                        (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf2767));
                // The open method is looked up with one class-typed parameter and invoked on the
                // Context, which must return a FileInputStream.
                Method openMethod = Class.forName(StringDecoder.decode("",
                        (char) (CharMaskSource.currentMask() ^ 0x13f10f07),
                        (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf2761)))
                        .getMethod(StringDecoder.decodeKey("",
                                (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf276f),
                                (char) (CharMaskSource.currentMask() ^ 0x13f10fd1),
                                (char) (CharMaskTable.currentMask() ^ 0x4199d28f)),
                                Class.forName(StringDecoder.decodeKey("",
                                        (char) (CharMaskSource.currentMask() ^ 0x13f10fb5),
                                        (char) (CharMaskTable.currentMask() ^ 0x4199d24c),
                                        (char) (CharMaskSource.currentMask() ^ 0x13f10fcb))));
                Object[] args = {fileName};
                try {
                    fileInputStream = (FileInputStream) openMethod.invoke(this.context, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                byte[] data = new byte[16];
                // A single read must fill all 16 bytes. Any other count throws an IOException
                // here, which the IOException catch below turns into
                // DATA_STORAGE_ENCRYPTION_FAILED.
                if (fileInputStream.read(data) != data.length) {
                    IOException shortRead = new IOException(StringDecoder.decodeKey("",
                            (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf2723),
                            (char) (CharMaskTable.currentMask() ^ 0x4199d2f7),
                            (char) (CharMaskSource.currentMask() ^ 0x13f10fcc)));
                    if ((stateA + stateC) * stateA % stateD != stateB) {
                        stateA = 64;
                        stateB = constantFive();
                    }
                    throw shortRead;
                }
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
                return data;
            } catch (FileNotFoundException notFound) {
                // No key file yet: create a random key and store it.
                byte[] freshKey = new byte[16];
                new SecureRandom().nextBytes(freshKey);
                // The new key is written before it is returned, so the next call reads the same 16
                // bytes and getSecretKey stays stable across calls.
                writeKeyFile(freshKey);
                // The stream is normally still null here because the open itself failed, so this
                // close block is usually skipped.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                        return freshKey;
                    }
                    if ((constantFive() + stateC) * constantFive() % stateD != stateB) {
                        stateA = constantFive();
                        stateB = constantFive();
                    }
                }
                return freshKey;
            } catch (IOException e) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
            }
        } catch (Throwable th) {
            // The outer handler closes any stream that is still open before rethrowing. This
            // covers failures such as a writeKeyFile error raised inside the not-found branch.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
            throw rethrow(th);
        }
    }

    /**
     * Builds 16 bytes from two static double fields read by reflection: the first value, then a
     * value whose raw bits are the XOR of both fields' bits.
     */
    public byte[] deriveKey() {
        ByteBuffer buffer;
        Class<?> bufferClass;
        try {
            String className = StringDecoder.decode("",
                    (char) (CharMaskTable.currentMask() ^ 0x4199d272),
                    (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf2760));
            Double baseValue = (Double) Class.forName(className)
                    .getDeclaredField(StringDecoder.decodeKey("",
                            (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf27e9),
                            (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf2744),
                            (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf2765))).get(null);
            Double maskValue = (Double) Class.forName(StringDecoder.decode("",
                    (char) (CharMaskProvider.currentMask() ^ 0x6e682f48),
                    (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf2766)))
                    .getDeclaredField(StringDecoder.decode("",
                            (char) (CharMaskProvider.currentMask() ^ 0x6e682f90),
                            (char) (CharMaskTable.currentMask() ^ 0x4199d288))).get(null);
            // XOR on the raw long bit patterns mixes the two doubles bit by bit, and
            // longBitsToDouble turns the result back into a double without any numeric rounding.
            double mixedValue = Double.longBitsToDouble(Double.doubleToRawLongBits(baseValue)
                    ^ Double.doubleToRawLongBits(maskValue));
            buffer = ByteBuffer.allocate(32);
            // Each pass writes two doubles (8 bytes each), so one pass moves the position from 0
            // to 16 and the loop ends. The remaining 16 bytes of the 32-byte buffer stay zero.
            while (buffer.position() < 16) {
                buffer.putDouble(baseValue).putDouble(mixedValue);
            }

            if ((stateA + stateC) * stateA % stateD != stateB) {
                stateA = 52;
                stateB = constantFive();
            }

            bufferClass = Class.forName(StringDecoder.decodeKey("",
                    (char) (CharMaskSource.currentMask() ^ 0x13f10ff6),
                    (char) (CharMaskProvider.currentMask() ^ 0x6e682ff3),
                    (char) (CharMaskSource.currentMask() ^ 0x13f10fc8)));
        } catch (Exception e) {
            // Any reflection failure or a failed Double cast is reported as
            // DATA_STORAGE_ENCRYPTION_FAILED instead of its own type.
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }

        String methodName = StringDecoder.decode("",
                (char) (CharMaskSource.currentMask() ^ 0x13f10ff7),
                (char) (CharMaskProvider.currentMask() ^ 0x6e682fe0));
        try {
            // A one-argument method is looked up on the reflected class, and its argument is a
            // static field value from another reflected class. It is invoked on the buffer after
            // both doubles have been written.
            Method bufferMethod = bufferClass.getMethod(methodName,
                    Class.forName(StringDecoder.decode("",
                            (char) (CharMaskTable.currentMask() ^ 0x4199d20b),
                            (char) (CharMaskProvider.currentMask() ^ 0x6e682fe4))));
            Object[] args = new Object[1];

            if ((stateA + stateC) * stateA % stateD != stateB) {
                stateA = constantFive();
                stateB = 0;
            }

            args[0] = Class.forName(StringDecoder.decodeKey("",
                    (char) (CharMaskSource.currentMask() ^ 0x13f10faa),
                    (char) (CharMaskSource.currentMask() ^ 0x13f10f69),
                    (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf2765)))
                    .getField(StringDecoder.decode("",
                            (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf275a),
                            (char) (CharMaskProvider.currentMask() ^ 0x6e682fe2))).get(null);
            bufferMethod.invoke(buffer, args);
            // array() exposes the buffer's backing array whatever the current position, so copyOf
            // returns the first 16 bytes that the loop wrote.
            return Arrays.copyOf(buffer.array(), 16);
        } catch (Exception e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
    }

    /**
     * Key result is MD5(buildKeyMaterial || deriveKey || readKeyFile), with exactly 16 bytes taken
     * from each part, giving a 16-byte digest.
     */
    @Override
    public byte[] getSecretKey() {
        try {
            Class<?> targetClass = Class.forName(StringDecoder.decodeKey("",
                    (char) (CharMaskTable.currentMask() ^ 0x4199d2b7),
                    (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf2794),
                    (char) (CharMaskTable.currentMask() ^ 0x4199d28d)));
            String methodName = StringDecoder.decodeKey("",
                    (char) (CharMaskSource.currentMask() ^ 0x13f10f10),
                    (char) (CharMaskSource.currentMask() ^ 0x13f10f91),
                    (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf2766));

            Method method = targetClass.getMethod(methodName, new Class[0]);
            Object[] args = new Object[0];
            try {
                // This static no-arg call runs before any input is gathered. Anything it throws
                // aborts key derivation and is rethrown unchecked with its original type.
                method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            MD5Digest md5 = new MD5Digest();

            md5.update(buildKeyMaterial(), 0, 16);
            md5.update(deriveKey(), 0, 16);
            // Reading the key file can create and persist a new random key on the first call, so
            // this method may write storage.
            byte[] storedKey = readKeyFile();

            // previousA and previousSum keep the values from before the first block, so the second
            // test uses the original state even if the first block changed stateA.
            int previousA = stateA;
            int previousSum = previousA + stateC;
            if (stateA * (stateA + constantOne()) % stateD != 0) {
                stateA = constantFive();
                stateB = 50;
            }
            if (previousA * previousSum % stateD != 0) {
                stateA = constantFive();
                stateB = 96;
            }

            md5.update(storedKey, 0, 16);
            byte[] digest = new byte[16];
            // doFinal writes the 16-byte MD5 result into digest and resets the digest object.
            md5.doFinal(digest, 0);
            return digest;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public void clearKeys() {
        try {
            String target = StringDecoder.decode("",
                    (char) (CharMaskProvider.currentMask() ^ 0x6e682ffc),
                    (char) (CharMaskSource.currentMask() ^ 0x13f10fc7));

            // Both values are captured before the first block can change stateA, so the second
            // test uses the earlier state.
            int previousSum = stateA + stateC;
            int previousA = stateA;
            if (stateA * (stateA + stateC) % stateD != 0) {
                stateA = 12;
                stateB = constantFive();
            }
            if (previousSum * previousA % stateD != stateB) {
                stateA = 94;
                stateB = 4;
            }

            Method method = Class.forName(StringDecoder.decode("",
                    (char) (CharMaskTable.currentMask() ^ 0x4199d273),
                    (char) (CharMaskSource.currentMask() ^ 0x13f10fc7)))
                    .getMethod(StringDecoder.decodeKey("",
                            (char) (CharMaskProvider.currentMask() ^ 0x6e682fb6),
                            (char) (CharMaskSource.currentMask() ^ 0x13f10f11),
                            (char) (CharMaskTable.currentMask() ^ 0x4199d28d)),
                            Class.forName(StringDecoder.decodeKey("",
                                    (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf2754),
                                    (char) (CharMaskTable.currentMask() ^ 0x4199d269),
                                    (char) (CharKeyCharLookup.keyMaskD() ^ 0x26bf2761))));
            Object[] args = {target};
            Object result;
            try {
                // The method is invoked on the Context instance, not statically.
                result = method.invoke(this.context, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((Boolean) result).booleanValue();
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The constant methods below return fixed values that are used only in the state-field tests.
     */
    public static int constantOne(){
        return 1;
    }
    public static int constantTwo(){
        return 2;
    }
    public static int constantFive(){
        return 5;
    }

    public static int constantZero(){
        return 0;
    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates with its
        // real type, and the declared RuntimeException return is never produced.
        throw (T) thrown;
    }
}
