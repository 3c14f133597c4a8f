/*
 * Supplies an AES codec key as a new 16-byte array on each call; clearKeys returns without doing
 * anything.
 */
package app.codec;

public class ResponseParser extends AbstractAesCodec {
    public static int opaqueA = 3;
    public static int opaqueB = 1;
    public static int opaqueC = 2;

    @Override
    public byte[] getSecretKey() {
        while(true) {
        while(true) {
        if((4* (4+ 1)% 2)== 0) {
            byte[] key = new byte[16];

            int value;
            // 3 * 4 % 2 = 0 takes case 0; the default branch changes the counters but returns the
            // same array.
            switch ((value = opaqueA) * (value + opaqueB) % opaqueC) {
                case 0:
                    return key;
                default:
                    int scratch = (27 + 25) * 37;
                    opaqueA = 32;
                    opaqueB = 46;
                    return key;
            }
        }
    }
    }
    }
    @Override
    public void clearKeys() {
        while(true) {
        while(true) {
        if((4* (4+ 1)% 2)== 0) {
        return;
        }}
    }
}
}
