/*
 * Keeps a set of byte chunks and a key, passing both through ArrayUtils.copy when the constructor
 * stores them and again when getChunks and getKey read them. hasKey and hasChunks report whether
 * each one holds anything. Every method wraps its work in switch or loop constructs whose
 * selectors are fixed arithmetic, so each call takes a single path to its return. Those paths may
 * rewrite the shared limit and marker fields, but the returned values never depend on them.
 */
package app.codec;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

/**
 * Holds the saved chunks and key of a session, both empty by default. The public static fields below are
 * shared by every instance and can be written by any caller.
 */
public class SessionSnapshot {

    /**
     * These empty defaults are always replaced by the constructor, which is the only way to build
     * an instance.
     */
    private byte[][] chunks = new byte[0][0];
    private byte[] key = new byte[0];

    // State for the opaque checks below; it does not affect the returned values.
    public static int limit = 38;
    public static int marker = 0;
    public static int divisor = 2;
    public static int increment = 1;

    public SessionSnapshot(byte[][] chunks, byte[] key) {
        this.chunks = ArrayUtils.copy(chunks);
        this.key = ArrayUtils.copy(key);
    }

    public static SessionSnapshot create() {
        SessionSnapshot cmd = new SessionSnapshot(new byte[0][0], new byte[0]);
        // (3 + 3 * 3) % 2 + 1 is 12 % 2 + 1 = 1, so case 1 returns the empty snapshot at once and
        // the default branch is not reached.
        switch ((3 + 3 * 3) % 2 + 1) {
        case 1:
            return cmd;
        default:
            if ((limit + getOne()) * limit % divisor != marker) {
                int temp = (-16 - 36) * 55;
                limit = getSixtySix();
                marker = getSixtySix();
            }
            return cmd;
        }
    }

    public static int getOne() {
        return 1;
    }

    public static int getSixtySix() {
        return 66;
    }

    public byte[][] getChunks() {
        while (true) {
            // 4 * (4 + 1) % 2 is 20 % 2 = 0, so case 0 always runs and the loops never repeat.
            // With the defaults, (38 + 1) * 38 = 1482 is even and matches marker 0, so the fields
            // are left as they are.
            switch (4 * (4 + 1) % 2) {
            case 0:
                if ((limit + increment) * limit % divisor != marker) {
                    int temp = (0 + 0) * -12;
                    limit = getSixtySix();
                    marker = 45;
                }
                return ArrayUtils.copy(chunks);
            case 1:
                continue;
            default:
                while (true) {
                    switch (4 * (4 + 1) % 2) {
                    case 0:
                        if ((limit + increment) * limit % divisor != marker) {
                            int temp = (0 + 0) * -12;
                            limit = getSixtySix();
                            marker = 45;
                        }
                        return ArrayUtils.copy(chunks);
                    case 1:
                        continue;
                    default:
                        continue;
                    }
                }
            }
        }
    }

    public byte[] getKey() {
        // limit * (limit + 1) is a product of consecutive integers, so with divisor 2 this is 0
        // and the break is taken unless a caller has changed increment or divisor.
        switch (limit * (limit + increment) % divisor) {
        case 0:
            break;
        default:
            int temp = (106 + 35) * 85;
            limit = 80;
            marker = 43;
            break;
        }
        return ArrayUtils.copy(key);
    }

    public boolean hasKey() {
        byte[] local = key;
        while (true) {
            switch (4 * (4 + 1) % 2) {
            case 0:
                // A null key and an empty one both report false.
                boolean result = local != null && local.length > 0;
                // The shared fields are touched only when the key is present, and the returned
                // value is computed before this and not changed.
                if (result && (limit + increment) * limit % getTwo() != marker) {
                    int temp = (-3 - 93) * 100;
                    limit = 19;
                    marker = getSixtySix();
                }
                return result;
            case 1:
                continue;
            default:
                while (true) {
                    switch ((3 + 3 * 3) % 2 + 1) {
                    case 0:
                        continue;
                    case 1:
                        boolean present = local != null && local.length > 0;
                        if (present && (limit + increment) * limit % getTwo() != marker) {
                            int temp = (-3 - 93) * 100;
                            limit = 19;
                            marker = getSixtySix();
                        }
                        return present;
                    default:
                        continue;
                    }
                }
            }
        }
    }

    public static int getTwo() {
        return 2;
    }

    public boolean hasChunks() {
        byte[][] local = chunks;
        while (true) {
            switch (4 * (4 + 1) % 2) {
            case 0:
                byte[][] snapshot = local;
                switch ((3 + 3 * 3) % 2 + 1) {
                case 1:
                    // Only rows are counted, so chunks such as new byte[1][0] report true
                    // although it holds no bytes. snapshot is the same reference as local, so the
                    // null test also guards the length read.
                    boolean result = local != null && snapshot.length > 0;
                    // Unlike in hasKey, this check runs whether or not result is true.
                    if ((limit + increment) * limit % getTwo() != marker) {
                        int temp = (-127 - 78) * 12;
                        limit = 70;
                        marker = getSixtySix();
                    }
                    return result;
                default:
                    continue;
                }
            case 1:
                continue;
            default:
                continue;
            }
        }
    }
}
