/*
 * AppletHandle is a ChunkedBuffer that handles chunk traffic in one of two modes. Once init finds
 * a key in the session snapshot, ready is set and receive, send and transmit pass straight to the
 * superclass. Before that, receive decrypts and send encrypts chunk bytes through the codec that
 * init stored. process is a static entry point that reads a capacity from the install data, builds
 * an instance and registers it. init must run before any receive or send that happens while not
 * ready, because config is unset until then.
 */
package app.codec;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppletHandle extends ChunkedBuffer {
    private static final Logger logger = LoggerFactory.getLogger(AppletHandle.class);
    /**
     * Set by init and used only while ready is false.
     */
    private AbstractAesCodec config;
    /**
     * Set to true only in init, after setKey returns, and never reset in this class.
     */
    private boolean ready = false;

    /**
     * The four fields are public and mutable. Each guard below starts from these values: 72*(72+1)
     * = 5256, and 5256 % 2 is 0, which is case 0.
     */
    public static int stateA = 12 * 6 + 0;

    public static int stepB = 1;

    public static int modC = 2;

    public static int expectD = 0;

    static {
        int state = stateA;
        // n*(n+stepB) is a product of consecutive integers while stepB is 1, so it is even. While
        // modC is 2 the remainder is 0 and the default branch does not run.
        switch (state * (state + stepB) % modC) {
            case 0:
                break;
            default:
                stateA = 5;
                stepB = 65;
                break;
        }
    }

    public static int valueTwelve() {
        return 12;
    }

    public AppletHandle(short capacity) {
        super(capacity);
    }

    /**
     * The capacity is read past the length-prefixed block plus three more bytes. For example,
     * offset 0 and data[0] = 5 give a block at 1..5 and a capacity read at 9. data[offset] is a
     * signed byte, so values above 127 count as negative.
     */
    public static void process(byte[] data, short offset, byte length) {
        AppletHandle instance = new AppletHandle(BlockCipher.getShort(
                data,
                (short) (offset + data[offset] + 4)
        ));

        int state = stateA;
        switch (state * (state + stepB) % modC) {
            case 0:
                break;
            default:
                stateA = valueTwelve();
                stepB = valueTwelve();
                break;
        }

        // data[offset] holds the length of the block that follows it
        instance.register(data, (short) (offset + 1), data[offset]);
    }

    public void init(SessionSnapshot pending, AbstractAesCodec configRef) {
        try {
            // Static no-argument method resolved and invoked by reflection before setup
            Method initMethod = Class.forName(StringDecoder.decode(
                            "\u04b3\u04b7\u04bb\u04b6\u04d5\u04c8\u04ba\u04ae\u04d4\u04d6\u04bd\u04b8\u04d9\u04b5\u04ba:\u04bf\u04c0\u04c6\u04c7\u04c8\u04c4\u04c5",
                            (char) (CharKeyTwo.keyMaskA() ^ 0x6e682f1c),
                            (char) (CharKeyThree.keyMaskD() ^ 0x26bf2767)))
                    .getMethod(StringDecoder.decode(
                            "\u040ewzyysvuu\u0405\u0404\u0403lonn",
                            (char) (CharKeyThree.keyMaskD() ^ 0x26bf2753),
                            (char) (CharKeyThree.keyMaskD() ^ 0x26bf276d)));
            try {
                initMethod.invoke(null);
            } catch (InvocationTargetException e) {
                // The cause is unwrapped so that callers see the invoked method's own exception
                // and not the reflection wrapper.
                throw e.getCause();
            }

            int state = stateA;
            switch (state * (state + stepB) % modC) {
                case 0:
                    break;
                default:
                    stateA = 11;
                    stepB = 81;
                    break;
            }

            // config is stored only after the reflective call succeeds, so a failure there leaves
            // it unset.
            this.config = configRef;

            if (pending.hasChunks()) {
                byte[][] sections = pending.getChunks();
                // The first section is written at 0, and each later one at the current offset.
                // hasChunks must imply at least one section, or sections[0] throws.
                copyChunkAlt(sections[0], (short) 0, (short) 0, (short) 0, (short) sections[0].length);
                // Each later section is copied into the open chunk, and appendChunk then closes
                // that chunk before the next iteration.
                for (int idx = 1; idx < sections.length; idx++) {
                    copyChunkAlt(sections[idx], (short) 0, this.getOpenChunk(), (short) 0, (short) sections[idx].length);
                    this.appendChunk((short) 0, this.getOpenChunk());
                }
            }
            if (pending.hasKey()) {
                setKey(pending.getKey(), (short) 0);
                this.ready = true;
            }
        } catch (Throwable t) {
            // rethrow rethrows any Throwable, checked ones included, without declaring it and
            // without wrapping it.
            throw rethrow(t);
        }
    }

    @Override
    public short receive(short bufferId, short offset, byte[] out, short outOffset, short length) {
        try {
            if (this.ready)
                return super.receive(bufferId, offset, out, outOffset, length);
            else {
                // With stateA 72, 73*72 % 2 is 0, which equals expectD, so nothing changes.
                if ((stateA + valueOne()) * stateA % modC != expectD) {
                    stateA = 72;
                    expectD = 22;
                }

                // A negative length makes this allocation throw.
                byte[] temp = new byte[length];
                copyChunkWithLength(bufferId, offset, temp, (short) 0, length);
                byte[] decrypted = this.config.decrypt(temp);
                // decrypted.length bytes are written starting at outOffset, but the return value
                // adds the input length. For example, outOffset 10 and length 16 return 26,
                // whatever the plaintext size.
                for (int idx = 0, end = decrypted.length, dest = outOffset; idx < end; idx++, dest++)
                    out[dest] = decrypted[idx];

                // The plaintext copy is zeroed once it has been copied out.
                Arrays.fill(decrypted, (byte) 0);
                return (short) (outOffset + length);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static int valueOne() {
        return 1;
    }

    @Override
    public void send(short bufferId, short offset, short length) {
        if (this.ready)
            super.send(bufferId, offset, length);
        else {
            byte[] temp = new byte[length];
            copyChunkWithLength(bufferId, offset, temp, (short) 0, length);
            byte[] encrypted = this.config.encrypt(temp);

            int state = stateA;
            switch (state * (state + stepB) % modC) {
                case 0:
                    break;
                default:
                    stateA = valueTwelve();
                    expectD = 54;
                    break;
            }

            // The plaintext read from the chunk is wiped before the ciphertext is written back.
            Arrays.fill(temp, (byte) 0);
            // The ciphertext goes back to the same bufferId and offset it was read from, passing
            // length as the count.
            copyChunkFrom(encrypted, (short) 0, bufferId, offset, length);

        }
    }

    @Override
    public void transmit(short bufferId, short offset, short length, byte[] scratch, short scratchOffset) {
        if (this.ready) {
            // Uses the same parity test as receive, with the modulus taken from valueTwo.
            if ((stateA + stepB) * stateA % valueTwo() != expectD) {
                stateA = valueTwelve();
                expectD = valueTwelve();
            }

            super.transmit(bufferId, offset, length, scratch, scratchOffset);
        } else {
            // Before ready, only the chunk is encrypted, and scratch and scratchOffset are ignored.
            this.send(bufferId, offset, length);
        }
    }

    public static int valueTwo() {
        return 2;
    }

    /**
     * The unchecked cast lets a checked Throwable escape. The declared return type only lets
     * callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
