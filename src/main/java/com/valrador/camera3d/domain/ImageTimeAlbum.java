/*
 * Mutable grouping of image items under one time label string.
 */
package com.valrador.camera3d.domain;

import java.util.List;

public class ImageTimeAlbum {
    public String albumTime;
	public List<ImageItem> imageList;
}
