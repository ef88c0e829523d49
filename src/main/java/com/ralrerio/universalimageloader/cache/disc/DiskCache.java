package com.ralrerio.universalimageloader.cache.disc;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Interface for disk cache
 */
public interface DiskCache {
	/**
	 * Returns root directory of disk cache
	 */
	File getDirectory();

	/**
	 * Returns file of cached image by url
	 *
	 * @param imageUri image cache name
	 * @return {@link File file} of cached image or <b>null</b> if image was not cached.
	 */
	File get(String imageUri);

	/**
	 * Saves image stream in cache.
	 *
	 * @param imageUri Original image URI
	 * @param imageStream
	 * @param listener Listener for image-saving progress
	 * @return <b>true</b> - if image was saved successfully; <b>false</b> - if image was not saved.
	 */
	boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;

	/**
	 * Saves bitmap in cache.
	 *
	 * @param imageUri Original image URI
	 * @param bitmap
	 * @return <b>true</b> - if bitmap was saved successfully; <b>false</b> - if bitmap was not saved.
	 */
	boolean save(String imageUri, Bitmap bitmap) throws IOException;

	/**
	 * Removes image file associated with incoming URI.
	 *
	 * @param imageUri Image URI
	 * @return <b>true</b> - if image file is deleted successfully; <b>false</b> - if image file is not exist.
	 */
	boolean remove(String imageUri);

	/** Closes disk cache, releases resources. */
	void close();

	/** Clears cache directory, deletes all cached files. */
	void clear();
}
