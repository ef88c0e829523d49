package com.valrador.camera3d.saver;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Where the app keeps its pictures: 3D pictures, 2D pictures and downloads. */
public class Storage {
	public static final String DCIM = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_DCIM).toString();
	public static final String S3D_DIRECTORY = DCIM + "/Camera3D";
	public static final String S2D_DIRECTORY = DCIM + "/Camera2D";
	public static final String DOWNLOAD_DIRECTORY = Environment.getExternalStorageDirectory().toString()
			+ "/Download/VRCamera";

	/** Hidden folders of the 3D pictures' thumbnails (albums) and of their VR album thumbnails. */
	public static final String THUMBNAIL_DIRECTORY = DCIM + "/.thumbnails3D";
	public static final String VR_THUMBNAIL_DIRECTORY = DCIM + "/.thumbnailsVR3D";

	/** Path of a new 3D picture named title in S3D_DIRECTORY; the folder is created so it can be written at once. */
	public static String generate3DPicpath(String title) {
		new File(S3D_DIRECTORY).mkdirs();
		return S3D_DIRECTORY + "/" + title + ".jps";
	}

	/** The thumbnail of a 3D picture: its file name plus ".jpg" in THUMBNAIL_DIRECTORY. */
	public static String get3DPicThumbnailPath(String picPath) {
		return THUMBNAIL_DIRECTORY + "/" + new File(picPath).getName() + ".jpg";
	}

	/** The thumbnail file of a 3D picture; its folder is created so it can be written at once. */
	public static File get3DPicThumbnailFile(String picPath) {
		new File(THUMBNAIL_DIRECTORY).mkdirs();
		return new File(get3DPicThumbnailPath(picPath));
	}

	public static boolean delete3DPicThumbnailFile(String picPath) {
		return new File(get3DPicThumbnailPath(picPath)).delete();
	}

	/** The VR album's thumbnail of a picture (the path may start with "file://"). */
	public static File getVR3DPicThumbnailFile(String picPath) {
		new File(VR_THUMBNAIL_DIRECTORY).mkdirs();
		return new File(VR_THUMBNAIL_DIRECTORY + "/" + new File(picPath).getName() + ".jpg");
	}

	/** Makes sure the app's folders are there when the home screen opens. */
	public static void renameDirectory(Context context) {
		new File(S3D_DIRECTORY).mkdirs();
		new File(S2D_DIRECTORY).mkdirs();
		new File(DOWNLOAD_DIRECTORY).mkdirs();
	}
}
