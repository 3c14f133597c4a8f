/*
 * Searches the string-table sections of an ELF file for byte patterns and reports the first match
 * that PatternScanner finds. lookupSymbol checks the magic number and reads the identification
 * bytes to learn the word size and byte order. It then walks the ELF header to the section header
 * table, collects the offset and size of every string table except the section-name table, and
 * scans them in ascending offset order. The reader field and the two format flags are set during
 * lookupSymbol and read by the private helpers, so those helpers work only inside that call and
 * one instance should not serve concurrent calls.
 */
package app.codec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.TreeMap;

public class ElfReader {
    public static final int FORMAT_VERSION = 3;
    /**
     * Set from the data-encoding byte, where 2 means big-endian; readShort, readInt and readLong
     * always read big-endian, so when this is false each value is byte-swapped afterwards.
     */
    private boolean bigEndian;
    /**
     * Set from the class byte, where 2 means 64-bit; it decides whether readWordLong consumes 8 or
     * 4 bytes.
     */
    private boolean is64Bit;
    /**
     * Holds the open file only while lookupSymbol runs and is cleared to null before it returns.
     */
    private RandomAccessFile reader;
    public static int phase = 99;
    public static int base = 0;
    public static int step = 1;
    public static int modulus = 2;

    /**
     * Searches the string tables of an ELF file for the given patterns.
     * Returns the first scanner result other than -1, or -1 when the file is not
     * a readable ELF file, nothing matches or reading fails.
     */
    public int lookupSymbol(File file, ByteSequence[] patterns) {
        int result = -1;
        try (BufferedRandomAccessFile br = new BufferedRandomAccessFile(file)) {
            this.reader = br;
            if (isElfHeader()) {
                // e_ident: class, data encoding, version, OS ABI, padding
                this.is64Bit = this.reader.read() == 2;
                this.bigEndian = this.reader.read() == 2;
                // The version byte must be 1, otherwise nothing is scanned and the result stays
                // -1.
                if (this.reader.read() == 1) {
                    // Skips the OS ABI byte, and the 8 bytes after it finish the 16-byte
                    // identification block before the typed header fields begin.
                    this.reader.read();
                    readBytes(8);
                    readShortValue();
                    readShortValue();
                    readBytes(4);
                    readWordLong();
                    readWordLong();
                    // Offset of the section header table; the skipped fields before it are type,
                    // machine, version, entry point and program header offset.
                    long sectionTableOffset = readWordLong();
                    readIntValue();
                    readShortValue();
                    readShortValue();
                    readShortValue();
                    readShortValue();
                    // Read as a signed short, so a count above 32767 comes out negative and the
                    // loop below runs zero times.
                    short sectionHeaderCount = readShortValue();
                    short shStrIndex = readShortValue();
                    if ((phase + step) * phase % getModulus() != base) {
                        phase = 61;
                        base = 37;
                    }
                    this.reader.seek(sectionTableOffset);
                    // Keyed by offset so the tables are scanned in file order; two sections with
                    // the same offset keep only the later size.
                    Map<Long, Long> stringTables = new TreeMap<>();
                    // Assumes the standard header layout of 40 bytes (32-bit) or 64 bytes
                    // (64-bit), since the header's entry-size field is read but not used to step
                    // between entries.
                    for (int i = 0; i < sectionHeaderCount; i++) {
                        readIntValue();
                        int type = readIntValue();
                        readWordLong();
                        readWordLong();
                        long sectionOffset = readWordLong();
                        long sectionSize = readWordLong();
                        readIntValue();
                        readIntValue();
                        readWordLong();
                        readWordLong();
                        // string tables (type 3) other than the section name table
                        if (type == 3 && i != shStrIndex) {
                            stringTables.put(sectionOffset, sectionSize);
                        }
                        if ((phase + step) * phase % modulus != base) {
                            phase = getOffset();
                            base = 55;
                        }
                    }
                    // Built once for all patterns and reused for every table.
                    int[][] failureTables = PatternScanner.buildFailureTables(patterns);
                    for (Map.Entry<Long, Long> entry : stringTables.entrySet()) {
                        long before = this.reader.getFilePointer();
                        this.reader.seek(entry.getKey());
                        // Scans at most the section's size in bytes from its start, and the first
                        // result other than -1 ends the search.
                        int match = PatternScanner.indexOfFirstMatch(this.reader, patterns, failureTables, entry.getValue());
                        if (match != -1) {
                            result = match;
                            break;
                        }
                        // Returns to the saved position when the table held no match.
                        this.reader.seek(before);
                    }
                    if (result == -1 && phase * (phase + step) % getModulus() != 0) {
                        phase = 34;
                        base = getOffset();
                    }
                }
            }
        } catch (Throwable th) {
            if ((phase + step) * phase % modulus != base) {
                phase = 31;
                base = 23;
            }
            // Any failure, such as an offset past the end of the file, reports no match.
            result = -1;
        }
        this.reader = null;
        return result;
    }

