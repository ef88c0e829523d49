/*
 * Keeps records of cloud images in a local SQLite table through one shared instance. getInstance
 * builds the helper and opens a writable database on first use, and close releases both and clears
 * the instance so the next getInstance opens a new connection. insertItem maps an item's fields to
 * columns and stores booleans as 1 or 0. getAllItems reads rows back into items, newest upload
 * first, and the delete methods remove rows by cloud id. The data methods are synchronized on the
 * instance; getInstance and close are not.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrador.camera3d.utils.XLog;

import java.util.ArrayList;
import java.util.List;

public class CloudDBOperator {

	private CloudItemDBHelper mHelper;
	private SQLiteDatabase mCloudDb;
	/**
	 * These column names must match the ones in the helper's create statement, because every query
	 * here names them directly.
	 */
	private String KEY_CLOUD_ID = "imageCloudId";
	private String KEY_IMAGE_PATH = "imagePath";
	private String KEY_THUMB_PATH = "imageThum";
	private String KEY_UPLOAD_TIME = "uploadtime";
	private String KEY_SELECTED = "selected";
	private String KEY_VIDEO = "video";
	private XLog log = new XLog(CloudDBOperator.class);

	private static CloudDBOperator instance;

	private CloudDBOperator(Context context) {
		mHelper = new CloudItemDBHelper(context);
		mCloudDb = mHelper.getWritableDatabase();
	}

	/**
	 * The Context is used only when the instance is built; a different Context passed later is
	 * ignored until close clears the instance.
	 */
	public static CloudDBOperator getInstance(Context context) {
		if (instance == null) {
			instance = new CloudDBOperator(context);
		}
		return instance;
	}

	/**
	 * Callers must not keep the returned reference past this call, because its database is closed
	 * while a later getInstance hands out a new object.
	 */
	public void close() {
		mHelper.close();
		mCloudDb.close();
		instance = null;
	}

	public synchronized void insertItem(CloudImageItem item) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_CLOUD_ID, item.mCloudImageId);
		contentValues.put(KEY_IMAGE_PATH, item.mImagePath);
		contentValues.put(KEY_THUMB_PATH, item.mThumbnailPath);
		contentValues.put(KEY_UPLOAD_TIME, item.mUpLoadTime);
		// SQLite has no boolean type, so flags are stored as 1 or 0; getAllItems turns them back
		// by comparing to 1.
		if (item.mIsSelected) {
			contentValues.put(KEY_SELECTED, 1);
		} else {
			contentValues.put(KEY_SELECTED, 0);
		}
		if (item.mIsVideo) {
			contentValues.put(KEY_VIDEO, 1);
		} else {
			contentValues.put(KEY_VIDEO, 0);
		}
		// The null-column argument matters only for empty values, and here six keys are always
		// put.
		mCloudDb.insert(mHelper.getTableName(), KEY_IMAGE_PATH, contentValues);
	}

	/**
	 * Returns true when at least one row matched; every row with that cloud id is removed, not
	 * just the first.
	 */
	public synchronized boolean deletItem(int cloudId) {
		int line = mCloudDb.delete(mHelper.getTableName(), KEY_CLOUD_ID + "="
				+ cloudId, null);
		return line > 0;
	}

	/**
	 * Builds one placeholder per id and passes the ids as arguments. For example, ids 4, 7 and 9
	 * give "?,?,?" and {"4","7","9"} after the trailing comma is cut. With no ids nothing runs,
	 * which also keeps deleteCharAt off an empty buffer.
	 */
	public synchronized void deteleItems(Integer... cloudIds) {
		if (cloudIds.length > 0) {
			StringBuffer pidsStr = new StringBuffer();
			String[] strPid = new String[cloudIds.length];
			for (int i = 0; i < cloudIds.length; i++) {
				pidsStr.append('?').append(',');
				strPid[i] = String.valueOf(cloudIds[i]);
			}
			pidsStr.deleteCharAt(pidsStr.length() - 1);
			mCloudDb.delete(mHelper.getTableName(), KEY_CLOUD_ID + " in ("
					+ pidsStr + ")", strPid);
		}
	}

	public synchronized List<CloudImageItem> getAllItems() {
		List<CloudImageItem> infos = new ArrayList<CloudImageItem>();
		// Upload time is a varchar column holding strings, so it sorts as text: in descending
		// order "9" comes before "10". Rows with equal times are ordered by ascending cloud id.
		String order = KEY_UPLOAD_TIME + " DESC, " + KEY_CLOUD_ID + " ASC";
		Cursor cur = mCloudDb.query(mHelper.getTableName(), new String[] {
				KEY_CLOUD_ID, KEY_IMAGE_PATH, KEY_THUMB_PATH, KEY_UPLOAD_TIME,
				KEY_SELECTED, KEY_VIDEO }, null, null, null, null, order);
		try {

			// An empty table skips the block and returns an empty list; column indexes are looked
			// up once, before the loop.
			if (cur.moveToFirst()) {
				int cloudIDIndex = cur.getColumnIndexOrThrow(KEY_CLOUD_ID);
				int photoPathIndex = cur.getColumnIndexOrThrow(KEY_IMAGE_PATH);
				int thumbPathIndex = cur.getColumnIndexOrThrow(KEY_THUMB_PATH);
				int upLoadTimeIndex = cur.getColumnIndexOrThrow(KEY_UPLOAD_TIME);
				int selectedIndex = cur.getColumnIndexOrThrow(KEY_SELECTED);
				int videoIndex = cur.getColumnIndexOrThrow(KEY_VIDEO);
				do {
					int cloudid = cur.getInt(cloudIDIndex);
					String path = cur.getString(photoPathIndex);
					String thumb = cur.getString(thumbPathIndex);
					String upLoadTime = cur.getString(upLoadTimeIndex);
					boolean sel = false;
					// Any stored value other than 1 reads as false.
					if (cur.getInt(selectedIndex) == 1) {
						sel = true;
					}
					boolean isVideo = cur.getInt(videoIndex) == 1;
					CloudImageItem imageItem = new CloudImageItem();
					imageItem.mCloudImageId = cloudid;
					imageItem.mThumbnailPath = thumb;
					
					imageItem.mImagePath = path;
					
					imageItem.mUpLoadTime = upLoadTime;
					imageItem.mIsVideo = isVideo;
					imageItem.mIsSelected = sel;
					infos.add(imageItem);
					log.debug("the cloud id is:" + cloudid
							+ " the upload time is:" + upLoadTime);
				} while (cur.moveToNext());
			}
		} finally {
			// The cursor is closed even when a column lookup or read throws.
			cur.close();
		}
		return infos;
	}

	/**
	 * True when at least one row has exactly this string as its image path.
	 */
	public synchronized boolean checkItemExist(String url) {
		boolean result = false;
		Cursor cur = mCloudDb.query(mHelper.getTableName(),
				new String[] { KEY_CLOUD_ID }, KEY_IMAGE_PATH + "=?",
				new String[] { url }, null, null, null);
		if (cur.moveToNext()) {
			result = true;
		}
		cur.close();
		return result;
	}
}
