package com.valrador.camera3d.manager.album;

import android.content.Context;

import com.valrador.camera3d.domain.ImageAlbum;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.domain.ImageTimeAlbum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The images-only counterpart of MergedProvider: albums by bucket, item lists and day albums are
 * built from MediaStore images alone (no videos), .jps files left out, newest first.
 */
public class ImageProvider implements AlbumProvider {

    private final MergedProvider mMerged;

    public ImageProvider(Context context) {
        mMerged = new MergedProvider(context);
    }

    /**
     * With save set each album holds only its newest image; count is always the album's total.
     */
    @Override
    public List<ImageAlbum> getSystemAlbumPath(boolean save) {
        mMerged.buildImagesBucketList(save);
        List<ImageAlbum> list = new ArrayList<ImageAlbum>(mMerged.bucketList.values());
        mMerged.thumbnailList.clear();
        Collections.sort(list, new Comparator<ImageAlbum>() {
            @Override
            public int compare(ImageAlbum lhs, ImageAlbum rhs) {
                return Long.compare(rhs.imageList.get(0).dateTakenInMs, lhs.imageList.get(0).dateTakenInMs);
            }
        });
        return list;
    }

    @Override
    public List<ImageTimeAlbum> getSystemTimeAlbumPath() {
        HashMap<String, ImageTimeAlbum> days = new HashMap<String, ImageTimeAlbum>();
        mMerged.buildTimeImageAbum(days);
        mMerged.thumbnailList.clear();
        List<ImageTimeAlbum> list = new ArrayList<ImageTimeAlbum>(days.values());
        // "YYYY-MM-DD" strings sort like dates, so the reverse order puts the newest day first.
        Collections.sort(list, new Comparator<ImageTimeAlbum>() {
            @Override
            public int compare(ImageTimeAlbum lhs, ImageTimeAlbum rhs) {
                return rhs.albumTime.compareTo(lhs.albumTime);
            }
        });
        return list;
    }

    /**
     * The images of one bucket, newest first. An item is marked selected when its path is a key
     * of selectViewMap. An unknown bucket gives an empty list.
     */
    @Override
    public List<ImageItem> getItemList(String albumId, HashMap<String, String> selectViewMap) {
        mMerged.buildImagesBucketList(false);
        ImageAlbum album = mMerged.bucketList.get(albumId);
        mMerged.thumbnailList.clear();
        List<ImageItem> list = new ArrayList<ImageItem>();
        if (album == null) {
            return list;
        }
        for (ImageItem item : album.imageList) {
            if (selectViewMap != null && selectViewMap.containsKey(item.mImagePath)) {
                item.mIsSelected = true;
            }
            list.add(item);
        }
        return list;
    }

    @Override
    public void clear() {
        mMerged.clear();
    }
}
