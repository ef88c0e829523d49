/*
 * Reads the device MediaStore and builds photo and video albums in two ways: by folder (BUCKET_ID)
 * and by calendar day. For the folder view, buildImagesBucketList and buildVideoBucketList fill
 * per-bucket maps, and getSystemAlbumPath merges the video albums into image albums with the same
 * bucket id before sorting them. getItemList lists every item of one bucket and flags the ones
 * already selected. For the day view, getSystemTimeAlbumPath calls buildTimeMergedAbum, which runs
 * buildTimeImageAbum first and then adds videos, issuing one extra query per day. Each build first
 * fills the shared id-to-thumbnail maps so items can copy a thumbnail path, and the public entry
 * points clear those maps again once the items are built; .jps images and videos whose bucket name
 * is "3D" are left out.
 */
package com.valrador.camera3d.manager.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Thumbnails;
import android.provider.MediaStore.Video;

import com.valrador.camera3d.domain.ImageAlbum;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.domain.ImageTimeAlbum;
import com.valrador.camera3d.utils.CamLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class MergedProvider implements AlbumProvider {
    final String TAG = getClass().getSimpleName();
    
    Context mContext;

    /**
     * Maps an image _id, as a decimal string, to the DATA path of its MediaStore thumbnail row.
     * Filled by getImageThumbnailList and read while image items are built.
     */
    HashMap<String, String> thumbnailList = new HashMap<String, String>();
    /**
     * Same as thumbnailList, but keyed by video _id and filled by getVideoThumbnailList.
     */
    HashMap<String, String> videoThumbnailList = new HashMap<String, String>();
    /**
     * Image albums keyed by BUCKET_ID, rebuilt from scratch by each buildImagesBucketList call.
     */
    HashMap<String, ImageAlbum> bucketList = new HashMap<String, ImageAlbum>();
    /**
     * Video albums keyed by BUCKET_ID; getSystemAlbumPath removes the entries it merges into image
     * albums, so the map is only complete right after buildVideoBucketList.
     */
    HashMap<String, ImageAlbum> videoBucketList = new HashMap<String, ImageAlbum>();
    HashMap<String, ImageAlbum> mergedBucketList = new HashMap<String, ImageAlbum>();
    
    /**
     * Day albums keyed by the 'YYYY-MM-DD' string that SQLite's date() returns;
     * getSystemTimeAlbumPath passes this map to buildTimeMergedAbum, which clears and refills it
     * in place.
     */
    HashMap<String, ImageTimeAlbum> mergedTimeBucketList = new HashMap<String, ImageTimeAlbum>();
    HashMap<String, ImageTimeAlbum> imageTimeBucketList = new HashMap<String, ImageTimeAlbum>();

    ContentResolver mContentResolver;

    /**
     * Keeps the context's ContentResolver, which every query in the class goes through.
     */
    public MergedProvider(Context context) {
        if (mContext == null) {
            mContext = context;
            mContentResolver = mContext.getContentResolver();
        }
    }

    /**
     * Empties the thumbnail and bucket maps; the day map is not touched here because
     * buildTimeMergedAbum clears it on every build.
     */
    @Override
    public void clear() {
        thumbnailList.clear();
        videoThumbnailList.clear();
        bucketList.clear();
        videoBucketList.clear();
        mergedBucketList.clear();
    }
    
    /**
     * Returns one album per bucket that holds images and/or videos, newest album first. Passing
     * save=true keeps only the newest item in each album while count still reflects every file.
     */
    @Override
    public List<ImageAlbum> getSystemAlbumPath(boolean save) {

        // Both builds must run before the merge, because the merge reads bucketList and
        // videoBucketList and also consumes entries of the latter.
        buildImagesBucketList(save); 
        buildVideoBucketList(save); 

        List<ImageAlbum> tmpList = new ArrayList<ImageAlbum>();
        // Merge video albums into image albums with the same bucket id
        Iterator<Entry<String, ImageAlbum>> itr = bucketList.entrySet().iterator();
        // Each image album is compared with every remaining video album by key; a match is
        // appended and then removed from videoBucketList.
        while (itr.hasNext()) {
            Entry<String, ImageAlbum> photoEntry = itr.next();
            Iterator<Entry<String, ImageAlbum>> vItr = videoBucketList.entrySet().iterator();
            while (vItr.hasNext()) {
                Entry<String, ImageAlbum> videoEntry = vItr.next();
                if (photoEntry.getKey().equals(videoEntry.getKey())) {
                    // With save=true each side holds a single item, so a merged album shows two
                    // items while count holds the total; for example, 5 images plus 2 videos give
                    // count 7 and an imageList of 2 entries.
                    photoEntry.getValue().imageList.addAll(videoEntry.getValue().imageList);
                    photoEntry.getValue().count += videoEntry.getValue().count;
                    
                    // Newest first: rhs minus lhs is positive when rhs is newer, so rhs sorts
                    // ahead; with times 100 and 200, the item at 200 comes first and index 0
                    // becomes the album's newest item.
                    Collections.sort(photoEntry.getValue().imageList, new Comparator<ImageItem>() {
                        @Override
                        public int compare(ImageItem lhs, ImageItem rhs) {
                            return (int)(rhs.dateTakenInMs - lhs.dateTakenInMs);
                            
                        }
                    });                   
                    
                    // Removing the matched video album keeps the loop below from adding it a
                    // second time as a video-only album.
                    vItr.remove();
                }
            }
            // Image albums are added whether or not a video album matched them.
            tmpList.add(photoEntry.getValue());
        }
        // Albums that contain only videos
        Iterator<Entry<String, ImageAlbum>> pureVideoItr = videoBucketList.entrySet().iterator();
        // Only video albums with no image album of the same bucket id are left at this point.
        while (pureVideoItr.hasNext()) {
            Entry<String, ImageAlbum> entry = pureVideoItr.next();
            tmpList.add(entry.getValue());
        }        
        
        // The items already copied their thumbnail paths, so the lookup maps are no longer needed.
        videoThumbnailList.clear();
        thumbnailList.clear();

        // Albums are ordered by their first item, which the builds and the merge sort leave as the
        // newest one. Every album was created together with its first item, so get(0) has an
        // element to read.
        Collections.sort(tmpList, new Comparator<ImageAlbum>() {
            @Override
            public int compare(ImageAlbum lhs, ImageAlbum rhs) {
                
                return (int)(rhs.imageList.get(0).dateTakenInMs - lhs.imageList.get(0).dateTakenInMs);
            }

        });

        return tmpList;
    }

    /**
     * Lists all images and videos of one bucket, newest first. An item whose path equals a key of
     * selectViewMap is marked selected; the map's values are ignored, and a null or empty map
     * leaves every item unselected.
     */
    @Override
    public ArrayList<ImageItem> getItemList(String albumId, HashMap<String, String> selectViewMap) {
        ArrayList<ImageItem> list = new ArrayList<ImageItem>();        
        // Must run before the image query below, which reads thumbnailList by _id.
        this.getImageThumbnailList();
        
        // Image files
        String[] columns = {
                BaseColumns._ID, 
                ImageColumns.DATA, 
                ImageColumns.BUCKET_DISPLAY_NAME,
                Images.ImageColumns.BUCKET_ID, 
                ImageColumns.DATE_MODIFIED
        };
        // Rows come back in ascending DATE_MODIFIED order; moveToLast and moveToPrevious walk them
        // newest first.
        Cursor cur = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                Images.ImageColumns.BUCKET_ID + "=?", new String[] { String.valueOf(albumId) },
                ImageColumns.DATE_MODIFIED);
        try {
            if (cur.moveToLast()) {
                int photoIDIndex = cur.getColumnIndexOrThrow(BaseColumns._ID);
                int photoPathIndex = cur.getColumnIndexOrThrow(ImageColumns.DATA);
                int bucketDisplayNameIndex = cur
                        .getColumnIndexOrThrow(ImageColumns.BUCKET_DISPLAY_NAME);
                int bucketIdIndex = cur.getColumnIndexOrThrow(Images.ImageColumns.BUCKET_ID);
                int takenTimeIndex = cur.getColumnIndexOrThrow(ImageColumns.DATE_MODIFIED);
                do {
                    String _id = cur.getString(photoIDIndex); 
                    String path = cur.getString(photoPathIndex);             
                                     
                    // Skip .jps files
                    if (path.endsWith(".jps")) {
                        // Inside a do-while, continue jumps to the moveToPrevious test, so the
                        // cursor still advances past the skipped .jps row.
                        continue;
                    }
                    
                    String bucketName = cur.getString(bucketDisplayNameIndex);
                    String bucketId = cur.getString(bucketIdIndex);
                    long taken_time = cur.getLong(takenTimeIndex);                    
                                
                    ImageItem imageItem = new ImageItem();
                    imageItem.mImageId = _id;            
                    imageItem.mImagePath = path;   
                    imageItem.mIsVideo = false;
                    imageItem.dateTakenInMs = taken_time; 
                    // Left null when the image has no thumbnail row.
                    imageItem.mThumbnailPath = thumbnailList.get(_id);
                    
                    // A do-while(false) block, so break works as an early exit: the scan is
                    // skipped when there is nothing to match. The search is linear, one pass over
                    // the map per item.
                    do {
                        if (selectViewMap == null || selectViewMap.size() < 1)
                            break;
                        
                        Set<Entry<String, String>> set = selectViewMap.entrySet();
                        Iterator<Entry<String, String>> it = set.iterator();
                        while (it.hasNext()) {
                            Entry<String, String> map = it.next();
                            if (path.equals(map.getKey())) {
                                imageItem.mIsSelected = true;
                                break;
                            }
                        }
                    } while(false);
                    
                    // Added whether or not it matched.
                    list.add(imageItem);                    
                } while (cur.moveToPrevious());
            }
        } finally {
            cur.close();
        }
        
        // Fills videoThumbnailList just before the video items below read it.
        getVideoThumbnailList();
        // Video files
        String[] vColumns = {
                BaseColumns._ID, 
                Video.VideoColumns.DATA, 
                Video.VideoColumns.BUCKET_DISPLAY_NAME,
                Video.VideoColumns.BUCKET_ID, 
                Video.VideoColumns.DATE_MODIFIED
        };
        // Uses the same bucket filter and newest-first walk as the image query above.
        Cursor vCur = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, vColumns,
                Video.VideoColumns.BUCKET_ID + "=?", new String[] { String.valueOf(albumId) },
                Video.VideoColumns.DATE_MODIFIED);
        try {
            if (vCur.moveToLast()) {
                int photoIDIndex = vCur.getColumnIndexOrThrow(BaseColumns._ID);
                int photoPathIndex = vCur.getColumnIndexOrThrow(Video.VideoColumns.DATA);
                int bucketDisplayNameIndex = vCur
                        .getColumnIndexOrThrow(Video.VideoColumns.BUCKET_DISPLAY_NAME);
                int bucketIdIndex = vCur.getColumnIndexOrThrow(Video.VideoColumns.BUCKET_ID);
                int takenTimeIndex = vCur.getColumnIndexOrThrow(Video.VideoColumns.DATE_MODIFIED);
                do {
                    String _id = vCur.getString(photoIDIndex);
                    String path = vCur.getString(photoPathIndex);
                    String bucketName = vCur.getString(bucketDisplayNameIndex);
                    String bucketId = vCur.getString(bucketIdIndex);
                    long taken_time = vCur.getLong(takenTimeIndex);
                    
                    // Fill ImagePath and ThumbnailPath
                    do {
                        // Videos in a bucket named "3D" are left out; images are not filtered on
                        // bucket name.
                        if ("3D".equals(bucketName))
                            break;
                        
                        ImageItem imageItem = new ImageItem();
                        imageItem.mImageId = _id;            
                        imageItem.mImagePath = path;   
                        imageItem.mIsVideo = true;
                        imageItem.dateTakenInMs = taken_time;   
                        // Looked up by the video's own _id, which is the key
                        // getVideoThumbnailColumnData stores.
                        imageItem.mThumbnailPath = videoThumbnailList.get(_id);
                        
                        do {
                            if (selectViewMap == null || selectViewMap.size() < 1)
                                break;
                            
                            Set<Entry<String, String>> set = selectViewMap.entrySet();
                            Iterator<Entry<String, String>> it = set.iterator();
                            while (it.hasNext()) {
                                Entry<String, String> map = it.next();
                                if (path.equals(map.getKey())) {
                                    imageItem.mIsSelected = true;
                                    break;
                                }
                            }
                        } while(false);
                        
                        list.add(imageItem);
                    } while (false);
                    
                } while (vCur.moveToPrevious());
            }
        } finally {
            vCur.close();
        }    
        
        // Each query was walked newest first, but the images come before all the videos, so this
        // single sort interleaves them by DATE_MODIFIED, newest first.
        Collections.sort(list, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem lhs, ImageItem rhs) {
                return (int)(rhs.dateTakenInMs - lhs.dateTakenInMs);
                
            }
        });
         
        for (int i = 0; i < list.size(); i++) {
            ImageItem image = list.get(i);
            CamLog.d(TAG, "item list:----- " + image.mImageId + ", "
                    + image.mImagePath + ", " + image.mThumbnailPath);
        }
        
        // The items already hold their thumbnail paths, so the lookup maps are emptied.
        videoThumbnailList.clear();
        thumbnailList.clear();
        
        return list;
    }
    
    /**
     * Reloads thumbnailList from every row in the image thumbnail table.
     */
    private void getImageThumbnailList() {
        String[] imageProjection = {
                Thumbnails._ID, 
                Thumbnails.IMAGE_ID, 
                Thumbnails.DATA
        };
        Cursor imgageCursor = mContentResolver.query(Thumbnails.EXTERNAL_CONTENT_URI, 
                imageProjection, null, null, Thumbnails.IMAGE_ID + " ASC");
        try {
            getImageThumbnailColumnData(imgageCursor);
        } finally {
            imgageCursor.close();
        }        
    }
    
    /**
     * Reloads videoThumbnailList from every row in the video thumbnail table.
     */
    private void getVideoThumbnailList() {
        String[] videoProjection = {
                Video.Thumbnails._ID, 
                Video.Thumbnails.VIDEO_ID, 
                Video.Thumbnails.DATA
        };
        Cursor videoCursor = mContentResolver.query(Video.Thumbnails.EXTERNAL_CONTENT_URI, 
                videoProjection, null, null, Video.Thumbnails.VIDEO_ID + " ASC");
        try {
            getVideoThumbnailColumnData(videoCursor);
        } finally {
            videoCursor.close();
        }
    }
    
    /**
     * Clears first, so the map holds only rows from this cursor.
     */
    private void getImageThumbnailColumnData(Cursor cur) {
        thumbnailList.clear();
        
        if (cur.moveToLast()) {
            int _idColumn = cur.getColumnIndex(Thumbnails._ID);
            int image_idColumn = cur.getColumnIndex(Thumbnails.IMAGE_ID);
            int dataColumn = cur.getColumnIndex(Thumbnails.DATA);
            do {
                int id = cur.getInt(_idColumn);
                int image_id = cur.getInt(image_idColumn);
                String image_path = cur.getString(dataColumn);
                // The int id is stored as a decimal string so it matches the _id strings read from
                // the media cursors. If one image has several thumbnail rows, the row read last,
                // nearest the cursor start, overwrites the others.
                thumbnailList.put(image_id + "", image_path);
            } while (cur.moveToPrevious());
        }
    }
    
    /**
     * Same mapping as getImageThumbnailColumnData, keyed by VIDEO_ID.
     */
    private void getVideoThumbnailColumnData(Cursor cur) {
        videoThumbnailList.clear();
        if (cur.moveToLast()) {
            int _idColumn = cur.getColumnIndex(Video.Thumbnails._ID);
            int video_idColumn = cur.getColumnIndex(Video.Thumbnails.VIDEO_ID);
            int dataColumn = cur.getColumnIndex(Video.Thumbnails.DATA);
            do {
                int id = cur.getInt(_idColumn);
                int video_id = cur.getInt(video_idColumn);
                String video_path = cur.getString(dataColumn);
                // Later rows for the same video id overwrite earlier ones here as well.
                videoThumbnailList.put(video_id + "", video_path);
            } while (cur.moveToPrevious());
        }
    }
        
    /**
     * Groups every non-.jps image by BUCKET_ID into bucketList. needAll starts true and is set
     * true again each time a bucket is created, so the first, newest image of each bucket is
     * always stored.
     */
    public void buildImagesBucketList(boolean save) {
        bucketList.clear();
        boolean needAll = true;
        getImageThumbnailList();

        String[] columns = {
                BaseColumns._ID,
                Images.ImageColumns.BUCKET_ID, 
                ImageColumns.DATA,
                ImageColumns.DISPLAY_NAME, 
                ImageColumns.TITLE, 
                ImageColumns.SIZE,
                ImageColumns.BUCKET_DISPLAY_NAME, 
                ImageColumns.DATE_MODIFIED
        };

        // Ascending DATE_MODIFIED, read from the last row backward, so each bucket is created by
        // its newest image.
        Cursor cur = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, ImageColumns.DATE_MODIFIED);
        try {
            if (cur.moveToLast()) {
                int photoIDIndex = cur.getColumnIndexOrThrow(BaseColumns._ID);
                int photoPathIndex = cur.getColumnIndexOrThrow(ImageColumns.DATA);
                int photoNameIndex = cur.getColumnIndexOrThrow(ImageColumns.DISPLAY_NAME);
                int photoTitleIndex = cur.getColumnIndexOrThrow(ImageColumns.TITLE);
                int photoSizeIndex = cur.getColumnIndexOrThrow(ImageColumns.SIZE);
                int bucketDisplayNameIndex = cur
                        .getColumnIndexOrThrow(ImageColumns.BUCKET_DISPLAY_NAME);
                int bucketIdIndex = cur.getColumnIndexOrThrow(Images.ImageColumns.BUCKET_ID);
                int takenTimeIndex = cur.getColumnIndexOrThrow(ImageColumns.DATE_MODIFIED);

                do {
                    String _id = cur.getString(photoIDIndex);
                    String name = cur.getString(photoNameIndex);
                    String path = cur.getString(photoPathIndex);
                    
                    // Skip .jps files
                    if (path.endsWith(".jps")) {
                        // Skips the row before the bucket lookup, so a .jps file is neither
                        // counted nor able to create a bucket or change needAll.
                        continue;
                    }
                    
                    String title = cur.getString(photoTitleIndex);
                    String size = cur.getString(photoSizeIndex);
                    String bucketName = cur.getString(bucketDisplayNameIndex);
                    String bucketId = cur.getString(bucketIdIndex);
                    long taken_time = cur.getLong(takenTimeIndex);
                    // Only the first row seen for a bucket id creates the album; later rows reuse
                    // it.
                    ImageAlbum bucket = bucketList.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageAlbum();
                        bucketList.put(bucketId, bucket);
                        bucket.imageList = new ArrayList<ImageItem>();
                        bucket.albumName = bucketName;
                        bucket.alumID = bucketId;
                        needAll = true;
                    }
                    // count grows for every non-.jps image, even the ones not stored when save is
                    // true.
                    bucket.count++;
                    
                    // When save is true, only the latest image of each album is kept.
                    do {
                        // Worked example with save=true and rows A1, A2, B1, A3 read newest first:
                        // A1 creates A and is stored, A2 is skipped, B1 creates B and is stored,
                        // A3 is skipped. That leaves A with count 3 and one item, and B with count
                        // 1 and one item.
                        if (!needAll)
                            break;
                        
                        ImageItem imageItem = new ImageItem();
                        imageItem.mImageId = _id;
                        imageItem.dateTakenInMs = taken_time;
                        imageItem.mImagePath = path;                     
                        imageItem.mThumbnailPath = thumbnailList.get(_id);

                        bucket.imageList.add(imageItem);
                    } while (false);
                    
                    // just need a latest image.
                    needAll = save ? false : true;

                } while (cur.moveToPrevious());
            }
        } finally {
            cur.close();
        }       
    }
    
    private String getAlbumName(String fileName) {
        if (fileName != null) {
            int typeIndex = fileName.lastIndexOf("/");
            if (typeIndex != -1)
                return fileName.substring(typeIndex + 1);
        }

        return "";
    }
    
    /**
     * Video counterpart of buildImagesBucketList: it groups videos by BUCKET_ID into
     * videoBucketList, marks each item as a video and follows the same needAll rule for save.
     */
    public void buildVideoBucketList(boolean save) {
        boolean needAll = true;
        videoBucketList.clear();
        getVideoThumbnailList();
        
        String[] mediaColumns = {
                BaseColumns._ID, 
                Video.VideoColumns.DATA,         
                Video.VideoColumns.DISPLAY_NAME,
                Video.VideoColumns.TITLE, 
                Video.VideoColumns.BUCKET_DISPLAY_NAME, 
                Video.VideoColumns.BUCKET_ID,
                Video.VideoColumns.DATE_MODIFIED
        };
        
        // Ascending DATE_MODIFIED, read backward, so each bucket is created by its newest video.
        Cursor cur = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                mediaColumns, null, null, Video.VideoColumns.DATE_MODIFIED);
        
        try {        
            if (cur.moveToLast()) {
                int videoIDIndex = cur.getColumnIndexOrThrow(BaseColumns._ID);
                int videoPathIndex = cur.getColumnIndexOrThrow(Video.VideoColumns.DATA);
                int videoNameIndex = cur.getColumnIndexOrThrow(Video.VideoColumns.DISPLAY_NAME);
                int videoTitleIndex = cur.getColumnIndexOrThrow(Video.VideoColumns.TITLE);
                int bucketDisplayNameIndex = cur.getColumnIndexOrThrow(Video.VideoColumns.BUCKET_DISPLAY_NAME);
                int bucketIdIndex = cur.getColumnIndexOrThrow(Video.VideoColumns.BUCKET_ID);
                int videoTakenIndex = cur.getColumnIndexOrThrow(Video.VideoColumns.DATE_MODIFIED);   
                
                int k = cur.getCount();
                do {
                    String _id = cur.getString(videoIDIndex);
                    String name = cur.getString(videoNameIndex);
                    String path = cur.getString(videoPathIndex);
                    String title = cur.getString(videoTitleIndex);
                    String bucketName = cur.getString(bucketDisplayNameIndex);
                    String bucketId = cur.getString(bucketIdIndex);
                    long taken_time = cur.getLong(videoTakenIndex);    
                    
                    do {
                        // A "3D" video leaves count, the bucket and needAll unchanged, so the next
                        // video in the walk is handled as if the skipped one were absent.
                        if ("3D".equals(bucketName))
                            break;
                    
                        ImageAlbum bucket = videoBucketList.get(bucketId);
                        if (bucket == null) {
                            bucket = new ImageAlbum();
                            videoBucketList.put(bucketId, bucket);
                            bucket.imageList = new ArrayList<ImageItem>();
                            bucket.albumName = bucketName;
                            bucket.alumID = bucketId;
                            needAll = true;
                        }
                        bucket.count++;
                        
                        do {
                            if (!needAll)
                                break;
                            
                            ImageItem imageItem = new ImageItem();
                            imageItem.mIsVideo = true;
                            imageItem.mImageId = _id;
                            imageItem.dateTakenInMs = taken_time;  
                            imageItem.mImagePath = path; 
                            imageItem.mThumbnailPath = videoThumbnailList.get(_id);
                            bucket.imageList.add(imageItem);                        
                        } while (false);
                        
                        // Only reached for videos that passed the "3D" test, so excluded rows
                        // cannot turn needAll off.
                        needAll = save ? false : true;
                    } while(false);
                    
                } while (cur.moveToPrevious());  
            }
            
        } finally {
            cur.close();            
        }   
        
        // Debug dump of each video album and the items it holds.
        Iterator<Entry<String, ImageAlbum>> itr = videoBucketList.entrySet().iterator();
        while (itr.hasNext()) {
            Entry<String, ImageAlbum> entry = itr.next();
            ImageAlbum bucket = entry.getValue();
            CamLog.d(TAG, entry.getKey() + ", " + bucket.albumName + ", " + bucket.count + " ---------- ");  
            for (int j = 0; j < bucket.imageList.size(); j++) {
                ImageItem image = bucket.imageList.get(j);
                CamLog.d(TAG, "video:----- " + image.mImageId + ", " 
                        + image.mImagePath + ", " + image.mThumbnailPath);
            }
        }
    }    

    /**
     * Looks up the DATA path of the image with the given _id. Returns null when the query gives no
     * cursor or no row.
     */
    String getOriginalImagePath(String image_id) {
        String path = null;
        CamLog.i(TAG, "---(^o^)----" + image_id);
        String[] projection = {
                BaseColumns._ID, 
                MediaStore.Images.ImageColumns.DATA
        };

        // _id is the table's primary key, so at most one row matches and the sort order does not
        // change the result.
        Cursor cursor = mContentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, BaseColumns._ID + "=?",
                new String[] { String.valueOf(image_id) }, MediaStore.Images.ImageColumns.DATE_TAKEN);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor
                            .getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                }
            } finally {
                cursor.close();
            }
        }

        return path;
    }

    private Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // get bitmap size.
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 0;
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        // get thumbnails
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
    
    /**
     * Fills the given map with one day album per distinct date(date_modified,'unixepoch') value
     * among the images. Each new day gets its items from setTimeImageItem, one query per day. The
     * map is filled in place only when a non-null map is passed.
     */
    public void buildTimeImageAbum(HashMap<String, ImageTimeAlbum> list) {
        if (list == null)
            list = new HashMap<String, ImageTimeAlbum>();
        else
            list.clear();  
        
        getImageThumbnailList();

        // SQLite names an expression column after its text, so these same strings work in the
        // projection and in getColumnIndexOrThrow below.
        String COUNT = "count(_id)";
        String GROUP_BY = "date(date_modified,'unixepoch')";
        String[] columns = {
                COUNT, 
                GROUP_BY, 
                ImageColumns.BUCKET_DISPLAY_NAME, 
                ImageColumns.DATE_MODIFIED
        };
        
        // Closes the WHERE clause early to append a GROUP BY by day
        String selection = "1=1) GROUP BY " + GROUP_BY + " -- (";      

        // The selection text is placed inside the provider's WHERE clause. The closing parenthesis
        // ends that clause, GROUP BY turns the result into one row per day, and the trailing "--
        // (" makes whatever follows in the generated SQL a comment.
        Cursor cur = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                selection, null, GROUP_BY);
        
        // Days are walked from the latest day string backward; the map does not keep order, and
        // getSystemTimeAlbumPath sorts the days later.
        if (cur.moveToLast()) {
            int countIndex = cur.getColumnIndexOrThrow(COUNT);
            int dateIndex = cur.getColumnIndexOrThrow(GROUP_BY);
            int timeIndex = cur.getColumnIndexOrThrow(ImageColumns.DATE_MODIFIED);
            int bucketDisplayNameIndex = cur
                    .getColumnIndexOrThrow(ImageColumns.BUCKET_DISPLAY_NAME);
            do {
                String count = cur.getString(countIndex);
                String date = cur.getString(dateIndex);                
                String bucketName = cur.getString(bucketDisplayNameIndex);
                String modify_time = cur.getString(timeIndex);
                ImageTimeAlbum bucket = list.get(date);
                // A row whose date_modified is null yields a null day and gets no album; an
                // existing day is left as is.
                if (bucket == null && date != null) {
                    bucket = new ImageTimeAlbum();
                    list.put(date, bucket);
                    bucket.imageList = new ArrayList<ImageItem>();
                    bucket.albumTime = date;                   
                    setTimeImageItem(date, bucket.imageList);
                }
            } while (cur.moveToPrevious());
        }
        cur.close();        
    }
    
    /**
     * Returns the day albums for images and videos, latest day first, with each day's items newest
     * first. It clears the thumbnail maps once the items hold their paths.
     */
    @Override
    public List<ImageTimeAlbum> getSystemTimeAlbumPath() {
        // Passes the field itself, so buildTimeMergedAbum fills mergedTimeBucketList in place.
        buildTimeMergedAbum(mergedTimeBucketList);
        
        List<ImageTimeAlbum> tmpList = new ArrayList<ImageTimeAlbum>();
        Iterator<Entry<String, ImageTimeAlbum>> itr = mergedTimeBucketList.entrySet()
                .iterator();
        while (itr.hasNext()) {
            Entry<String, ImageTimeAlbum> entry = itr.next();
            tmpList.add(entry.getValue());
        }      
        
        videoThumbnailList.clear();
        thumbnailList.clear();
        
        // Day keys are 'YYYY-MM-DD' strings, so comparing them as text gives calendar order;
        // swapping lhs and rhs makes it descending.
        Collections.sort(tmpList, new Comparator<ImageTimeAlbum>() {
            @Override
            public int compare(ImageTimeAlbum lhs, ImageTimeAlbum rhs) { 
                return rhs.albumTime.compareTo(lhs.albumTime);
            }

        });

        // Each day's list holds its images followed by its videos, so it is re-sorted by time
        // here.
        for (ImageTimeAlbum item : tmpList) {
            sortImageList(item.imageList);
        }

        return tmpList;
    }
    
    /**
     * Builds the image day albums into the same map first, then adds video days. A day that
     * already has images gets its videos appended, and a day with only videos gets a new album.
     */
    private void buildTimeMergedAbum(HashMap<String, ImageTimeAlbum> list) {
        if (list == null)
            list = new HashMap<String, ImageTimeAlbum>();
        else
            list.clear();  
        
        // Images are grouped by day first, then videos are added to the same days.
        buildTimeImageAbum(list);  
        // Loaded after buildTimeImageAbum, which only fills the image thumbnail map.
        getVideoThumbnailList();
        
        String COUNT = "count(_id)";
        String GROUP_BY = "date(date_modified,'unixepoch')";
        String[] columns = {
                COUNT,              
                GROUP_BY,
                Video.VideoColumns.BUCKET_DISPLAY_NAME
        };
        // Same WHERE-closing GROUP BY as in buildTimeImageAbum, applied to the video table.
        String selection = "1=1) GROUP BY " + GROUP_BY + " -- (";      

        Cursor cur = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                selection, null, GROUP_BY);
        
        if (cur.moveToLast()) {            
            int countIndex = cur.getColumnIndexOrThrow(COUNT);
            int dateIndex = cur.getColumnIndexOrThrow(GROUP_BY);
            int bucketDisplayNameIndex = cur.getColumnIndexOrThrow(Video.VideoColumns.BUCKET_DISPLAY_NAME);
            
            do {
                String count = cur.getString(countIndex);
                String date = cur.getString(dateIndex);                
                String bucketName = cur.getString(bucketDisplayNameIndex);
                
                // Read before the checks below; it is null for a day that no image album created.
                ImageTimeAlbum bucket = list.get(date);
                do {
                    if ("3D".equals(bucketName))
                        break;        
                
                    if (null == date) {
                        break;
                    } else if (bucket == null) {
                        bucket = new ImageTimeAlbum();                    
                        list.put(date, bucket);
                        bucket.imageList = new ArrayList<ImageItem>();
                        bucket.albumTime = date;                   
                        setTimeVideoItem(date, bucket.imageList);
                        break;
                    } 
                    
                    Integer.parseInt(count, 10);
                    
                    // Because the cursor is grouped by day, each date appears once, so the
                    // existing album gets that day's videos a single time.
                    setTimeVideoItem(date, bucket.imageList);
                } while(false);
            } while (cur.moveToPrevious());
        }
        cur.close();   
    } 
    
    /**
     * Appends every non-.jps image whose day string equals date, newest first, using thumbnailList
     * for the thumbnail paths. thumbnailList must already be loaded.
     */
    private void setTimeImageItem(String date, List<ImageItem> imageList) { 
        String GROUP_BY = "date(date_modified,'unixepoch')";
        String[] columns = {
                BaseColumns._ID,
                Images.ImageColumns.DATA,              
                GROUP_BY,
                ImageColumns.DATE_MODIFIED,
        };
        // Matching on the same date() expression keeps each image in exactly the day whose key it
        // produced in the grouping query.
        String selection = GROUP_BY + "=?";
        String[] selectionArgs = { 
                date 
        };

        Cursor cur = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                selection, selectionArgs, ImageColumns.DATE_MODIFIED);
        if (cur.moveToLast()) {
            int id = cur.getColumnIndexOrThrow(BaseColumns._ID);
            int pathIndex = cur.getColumnIndexOrThrow(Images.ImageColumns.DATA);
            int dateIndex = cur.getColumnIndexOrThrow(ImageColumns.DATE_MODIFIED);            
            do {
                String _id = cur.getString(id);
                long time = cur.getLong(dateIndex);
                String path = cur.getString(pathIndex);                
                
                // Skip .jps files
                if (path.endsWith(".jps")) {
                    // continue goes to the moveToPrevious test, so the cursor still advances past
                    // the skipped row.
                    continue;
                }
                
                ImageItem imageItem = new ImageItem();
                imageItem.dateTakenInMs = time;
                imageItem.mImagePath = path;          
                imageItem.mThumbnailPath = thumbnailList.get(_id);
                imageList.add(imageItem);
            } while (cur.moveToPrevious());
        }
        cur.close();
    }
    
    /**
     * Appends that day's videos, newest first, marking each as a video and using
     * videoThumbnailList for the thumbnail paths.
     */
    private void setTimeVideoItem(String date, List<ImageItem> imageList) { 
        String GROUP_BY = "date(date_modified,'unixepoch')";
        // Image column constants are used against the video table; they come from the shared
        // MediaColumns names, so they resolve to the same video columns.
        String[] columns = {
                BaseColumns._ID,
                Images.ImageColumns.DATA,              
                GROUP_BY,
                ImageColumns.DATE_MODIFIED,
                Video.VideoColumns.BUCKET_DISPLAY_NAME
        };
        String selection = GROUP_BY + "=?";
        String[] selectionArgs = { 
                date 
        };
        
        // The per-day filter matches the grouping key used in buildTimeMergedAbum.
        Cursor cur = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                selection, selectionArgs, ImageColumns.DATE_MODIFIED);
        if (cur.moveToLast()) {
            int id = cur.getColumnIndexOrThrow(BaseColumns._ID);
            int pathIndex = cur.getColumnIndexOrThrow(Images.ImageColumns.DATA);
            int dateIndex = cur.getColumnIndexOrThrow(ImageColumns.DATE_MODIFIED);          
            int bucketDisplayNameIndex = cur.getColumnIndexOrThrow(Video.VideoColumns.BUCKET_DISPLAY_NAME);
            do {
                String _id = cur.getString(id);
                long time = cur.getLong(dateIndex);
                String path = cur.getString(pathIndex);                
           
                String bucketName = cur.getString(bucketDisplayNameIndex); 
                do {
                    // A video with a null bucket name is skipped here as well as one in "3D";
                    // buildVideoBucketList only skips "3D".
                    if (null == bucketName) {
                        break;
                    } else if (bucketName.equals("3D")) {
                        break;
                    } 
                
                    ImageItem imageItem = new ImageItem();
                    imageItem.mImageId = _id;
                    imageItem.dateTakenInMs = time;
                    imageItem.mImagePath = path;
                    imageItem.mIsVideo = true;
                    imageItem.mThumbnailPath = videoThumbnailList.get(_id);
                              
                    imageList.add(imageItem);                    
                } while (false);
            } while (cur.moveToPrevious());
        }
        cur.close();
    }

    /**
     * Sorts in place by dateTakenInMs, newest first, with the same rhs-minus-lhs comparison used
     * elsewhere in the class.
     */
    private void sortImageList(List<ImageItem> imageList) {
        Collections.sort(imageList, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem lhs, ImageItem rhs) { 
                return (int)(rhs.dateTakenInMs - lhs.dateTakenInMs);
            }
        });
    }

}
