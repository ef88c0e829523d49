/*
 * Adapts a ByteBuffer to InputStream by reading from the buffer's current position, so every read
 * advances the buffer it was given.
 */
package com.valrador.camera3d.camera.exif;

import java.io.InputStream;
import java.nio.ByteBuffer;

class ByteBufferInputStream extends InputStream {
    private ByteBuffer mBuf;

    public ByteBufferInputStream(ByteBuffer buf) {
        mBuf = buf;
    }

    @Override
    public int read() {
        // Masking with 0xff turns a byte 0xFF into 255, keeping it distinct from the -1
        // end-of-stream value.
        return !mBuf.hasRemaining() ? -1 : mBuf.get() & 0xff;
    }

    @Override
    public int read(byte[] bytes, int off, int len) {
        if (!mBuf.hasRemaining()) {
            return -1;
        }

        // Clamps the request to what is left: asking for 100 bytes with 30 remaining copies and
        // returns 30.
        len = Math.min(len, mBuf.remaining());
        mBuf.get(bytes, off, len);
        return len;
    }
}
