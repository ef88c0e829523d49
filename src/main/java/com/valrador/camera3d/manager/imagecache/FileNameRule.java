/*
 * Serializable rule mapping a url string to a file name.
 */
package com.valrador.camera3d.manager.imagecache;

import java.io.Serializable;

public interface FileNameRule extends Serializable{
	public String getFileName(String url);
}
