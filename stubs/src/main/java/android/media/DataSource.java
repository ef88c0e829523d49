// A stand-in for android.media.DataSource, a hidden platform interface that android-all 15 does
// not have: a readable, sized source of media bytes (SDDataSourceBridge implements it).
package android.media;

import java.io.Closeable;

public interface DataSource extends Closeable {
	/** Reads up to size bytes at offset into buffer; the count read, or a negative error. */
	int readAt(long offset, byte[] buffer, int size);

	/** The size in bytes, or -1 when unknown. */
	long getSize();
}
