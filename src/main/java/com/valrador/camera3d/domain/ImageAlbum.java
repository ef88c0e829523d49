/*
 * Mutable album holder: name, id, a count starting at zero, and images.
 */
package com.valrador.camera3d.domain;

import java.util.List;

public class ImageAlbum {
    public String albumName;
	public String alumID;
	public int count = 0;
	public List<ImageItem> imageList;
}
