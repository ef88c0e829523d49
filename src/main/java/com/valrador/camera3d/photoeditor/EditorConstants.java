/*
 * Holds two photo size limits as static constants.
 */
package com.valrador.camera3d.photoeditor;

public class EditorConstants {
   public static final int MAX_PHOTO_WIDTH = 3840;  
   public static final int mMaxPhotoSize = 3000;
   
}
