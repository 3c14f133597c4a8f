/*
 * Wraps a CipherInputStream so that available() reports the byte count of the raw input stream
 * handed to the constructor, not the cipher's buffered output. Before answering, available() loads
 * a class and a static no-argument method by names built through StringDecoder and the key
 * helpers. It invokes that method and tests the returned Integer against the public static fields
 * state and modulus, reloading state by another reflective call when the test fails. These fields
 * are shared by every instance, so one call's update changes later checks everywhere. Any
 * throwable from reflection or the stream leaves through rethrow unchanged and undeclared.
 */
package app.codec;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

public class CipherStreamWrapper extends CipherInputStream {

    // state term mixed into both reflective checks in available()
    public static int state = 1;

    // modulus applied to both reflective checks in available()
    public static int modulus = 2;

    // multiplier used by the second reflective check in available()
    public static int multiplier = 48;

    /**
     * The given cipher is used exactly as the caller initialized it; this class never calls init
     * on it.
     */
    public CipherStreamWrapper(InputStream inputStream, Cipher cipher) {
        super(inputStream, cipher);
    }

    @Override
    public int available() throws IOException {
        try {
            // The first selector is (3 + 9) % 2 + 1 = 1, so case 1 breaks out of the switch.
            outer:
            for (;;) {
                // constant branch selectors; both always fall through to the stream logic
                entry:
                switch ((3 + 3 * 3) % 2 + 1) {
                    case 0:
                        continue;
                    case 1:
                        break;
                    default:
                        for (;;) {
                            switch (4 * (4 + 1) % 2) {
                                case 0:
                                    break entry;
                                case 1:
                                    continue outer;
                                default:
                                    continue;
                            }
                        }
                }
                // The selector is 20 % 2 = 0, so case 0 breaks straight to the code below.
                skip:
                switch (4 * (4 + 1) % 2) {
                    case 0:
                        break;
                    case 1:
                        continue;
                    default:
                        for (;;) {
                            switch ((3 + 3 * 3) % 2 + 1) {
                                case 0:
                                    continue outer;
                                case 1:
                                    break skip;
                                default:
                                    continue;
                            }
                        }
                }
                // The NullPointerException from calling length() on this null string is a subclass
                // of Exception, so the catch below always receives it.
                String tempStringE = null;
                for (int tempPlaceholderC = 0; ; ) {
                    try {
                        // always throws, so the catch block below handles every call
                        tempStringE.length();
                    } catch (Exception e) {
                        // `in` is the protected field inherited from FilterInputStream that holds
                        // the stream passed to the constructor, so the count returned later covers
                        // bytes not yet run through the cipher.
                        InputStream tempCipherStreamA = in;
                        retry:
                        for (; ; ) {
                            final int tempSelector = 4 * (4 + 1) % 2;
                            // A failed lookup raises ClassNotFoundException or
                            // NoSuchMethodException, which reach the caller through the outer
                            // catch and rethrow.
                            final Class<?> iDebug = Class.forName(StringDecoder.decode("",
                                    (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2757),
                                    (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fee)));

                            final Method mDebug =
                                    iDebug.getMethod(StringDecoder.decode("",
                                            (char) (CharKeyLookup.keyMaskD() ^ 0x26bf27f5),
                                            (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe0)));

                            Object iends;

                            try {
                                // The null receiver works only if the looked-up method is static
                                // and takes no arguments; the result must be an Integer or the
                                // casts below throw ClassCastException.
                                iends = mDebug.invoke(null);
                            } catch (InvocationTargetException x) {
                                // Unwrapping the InvocationTargetException means the caller sees
                                // the reflected method's own exception rather than the reflection
                                // wrapper.
                                throw x.getCause();
                            }

                            // refresh the state term when the reflected value fails the check
                            if ((((Integer) iends).intValue() *
                                    (((Integer) iends).intValue() + state)) % modulus != 0) {
                                final int tempQuadratic = (7 - 35) * (-9);
                                final Class<?> iState = Class.forName(StringDecoder.decode("",
                                        (char) (CharKeyFour.keyMaskC() ^ 0x13f10f8a),
                                        (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2764)));

                                final Method mState =
                                        iState.getMethod(StringDecoder.decodeKey("",
                                                (char) (CharKeyFour.keyMaskC() ^ 0x13f10fe5),
                                                (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2792),
                                                (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe1)));
                                Object ireal;

                                try {
                                    ireal = mState.invoke(null);
                                } catch (InvocationTargetException x) {
                                    throw x.getCause();
                                }

                                // With the defaults state = 1 and modulus = 2, v * (v + 1) is a
                                // product of consecutive integers and so always even; for example,
                                // v = 3 gives 12 % 2 = 0. The refresh therefore only runs once
                                // state or modulus has been changed, e.g. state = 2 and v = 3 give
                                // 15 % 2 = 1. Int overflow keeps parity, so wrapped products give
                                // the same result.
                                state = ((Integer) ireal).intValue();
                            }

                            // tempSelector is 20 % 2 = 0, so case 0 breaks and control reaches the
                            // final return.
                            switch (tempSelector) {
                                case 0:
                                    break;
                                case 1:
                                    continue;
                                default:
                                    for (;;) {
                                        switch (4 * (4 + 1) % 2) {
                                            case 0:
                                                return tempCipherStreamA.available();
                                            case 1:
                                                continue retry;
                                            default:
                                                continue;
                                        }
                                    }
                            }

                            // hand back the underlying stream's count
                            return tempCipherStreamA.available();
                        }
                    }

                    // With the defaults this is (48 + 1) * 48 % 2 = 2352 % 2 = 0; any change to
                    // state or multiplier made by an earlier call feeds into it.
                    final int tempExpected = (multiplier + state) * multiplier % modulus;
                    final Class<?> iCheck = Class.forName(StringDecoder.decodeKey("",
                            (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2780),
                            (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe8),
                            (char) (CharKeyOne.keyMaskE() ^ 0x4199d28e)));

                    final Method mCheck =
                            iCheck.getMethod(StringDecoder.decodeKey("",
                                    (char) (CharKeyLookup.keyMaskD() ^ 0x26bf27d0),
                                    (char) (CharKeyLookup.keyMaskD() ^ 0x26bf275b),
                                    (char) (CharKeyOne.keyMaskE() ^ 0x4199d28c)));
                    Object icheck;

                    try {
                        icheck = mCheck.invoke(null);
                    } catch (InvocationTargetException x) {
                        throw x.getCause();
                    }

                    // A mismatch replaces both multiplier and state, so the next evaluation of
                    // tempExpected uses the reflected values.
                    if (tempExpected != ((Integer) icheck).intValue()) {
                        // check failed: reload the multiplier and the state term reflectively
                        final int tempNumerics = 1 + 2;


                        final Class<?> iMulti = Class.forName(StringDecoder.decodeKey("",
                                (char) (CharKeyOne.keyMaskE() ^ 0x4199d297),
                                (char) (CharKeyFour.keyMaskC() ^ 0x13f10f1f),
                                (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2764)));


                        final Method mMulti =
                                iMulti.getMethod(StringDecoder.decodeKey("",
                                        (char) (CharKeyFour.keyMaskC() ^ 0x13f10f27),
                                        (char) (CharKeyOne.keyMaskE() ^ 0x4199d244),
                                        (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe0)));
                        Object iquad;

                        try {
                            iquad = mMulti.invoke(null);
                        } catch (InvocationTargetException x) {
                            throw x.getCause();
                        }

                        // The write goes to the shared static field and is not synchronized with
                        // other instances or threads reading it.
                        multiplier = ((Integer) iquad).intValue();


                        final Class<?> iState = Class.forName(StringDecoder.decode("",
                                (char) (CharKeyOne.keyMaskE() ^ 0x4199d238),
                                (char) (CharKeyLookup.keyMaskD() ^ 0x26bf2761)));

                        final Method mState =
                                iState.getMethod(StringDecoder.decode("",
                                        (char) (CharKeyTwo.keyMaskA() ^ 0x6e682f02),
                                        (char) (CharKeyOne.keyMaskE() ^ 0x4199d28a)));
                        Object iboth;

                        try {
                            iboth = mState.invoke(null);
                        } catch (InvocationTargetException x) {
                            throw x.getCause();
                        }

                        // This state value is the same static field the parity check above reads.
                        state = ((Integer) iboth).intValue();
                    }
                }
            }
        } catch (Throwable thrown) {
            // Catching Throwable and passing it to rethrow means an IOException from available(),
            // reflection exceptions and runtime errors all reach the caller as the original
            // object.
            throw rethrow(thrown);
        }
    }

    // constant helper values
    public static int getFillValue() {
        // Returns 85, the bit pattern 01010101.
        return  0x55;
    }

    public static int getBaseValue() {
        return 0;
    }

    // rethrows any throwable without wrapping it or declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
