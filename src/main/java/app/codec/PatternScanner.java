package app.codec;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Looks for several byte patterns at once in a stream (Knuth-Morris-Pratt). */
public final class PatternScanner {

    private PatternScanner() {
    }

    /** One failure table a pattern: entry i is the length of the longest proper border of the first i + 1 bytes. */
    public static int[][] buildFailureTables(ByteSequence[] patterns) {
        int[][] tables = new int[patterns.length][];
        for (int p = 0; p < patterns.length; p++) {
            ByteSequence pattern = patterns[p];
            int[] table = new int[pattern.length()];
            int k = 0;
            for (int i = 1; i < pattern.length(); i++) {
                while (k > 0 && pattern.byteAt(i) != pattern.byteAt(k)) {
                    k = table[k - 1];
                }
                if (pattern.byteAt(i) == pattern.byteAt(k)) {
                    k++;
                }
                table[i] = k;
            }
            tables[p] = table;
        }
        return tables;
    }

    /**
     * Reads at most length bytes from the current position and returns the index of the first
     * pattern that ends in them, or -1.
     */
    public static int indexOfFirstMatch(RandomAccessFile in, ByteSequence[] patterns, int[][] failureTables,
            long length) throws IOException {
        int[] matched = new int[patterns.length];
        for (long n = 0; n < length; n++) {
            int read = in.read();
            if (read == -1) {
                break;
            }
            byte b = (byte) read;
            for (int p = 0; p < patterns.length; p++) {
                ByteSequence pattern = patterns[p];
                int k = matched[p];
                while (k > 0 && pattern.byteAt(k) != b) {
                    k = failureTables[p][k - 1];
                }
                if (pattern.byteAt(k) == b) {
                    k++;
                }
                if (k == pattern.length()) {
                    return p;
                }
                matched[p] = k;
            }
        }
        return -1;
    }
}