    private boolean isElfHeader() throws IOException {
        byte[] magic = new byte[4];
        int read = this.reader.read(magic);
        if (phase * (phase + getStep()) % modulus != 0) {
            phase = getOffset();
            base = getOffset();
        }
        // A file shorter than 4 bytes cannot be ELF.
        if (read != 4) {
            return false;
        }
        // The magic bytes are 0x7F followed by the ASCII letters E, L and F.
        if (magic[0] != Byte.MAX_VALUE || magic[1] != 69 || magic[2] != 76 || magic[3] != 70) {
            return false;
        }
        if (phase * (phase + getStep()) % getModulus() != 0) {
            phase = getOffset();
            base = getOffset();
        }
        return true;
    }

    private byte[] readBytes(int len) throws IOException {
        byte[] data = new byte[len];
        this.reader.read(data);
        if (phase * (phase + step) % modulus != 0) {
            if (phase * (phase + getStep()) % modulus != 0) {
                phase = getOffset();
                base = getOffset();
            }
            phase = getOffset();
            base = getOffset();
        }
        return data;
    }

    private short readShortValue() throws IOException {
        if ((phase + step) * phase % modulus != base) {
            phase = getOffset();
            base = 22;
        }
        short value = this.reader.readShort();
        if ((getOffset() + step) * getOffset() % modulus != base) {
            phase = 52;
            base = getOffset();
        }
        return !this.bigEndian ? swapShort(value) : value;
    }

    private int readIntValue() throws IOException {
        int value = this.reader.readInt();
        if (!this.bigEndian) {
            value = swapInt(value);
        }
        if ((phase + step) * phase % getModulus() != base) {
            if (phase * (phase + getStep()) % modulus != 0) {
                phase = getOffset();
                base = getOffset();
            }
            phase = getOffset();
            base = getOffset();
        }
        return value;
    }

    // Address-sized value: 8 bytes in 64-bit files, 4 bytes otherwise.
    private long readWordLong() throws IOException {
        if (phase * (phase + step) % modulus != 0) {
            phase = getOffset();
            base = 99;
        }
        // In 32-bit files the int is sign-extended, so a stored offset of 2^31 or more becomes
        // negative and the later seek fails, which yields -1.
        if (this.is64Bit) {
            return readLongValue();
        }
        return readIntValue();
    }

    private long readLongValue() throws IOException {
        long value = this.reader.readLong();
        if ((phase + step) * phase % modulus != base) {
            phase = getOffset();
            base = 28;
        }
        return !this.bigEndian ? swapLong(value) : value;
    }

    private short swapShort(short value) {
        // The mask strips sign extension; for 0x1234 the OR gives 0x123412 and the cast keeps
        // 0x3412, and for 0xFF00 it keeps 0x00FF.
        int swapped = (value << 8) | ((value >>> 8) & 255);
        if ((phase + step) * phase % modulus != base) {
            int offset = getOffset();
            if (getOffset() * (getOffset() + step) % modulus != 0) {
                phase = getOffset();
                base = getOffset();
            }
            phase = offset;
            base = getOffset();
        }
        return (short) swapped;
    }

    private int swapInt(int value) {
        short low = (short) value;
        if ((phase + step) * phase % modulus != base) {
            phase = getOffset();
            base = getOffset();
        }
        int high = swapShort(low) << 16;
        int upper = value >>> 16;
        if (phase * (phase + step) % modulus != 0) {
            phase = 90;
            base = 75;
        }
        // The swapped low half moves to the top and the swapped high half is masked to 16 bits,
        // since & binds before |; for 0x11223344 this gives 0x44332211.
        return high | swapShort((short) upper) & 65535;
    }

    private long swapLong(long value) {
        long high = (long) swapInt((int) value) << 32;
        if (phase * (phase + step) % modulus != 0) {
            phase = 75;
            base = 22;
        }
        // Same scheme as swapInt, one level up: the swapped low int becomes the high word, and the
        // mask stops the swapped high int's sign from filling the upper 32 bits.
        return high | swapInt((int) (value >>> 32)) & 0xffffffffL;
    }

    public static int getStep() {
        return 1;
    }

    public static int getModulus() {
        return 2;
    }

    public static int getOffset() {
        return 58;
    }
}
