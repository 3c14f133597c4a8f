/*
 * Wraps a random-access file with an in-memory read-ahead block, so that single-byte and small
 * reads are served from memory. A private cursor tracks the logical position separately from the
 * block. Each read checks whether the cursor still lies inside the cached window, and if not,
 * reloads the block from the cursor. Requests longer than the block's current fill skip the block
 * and read the file directly.
 */
package app.codec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedRandomAccessFile extends RandomAccessFile {
    private byte[] buffer;
    private long filePointer;          // 文件實際游標
    private long bufferStart;          // 緩存塊起始位置
    private long bufferPos;            // 緩存塊內當前位置
    /**
     * A value of -1 means no block has been loaded, and the ranged read uses it to trigger the
     * first fill; it is also -1 after a fill at end of file.
     */
    private int bufferLength = -1;     // 緩存塊內長度
    private static final int BUFFER_SIZE = 8192;

    public BufferedRandomAccessFile(File file) throws FileNotFoundException {
        this(file, BUFFER_SIZE);
    }

    public BufferedRandomAccessFile(File file, int bufferSize) throws FileNotFoundException {
        super(file, StringDecoder.decode("", (char) (CharKeyStore.keyMaskB() ^ 0x4199d2a1),
                (char) (CharKeyFour.keyMaskC() ^ 0x13f10fc8)));
        if (bufferSize <= 0) {
            throw new IllegalArgumentException(StringDecoder.decode("", (char) (CharKeyStore.keyMaskB() ^ 0x4199d2a9),
                    (char) (CharKeyFour.keyMaskC() ^ 0x13f10fcc)));
        }
        this.buffer = new byte[bufferSize];
    }

    /**
     * Positions the underlying file at the cursor and reads up to the block's capacity. bufferPos
     * is reset to 0 afterwards, replacing whatever the seek override set.
     */
    private void fillBuffer() throws IOException {
        seek(filePointer);
        bufferLength = super.read(buffer, 0, buffer.length);
        bufferStart = filePointer;
        bufferPos = 0;
        // 不更新 filePointer，filePointer 只由 seek 或讀取操作更新
    }

    public boolean hasBuffer() {
        return buffer != null;
    }

    @Override
    public int read() throws IOException {
        if (!hasBuffer()) {
            throw new IOException(StringDecoder.decodeKey("", (char) (CharKeyTwo.keyMaskA() ^ 0x6e682f33),
                    (char) (CharKeyTwo.keyMaskA() ^ 0x6e682f60), (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe3)));
        }
        // For example, with a block loaded from 100 holding 8192 bytes, cursor 5000 is served from
        // the block, while cursor 8292 is outside it and reloads the block from 8292.
        if (bufferPos < 0 || bufferPos >= bufferLength || filePointer < bufferStart
                || filePointer >= bufferStart + bufferLength) {
            fillBuffer();
        }
        int retval = -1;
        // At end of file the fill leaves bufferLength at -1, so -1 is returned and the cursor does
        // not move.
        if (bufferLength > 0) {
            retval = buffer[(int) bufferPos] & 0xFF;
            filePointer++;
            bufferPos++;
        }
        return retval;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (!hasBuffer()) {
            throw new IOException(StringDecoder.decodeKey("", (char) (CharKeyLookup.keyMaskD() ^ 0x26bf275c),
                    (char) (CharKeyStore.keyMaskB() ^ 0x4199d29b), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fce)));
        }
        int retval = -1;
        if (bufferLength == -1) {
            fillBuffer();
        }
        // This compares against the filled length rather than the capacity, so a 50-byte request
        // after a 30-byte fill near end of file goes straight to the file.
        if (len > bufferLength) {
            // 請求長度超出緩存時直接讀取文件
            seek(filePointer);
            retval = super.read(b, off, len);
            if (retval > 0) {
                filePointer += retval;
            }
        } else {
            // The whole requested range must fit inside the window; otherwise the block is
            // refilled so that a single copy can serve the request.
            if (bufferPos < 0 || bufferPos + len - 1 >= bufferLength
                    || filePointer < bufferStart || filePointer + len - 1 >= bufferStart + bufferLength) {
                fillBuffer();
            }
            if (bufferLength > 0) {
                // 文件末尾的緩存可能不足 len
                int count = (int) Math.min(len, bufferLength - bufferPos);
                System.arraycopy(buffer, (int) bufferPos, b, off, count);
                retval = count;
                filePointer += count;
                bufferPos += count;
            }
        }
        return retval;
    }

    @Override
    public void seek(long pos) throws IOException {
        super.seek(pos);
        filePointer = pos;
        // Keeps bufferPos relative to the current block. The result may be negative or past its
        // end, which the window checks in read then detect.
        bufferPos = pos - bufferStart;
    }

    @Override
    public void close() throws IOException {
        super.close();
        // Clearing the block makes hasBuffer false, so later reads throw instead of using stale
        // data.
        buffer = null;
    }

    @Override
    public long getFilePointer() throws IOException {
        return filePointer;
    }
}
