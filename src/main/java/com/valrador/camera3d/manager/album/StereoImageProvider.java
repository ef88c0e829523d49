/*
 * Supplies stereo photos grouped by time by delegating to StereoProvider. The other AlbumProvider
 * queries return null, and clear does nothing.
 */
package com.valrador.camera3d.manager.album;

import android.content.Context;

import com.valrador.camera3d.domain.ImageAlbum;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.domain.ImageTimeAlbum;

import java.util.HashMap;
import java.util.List;

public class StereoImageProvider implements AlbumProvider {

    private Context mContext;
    private StereoProvider mProvider;

    public StereoImageProvider(Context context) {
        mContext = context;
    }

    @Override
    public List<ImageAlbum> getSystemAlbumPath(boolean save) {
        return null;
    }

    @Override
    public List<ImageItem> getItemList(String albumId, HashMap<String, String> selectViewMap) {
        return null;
    }

    @Override
    public List<ImageTimeAlbum> getSystemTimeAlbumPath() {
        // Creates a new StereoProvider on each call, keeps it in mProvider and calls getTimeAlbum
        // with false.
        mProvider = new StereoProvider(mContext);
        return mProvider.getTimeAlbum(false);
    }

    @Override
    public void clear() {

    }

}
