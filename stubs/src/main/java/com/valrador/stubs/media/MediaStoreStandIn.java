// A stand-in for Android's MediaStore provider (authority "media"), which Robolectric does not have.
// It keeps the images, video and thumbnail tables the app reads in SQLite, fills them by scanning the
// pictures and videos under external storage (at registration, whenever the media tables are read,
// and on an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast, like the device's media scanner), takes the
// app's inserts, updates and deletes, makes image thumbnails on request, and notifies observers of
// every change. Start and tests call MediaStoreStandIn.register(context) once.
package com.valrador.stubs.media;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Routes every matched uri to one of four tables in an in-memory SQLite database. External-volume
 * and internal-volume uris land in the same tables here, unlike a device, where the two volumes
 * are kept apart. scan() and scanFile() fill the image and video rows from files on disk.
 * openFile() and openTypedAssetFile() serve those files, or a thumbnail made on request.
 */
public class MediaStoreStandIn extends ContentProvider {
    public static final String AUTHORITY = "media";

    private static final String IMAGES = "images";
    private static final String VIDEO = "video";
    private static final String THUMBNAILS = "thumbnails";
    private static final String VIDEO_THUMBNAILS = "videothumbnails";

    private static final String[] IMAGE_SUFFIXES = {"jpg", "jpeg", "jps", "png", "gif", "bmp", "mpo"};
    private static final String[] VIDEO_SUFFIXES = {"mp4", "3gp"};

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int M_IMAGES = 1, M_IMAGE_ID = 2, M_VIDEO = 3, M_VIDEO_ID = 4,
            M_THUMBS = 5, M_THUMB_ID = 6, M_VTHUMBS = 7, M_VTHUMB_ID = 8;

    static {
        for (String volume : new String[] {"external", "internal"}) {
            MATCHER.addURI(AUTHORITY, volume + "/images/media", M_IMAGES);
            MATCHER.addURI(AUTHORITY, volume + "/images/media/#", M_IMAGE_ID);
            MATCHER.addURI(AUTHORITY, volume + "/video/media", M_VIDEO);
            MATCHER.addURI(AUTHORITY, volume + "/video/media/#", M_VIDEO_ID);
            MATCHER.addURI(AUTHORITY, volume + "/images/thumbnails", M_THUMBS);
            MATCHER.addURI(AUTHORITY, volume + "/images/thumbnails/#", M_THUMB_ID);
            MATCHER.addURI(AUTHORITY, volume + "/video/thumbnails", M_VTHUMBS);
            MATCHER.addURI(AUTHORITY, volume + "/video/thumbnails/#", M_VTHUMB_ID);
        }
    }

    private SQLiteOpenHelper mHelper;

