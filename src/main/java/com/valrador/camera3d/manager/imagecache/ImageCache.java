package com.valrador.camera3d.manager.imagecache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ImageMemoryCache with a second level on disk: a loaded picture is also kept as a file in the
 * cache folder (up to secondaryMaxSize files, the least used going first), so it is read from
 * there instead of downloaded again. initData and saveDataToDb keep the list of files under a tag
 * in a database between runs.
 */
public class ImageCache extends ImageMemoryCache {
	private static final String DB_NAME = "image_cache.db";
	private static final String TABLE = "image_cache";

	private final int secondaryMaxSize;
	private final Map<String, CacheObject<String>> files = new LinkedHashMap<String, CacheObject<String>>();
	private final CacheFullRemoveType<String> fileRemoveType = new RemoveTypeUsedCountSmall<String>();
	private final FileNameRule fileNameRule = new FileNameRule() {
		private static final long serialVersionUID = 1L;

		@Override
		public String getFileName(String url) {
			return DigestUtils.md5Hex(url);
		}
	};
	private Context context;
	private String cacheFolder;

	public ImageCache(int primaryMaxSize, int secondaryMaxSize) {
		super(primaryMaxSize);
		this.secondaryMaxSize = secondaryMaxSize;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setCacheFolder(String cacheFolder) {
		this.cacheFolder = cacheFolder;
	}

	private File folder() {
		return cacheFolder != null ? new File(cacheFolder) : new File(context.getCacheDir(), "ImageCache");
	}

	@Override
	protected Bitmap loadBitmap(String url) throws IOException {
		CacheObject<String> kept;
		synchronized (files) {
			kept = files.get(url);
			if (kept != null) kept.used();
		}
		if (kept != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(kept.getData());
			if (bitmap != null) return bitmap;
		}
		byte[] data = download(url);
		File dir = folder();
		dir.mkdirs();
		File file = new File(dir, fileNameRule.getFileName(url));
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		synchronized (files) {
			if (!files.containsKey(url) && files.size() >= secondaryMaxSize) {
				String victim = null;
				CacheObject<String> worst = null;
				for (Map.Entry<String, CacheObject<String>> e : files.entrySet()) {
					if (worst == null || fileRemoveType.compare(e.getValue(), worst) < 0) {
						victim = e.getKey();
						worst = e.getValue();
					}
				}
				files.remove(victim);
				new File(worst.getData()).delete();
			}
			files.put(url, new CacheObject<String>(file.getAbsolutePath()));
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** Takes back the files kept under tag whose file still exists. */
	public void initData(Context context, String tag) {
		SQLiteDatabase db = new Db(context).getReadableDatabase();
		Cursor c = db.query(TABLE, new String[] { "url", "path", "used_count", "enter_time" },
				"tag=?", new String[] { tag }, null, null, null);
		synchronized (files) {
			while (c.moveToNext()) {
				if (new File(c.getString(1)).exists()) {
					files.put(c.getString(0), new CacheObject<String>(c.getString(1), c.getLong(3), c.getInt(2)));
				}
			}
		}
		c.close();
		db.close();
	}

	/** Replaces the list kept under tag with the files now kept. */
	public void saveDataToDb(Context context, String tag) {
		SQLiteDatabase db = new Db(context).getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(TABLE, "tag=?", new String[] { tag });
			synchronized (files) {
				for (Map.Entry<String, CacheObject<String>> e : files.entrySet()) {
					ContentValues v = new ContentValues();
					v.put("tag", tag);
					v.put("url", e.getKey());
					v.put("path", e.getValue().getData());
					v.put("used_count", e.getValue().getUsedCount());
					v.put("enter_time", e.getValue().getEnterTime());
					db.insert(TABLE, null, v);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	private static class Db extends SQLiteOpenHelper {
		Db(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table " + TABLE
					+ " (tag text, url text, path text, used_count integer, enter_time integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
