/*
 * Reads fixed-size binary values from a FileChannel at its current position, giving each value
 * type its own preallocated buffer that is reused on every call. Byte order defaults to
 * big-endian, and the boolean overloads switch a single read to little-endian. Each read advances
 * the channel position, so values come out in the order the methods are called; position(long)
 * moves the position for random access, and position() and size() report on the channel. I/O
 * errors are printed rather than thrown, and position() and size() return 0 when one occurs.
 */
package com.valrador.camera3d.utils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class FileChannelReader {
    /** The Buffer to fetch a strings */
    private ByteBuffer mStrBuffer;
    /** The buffer to fetch a short integer */
    private ByteBuffer mShortBuffer;

    /** The buffer to fetch a integer */
    private ByteBuffer mIntBuffer;

    /** The buffer to fetch a long integer */
    private ByteBuffer mLongBuffer;

    /** the file will read from */
    private FileChannel mFileChannel;

    // 4 bytes for strings
    public FileChannelReader(FileChannel channel) {
        // Each buffer is sized to the exact width of its value: 4 bytes for the string read, 2 for
        // short, 4 for int and 8 for long.
        mStrBuffer = ByteBuffer.allocate(4);
        mShortBuffer = ByteBuffer.allocate(2);
        mIntBuffer = ByteBuffer.allocate(4);
        mLongBuffer = ByteBuffer.allocate(8);
        mFileChannel = channel;
    }

    public short readShort() {
        return readShort(false);
    }

    public short readShort(boolean isLittleEndian) {
        ((Buffer) mShortBuffer).clear();
        // The order is set on every call because one buffer serves both byte orders; for example,
        // bytes 01 02 decode to 258 big-endian and 513 little-endian.
        mShortBuffer.order(isLittleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        try {
            mFileChannel.read(mShortBuffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((Buffer) mShortBuffer).flip();
        // After flip, the bytes just read start at index 0, so getShort decodes them with the
        // order set above.
        return mShortBuffer.getShort();
    }

    public int readInt() {
        return readInt(false);
    }

    public int readInt(boolean isLittleEndian) {
        mIntBuffer.order(isLittleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        ((Buffer) mIntBuffer).clear();
        try {
            mFileChannel.read(mIntBuffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((Buffer) mIntBuffer).flip();
        return mIntBuffer.getInt();
    }

    public long readLong() {
        return readLong(false);
    }
    public long readLong(boolean isLittleEndian) {
        mLongBuffer.order(isLittleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        ((Buffer) mLongBuffer).clear();
        try {
            mFileChannel.read(mLongBuffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((Buffer) mLongBuffer).flip();
        return mLongBuffer.getLong();
    }

    public String readString() {
        try {
            // The result is built from the whole 4-byte backing array using the platform default
            // charset, so the string always comes from exactly 4 bytes.
            mFileChannel.read(mStrBuffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((Buffer) mStrBuffer).flip();

        //just for 4 bytes .
        return new String(mStrBuffer.array());
    }

    /**
     * Returns 0 if the channel cannot report its position.
     */
    public long position() {
        long postin = 0;
        try {
            postin = mFileChannel.position();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return postin;
    }

    public long size() {
        long size = 0;
        try {
            size = mFileChannel.size();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }
    public void position(long postion) {
        try {
            mFileChannel.position(postion);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Allocates a new buffer of imageSize bytes on each call and fills it with one channel read,
     * so the returned array is always imageSize bytes long.
     */
    public byte[] readBytes(int imageSize) {
        ByteBuffer buffer = ByteBuffer.allocate(imageSize);
        try {
            mFileChannel.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.array();
    }
}
