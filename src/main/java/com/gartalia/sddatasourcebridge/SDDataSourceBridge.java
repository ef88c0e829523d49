/*
 * Serves Android media reads from a native library through a numeric bridge id. Every call is
 * forwarded to a native method, and readAt also tracks the stream position so it can skip needless
 * seeks.
 */
package com.gartalia.sddatasourcebridge;

import android.media.DataSource;
import android.util.Log;

import java.io.IOException;

public class SDDataSourceBridge implements DataSource {
	private static final String TAG = SDDataSourceBridge.class.getSimpleName();

	private int mDataSourceBridgeId = -1;
	private long mCurrentOffset = 0;

	static {
		System.loadLibrary("SDDataSourceBrige");
	}

	@Override
	public void close() throws IOException {
		nativeClose(mDataSourceBridgeId);
	}

	@Override
	public int readAt(long offset, byte[] buffer, int size) {
		int readSize = 0;
		// The native side is asked to seek only when the requested offset differs from where the
		// last read ended. Sequential reads therefore skip the seek.
		if (mCurrentOffset != offset) {
			// Seek file position
			long seekPos = nativeSeek(mDataSourceBridgeId, offset, 0);
			if (seekPos < 0) {
				Log.e(TAG, "Seek to file position : " + offset + " error !!!!");
				// A negative seek result is returned as the read size, so the caller sees it as an
				// error.
				readSize = (int) seekPos;
				return readSize;
			}

			mCurrentOffset = seekPos;
		}

		// Read data from file
		readSize = nativeReadAt(mDataSourceBridgeId, offset, buffer, size);

		// Only positive reads advance the tracked offset; zero or negative results leave it
		// unchanged.
		if (readSize > 0)
			mCurrentOffset += readSize;

		return readSize;
	}

	@Override
	public long getSize() {
		return nativeGetSize(mDataSourceBridgeId);
	}

	public void fakeMethod() {
		readAt(0, null, 0);
	}

	private native void nativeClose(int id);

	private native long nativeSeek(int id, long offset, int whence);

	private native int nativeReadAt(int id, long offset, byte[] buffer, int size);

	private native int nativeGetSize(int id);
}
