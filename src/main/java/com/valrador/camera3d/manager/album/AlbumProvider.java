/*
 * Contract for album sources: lists of ImageAlbum (taking a boolean save flag) and of
 * ImageTimeAlbum, the ImageItem list of one album id given a string map, and clear.
 */
package com.valrador.camera3d.manager.album;

import com.valrador.camera3d.domain.ImageAlbum;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.domain.ImageTimeAlbum;

import java.util.HashMap;
import java.util.List;

public interface AlbumProvider {
    List<ImageAlbum> getSystemAlbumPath(boolean save);
    List<ImageTimeAlbum> getSystemTimeAlbumPath();
    List<ImageItem> getItemList(String albumId,HashMap<String,String> selectViewMap);
    void clear();
}