    /**
     * Makes the stand-in the provider of "media" for the running Robolectric environment, scans
     * external storage and listens for scan-file broadcasts. Robolectric is a test dependency, so
     * its registry is reached by reflection.
     */
    public static MediaStoreStandIn register(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        MediaStoreStandIn provider = new MediaStoreStandIn();
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        provider.attachInfo(app, info);
        try {
            Class.forName("org.robolectric.shadows.ShadowContentResolver")
                    .getMethod("registerProviderInternal", String.class, ContentProvider.class)
                    .invoke(null, AUTHORITY, provider);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("MediaStoreStandIn runs under Robolectric only", e);
        }
        final MediaStoreStandIn self = provider;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getData() != null && intent.getData().getPath() != null) {
                    self.scanFile(new File(intent.getData().getPath()));
                }
            }
        }, filter);
        provider.scan();
        return provider;
    }

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                String media = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                        + " title TEXT, _size INTEGER, mime_type TEXT, date_added INTEGER,"
                        + " date_modified INTEGER, datetaken INTEGER, bucket_id TEXT,"
                        + " bucket_display_name TEXT, width INTEGER, height INTEGER";
                db.execSQL("CREATE TABLE " + IMAGES + " (" + media + ", orientation INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE " + VIDEO + " (" + media + ", duration INTEGER)");
                db.execSQL("CREATE TABLE " + THUMBNAILS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " _data TEXT, image_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
                db.execSQL("CREATE TABLE " + VIDEO_THUMBNAILS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " _data TEXT, video_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(int match) {
        switch (match) {
            case M_IMAGES: case M_IMAGE_ID: return IMAGES;
            case M_VIDEO: case M_VIDEO_ID: return VIDEO;
            case M_THUMBS: case M_THUMB_ID: return THUMBNAILS;
            case M_VTHUMBS: case M_VTHUMB_ID: return VIDEO_THUMBNAILS;
            default: return null;
        }
    }

    private static boolean hasId(int match) {
        return match == M_IMAGE_ID || match == M_VIDEO_ID || match == M_THUMB_ID || match == M_VTHUMB_ID;
    }

    private static Uri contentUri(String table) {
        switch (table) {
            case IMAGES: return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            case VIDEO: return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            case THUMBNAILS: return MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
            default: return MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
        }
    }

    /** Adds "_id=?" for an item uri to the caller's selection; the caller's text is kept as given. */
    private static String withId(Uri uri, int match, String selection) {
        if (!hasId(match)) {
            return selection;
        }
        return selection == null ? "_id=" + ContentUris.parseId(uri)
                : "_id=" + ContentUris.parseId(uri) + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        String table = table(match);
        if (table == null) {
            return null;
        }
        if (IMAGES.equals(table) || VIDEO.equals(table)) {
            scan();
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);
        Cursor c = qb.query(mHelper.getReadableDatabase(), projection, withId(uri, match, selection),
                selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // In this stub any image item gives image/jpeg and any video item gives video/mp4,
        // whatever the row's mime_type says. The platform provider instead reports the type of the
        // item itself.
        int match = MATCHER.match(uri);
        if (match == M_IMAGE_ID) {
            return "image/jpeg";
        } else if (match == M_VIDEO_ID) {
            return "video/mp4";
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(MATCHER.match(uri));
        if (table == null) {
            return null;
        }
        ContentValues v = new ContentValues(values);
        String data = v.getAsString(MediaStore.MediaColumns.DATA);
        if (data != null && (IMAGES.equals(table) || VIDEO.equals(table))) {
            File parent = new File(data).getParentFile();
            if (!v.containsKey("bucket_id") && parent != null) {
                v.put("bucket_id", bucketId(parent));
            }
            if (!v.containsKey("bucket_display_name") && parent != null) {
                v.put("bucket_display_name", parent.getName());
            }
            if (!v.containsKey("_display_name")) {
                v.put("_display_name", new File(data).getName());
            }
        }
        long id = mHelper.getWritableDatabase().insert(table, null, v);
        if (id < 0) {
            return null;
        }
        // The returned uri always names the external volume, even when the row was inserted
        // through an internal-volume uri. On a device the item uri keeps the volume it was
        // inserted into.
        Uri item = ContentUris.withAppendedId(contentUri(table), id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = table(match);
        if (table == null) {
            return 0;
        }
        int n = mHelper.getWritableDatabase().update(table, values, withId(uri, match, selection), selectionArgs);
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    /**
     * As on a device, deleting a picture or video row also removes its file and its thumbnails.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = table(match);
        if (table == null) {
            return 0;
        }
        String where = withId(uri, match, selection);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        List<String> files = new ArrayList<String>();
        List<Long> ids = new ArrayList<Long>();
        Cursor c = db.query(table, new String[] {"_id", "_data"}, where, selectionArgs, null, null, null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
                files.add(c.getString(1));
            }
        } finally {
            c.close();
        }
        int n = db.delete(table, where, selectionArgs);
        if (IMAGES.equals(table) || VIDEO.equals(table)) {
            String thumbs = IMAGES.equals(table) ? THUMBNAILS : VIDEO_THUMBNAILS;
            String key = IMAGES.equals(table) ? "image_id" : "video_id";
            for (long id : ids) {
                Cursor t = db.query(thumbs, new String[] {"_data"}, key + "=?",
                        new String[] {String.valueOf(id)}, null, null, null);
                try {
                    while (t.moveToNext()) {
                        files.add(t.getString(0));
                    }
                } finally {
                    t.close();
                }
                db.delete(thumbs, key + "=?", new String[] {String.valueOf(id)});
            }
        }
        for (String path : files) {
            if (path != null) {
                new File(path).delete();
            }
        }
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    /**
     * Thumbnail requests (ContentResolver.loadThumbnail, MediaStore.Images.Thumbnails.getThumbnail)
     * land here: the picture is scaled to the asked size, saved under DCIM/.thumbnails and recorded
     * in the thumbnails table.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts,
            CancellationSignal signal) throws FileNotFoundException {
        if (MATCHER.match(uri) != M_IMAGE_ID) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts, signal);
        }
        long id = ContentUris.parseId(uri);
        String path = dataOf(IMAGES, id);
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        if (opts == null || !opts.containsKey(ContentResolver_EXTRA_SIZE)) {
            return new AssetFileDescriptor(ParcelFileDescriptor.open(new File(path),
                    ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }
        Point size = opts.getParcelable(ContentResolver_EXTRA_SIZE);
        File thumb = makeThumbnail(id, path, size.x, size.y);
        return new AssetFileDescriptor(ParcelFileDescriptor.open(thumb, ParcelFileDescriptor.MODE_READ_ONLY),
                0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    private static final String ContentResolver_EXTRA_SIZE = "android.content.extra.SIZE";

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = MATCHER.match(uri);
        if (!hasId(match)) {
            throw new FileNotFoundException(uri.toString());
        }
        String path = dataOf(table(match), ContentUris.parseId(uri));
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    private String dataOf(String table, long id) {
        Cursor c = mHelper.getReadableDatabase().query(table, new String[] {"_data"}, "_id=?",
                new String[] {String.valueOf(id)}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private synchronized File makeThumbnail(long imageId, String path, int width, int height)
            throws FileNotFoundException {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            throw new FileNotFoundException(path);
        }
        Bitmap thumb = ThumbnailUtils.extractThumbnail(source, width, height);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".thumbnails");
        dir.mkdirs();
        File file = new File(dir, imageId + "_" + width + "x" + height + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete(THUMBNAILS, "_data=?", new String[] {file.getAbsolutePath()});
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("image_id", imageId);
        v.put("kind", width > 96 ? MediaStore.Images.Thumbnails.MINI_KIND : MediaStore.Images.Thumbnails.MICRO_KIND);
        v.put("width", thumb.getWidth());
        v.put("height", thumb.getHeight());
        long id = db.insert(THUMBNAILS, null, v);
        getContext().getContentResolver().notifyChange(
                ContentUris.withAppendedId(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, id), null);
        return file;
    }

    /**
     * Adds every picture and video under external storage that has no row yet. Robolectric keeps
     * the public folders (DCIM, ...) apart from getExternalStorageDirectory(), so both are walked.
     */
    public synchronized void scan() {
        List<File> found = new ArrayList<File>();
        File root = Environment.getExternalStorageDirectory();
        File shared = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile();
        collect(root, found);
        if (shared != null && !shared.equals(root)) {
            collect(shared, found);
        }
        for (File f : found) {
            addIfAbsent(f);
        }
    }

    /** The scan-file broadcast: a file that exists gets its row, a file that is gone loses it. */
    public synchronized void scanFile(File f) {
        String table = tableFor(f);
        if (table == null) {
            return;
        }
        if (f.isFile()) {
            addIfAbsent(f);
        } else {
            delete(contentUri(table), "_data=?", new String[] {f.getAbsolutePath()});
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                collect(f, out);
            } else if (tableFor(f) != null) {
                out.add(f);
            }
        }
    }

    private static String tableFor(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String suffix = name.substring(dot + 1).toLowerCase(Locale.US);
        for (String s : IMAGE_SUFFIXES) {
            if (s.equals(suffix)) {
                return IMAGES;
            }
        }
        for (String s : VIDEO_SUFFIXES) {
            if (s.equals(suffix)) {
                return VIDEO;
            }
        }
        return null;
    }

    /** The platform's bucket id: the hash of the lower-cased folder path. */
    private static String bucketId(File folder) {
        return String.valueOf(folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
    }

    private void addIfAbsent(File f) {
        String table = tableFor(f);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor c = db.query(table, new String[] {"_id"}, "_data=?", new String[] {f.getAbsolutePath()},
                null, null, null);
        try {
            if (c.moveToFirst()) {
                return;
            }
        } finally {
            c.close();
        }
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        File parent = f.getParentFile();
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("_display_name", name);
        v.put("title", dot > 0 ? name.substring(0, dot) : name);
        v.put("_size", f.length());
        // Only a .png suffix gives image/png here. gif, bmp and the other picture suffixes are
        // stored as image/jpeg, and every video, 3gp included, is stored as video/mp4. The
        // device's media scanner records each file's real type.
        v.put("mime_type", IMAGES.equals(table) ? (name.toLowerCase(Locale.US).endsWith(".png") ? "image/png" : "image/jpeg")
                : "video/mp4");
        v.put("date_added", System.currentTimeMillis() / 1000);
        v.put("date_modified", f.lastModified() / 1000);
        v.put("datetaken", f.lastModified());
        v.put("bucket_id", bucketId(parent));
        v.put("bucket_display_name", parent.getName());
        // Only pictures get a width and height here, read from their decoded bounds. Video rows
        // keep width, height and duration null, and orientation stays 0 because EXIF is never
        // read. The device's scanner fills in all of these.
        if (IMAGES.equals(table)) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), o);
            if (o.outWidth > 0) {
                v.put("width", o.outWidth);
                v.put("height", o.outHeight);
            }
        }
        long id = db.insert(table, null, v);
        getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(contentUri(table), id), null);
    }
}
