package com.valrador.camera3d.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.valrador.camera3d.camera.exif.ExifInterface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileUtils {
    public final static String TAG = "FileUtils";

    static XLog log = new XLog(FileUtils.class);

    /**
     * Copy the taken picture into the stereo image library under a new time-based name
     * 
     * @return false when the copy failed or may be incomplete
     */
    public static boolean savePicture(String path) {
        File srcFile = new File(path);
        // The directory constant is joined directly to the name, so it must end with a separator.
        // The name comes from the clock to the second; if that name is already taken, a counter
        // is added before the suffix so an earlier picture is not overwritten.
        String newName = generateNewImageName(path);
        File destFile = new File(Constant.STEREO_IMAGE_LIB + newName);
        int dot = newName.lastIndexOf('.');
        for (int i = 1; destFile.exists(); i++) {
            destFile = new File(Constant.STEREO_IMAGE_LIB + newName.substring(0, dot) + "_" + i
                    + newName.substring(dot));
        }
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        boolean saved = false;
        try {
            bis = new BufferedInputStream(new FileInputStream(srcFile));
            bos = new BufferedOutputStream(new FileOutputStream(destFile));
            byte[] b = new byte[1024];
            int len;
            while ((len = bis.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            saved = true;
            log.debug("path path= " + path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The output is closed first so its buffered bytes are flushed; a failure there
            // leaves the copy incomplete too.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    saved = false;
                }
            }
            if(bis != null){
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return saved;
    }

    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        // Only regular files are removed. Directories and missing paths are ignored, and the
        // delete result is dropped.
        if (file.isFile()) {
            file.delete();
        }
    }

    public static boolean isFileExist(String filePath) {
        boolean flag = false;
        try {
            File f = new File(filePath);
            // Also true for directories.
            if (f.exists()) {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * check sdcard file is exist
     * 
     * @return
     */
    public static boolean sdCardExist() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Get local card path
     */
    public static String getSdCardPath() {
        boolean exist = sdCardExist();
        String sdPath = null;
        if (exist) {
            // Null when storage is not mounted, so callers must check.
            sdPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        } else {
            Log.e(TAG, "SdCard Path null !");
        }
        return sdPath;
    }

    /**
     * Get all file url from file path ,using array to return
     * 
     * @param dirPath the dirctory the file in sdcard
     * @return the array of the files' url
     */
    public static ArrayList<String> getAllFileUrlFromPath(
            String dirPath) {
        ArrayList<String> allFileUrl = new ArrayList<String>();
        File currentDir = new File(dirPath);
        // Null rather than an empty list when the path is not a directory. An empty directory
        // gives an empty list.
        if (!currentDir.isDirectory()) {
            allFileUrl = null;
        } else {
            File[] files = currentDir.listFiles();
            if (files.length != 0) {
                for (File file : files) {
                    allFileUrl.add(file.getAbsolutePath());
                }
            }
        }
        return allFileUrl;
    }

    /*
     * Get suffix name of file in lower case,if fileName is null or has no suffix,return ""
     * 
     * @param fileName
     * 
     * @return
     */
    public static String getFileSuffix(String fileName) {
        String extension = "";
        if (fileName != null) {
            int typeIndex = fileName.lastIndexOf(".");
            if (typeIndex != -1) {
                // Lower-cased so callers can compare against lower-case suffixes: "IMG.JPG" gives
                // "jpg", and "name." gives "".
                extension = fileName.substring(typeIndex + 1).toLowerCase();
            }
        }
        return extension;
    }

    /**
     * get the time of file has been changes
     * 
     * @return
     */
    public static String getFileChangeTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        String time = sdf.format(date);
        log.debug("getFileChangeTime = " + time);
        return time;
    }

    /*
     * create new image name
     * @param url
     * @return
     */
    public static String generateNewImageName(String url) {
        String fileSuffix = getFileSuffix(url);
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The suffix comes from the source path. Without one, the name ends in a bare ".".
        String newFileName = sdf.format(date) + "." + fileSuffix;
        return newFileName;
    }
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        String scheme = contentUri.getScheme();
        String ret = null;
        // Any other scheme, or a query with no row, gives null.
        if ("file".equals(scheme)) {
            ret =  contentUri.getPath();
        } else if ("content".equals(scheme)) {
            try {
                String[] proj = { "_data"};
                // For media-store URIs the "_data" column holds a file path. The cursor is closed
                // in finally, even if getColumnIndexOrThrow throws.
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                if (cursor != null && cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndexOrThrow("_data");
                    ret = cursor.getString(column_index);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    public static boolean is3DImage(String mUri) {
        ExifInterface exif = new ExifInterface();
        boolean is3DPhoto = false;
        try {
            exif.readExif(mUri);
            String make = exif.getTagStringValue(ExifInterface.TAG_MAKE);
            String model = exif.getTagStringValue(ExifInterface.TAG_MODEL);
            CamLog.d("henrydebug", "make " + make + "model " + model);
            // Both checks are case-sensitive substring matches on the EXIF make and model. A
            // missing tag or an unreadable file gives false.
            if (make != null && make.contains("ValraDor")) {
                if (model != null && model.contains("3D")) {
                    return true;
                }
            }
        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
        }
        return is3DPhoto;
    }
}
