/*
 * Builds stored pictures from image pairs and makes effect files with LibImgFun. create3DPicture
 * decodes two images, or takes two bitmaps, and passes them to LibImgFun.affineTransformBitmap,
 * which returns a pixel array. The status and size are then read from static Info fields. The
 * result is saved as a 150x150 JPEG thumbnail and as the full image written by
 * BitmapUtil.compressImageAndWriteExif. Methods report failure as an int code instead of throwing,
 * and copyFilesFassets copies an assets tree to disk.
 */
package com.valrador.stereoImgLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.CamLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Handle3dHelper {
    private static final String TAG = "Handle3dHelper";
    private static final boolean DEBUG = true;
    /**
     * Message codes for callers; the methods here return the int codes below instead.
     */
    public static final int MSG_CREATE_3D_PICTURE = 1;
    public static final int MSG_CREATE_3D_PICTURE_DONE = 2;
    public static final int MSG_CREATE_3D_PICTURE_ERROR = 3;
    public static final int MSG_CREATE_EFFECT_FILE = 12;
    public static final int MSG_CREATE_EFFECT_FILE_DONE = 13;
    public static final int MSG_CREATE_EFFECT_FILE_ERROR = 14;

    /**
     * ERROR_3D_NOT_ENOUGH_MEMORY when allocating the result bitmap throws OutOfMemoryError;
     * ERROR_3D_OTHERS for decode or file failures; ERROR_3D_CREATE_ERROR when Info.errCode is
     * nonzero.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR_3D_NOT_ENOUGH_MEMORY = 1;
    public static final int ERROR_3D_OTHERS = 2;
    public static final int ERROR_3D_CREATE_ERROR = 3;

    public static void getBitmapSize(String picture) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In bounds-only mode decodeFile allocates no pixels and returns null, filling only the
        // size and MIME fields; if decoding fails the sizes are reported as -1. The values are
        // only logged.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        String imageType = options.outMimeType;
        if (DEBUG)
            Log.d(TAG, "image width:" + imageWidth + ",imageHeight:" + imageHeight + ",imageType"
                    + imageType);
    }

    public static int create3DPicture(String left_im, String right_im, String target_path) {
        if (DEBUG) Log.d(TAG, "create3DPicture-left:" + left_im + " right:" + right_im);
        int ret = SUCCESS;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4. A 4000x3000 input needs 24 MB
        // rather than 48 MB.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap imL = BitmapFactory.decodeFile(left_im, opts);
        if (imL == null) {
            Log.i(TAG, "left image decode problem");
            return ERROR_3D_OTHERS;
        }
        Bitmap imR = BitmapFactory.decodeFile(right_im, opts);
        if (imR == null) {
            Log.i(TAG, "rigth image decode problem");
            // The already decoded left bitmap is released before this early return so its memory
            // is not held.
            imL.recycle();
            return ERROR_3D_OTHERS;
        }


        Info info = new Info();
        long startTime = System.currentTimeMillis();
        // Results come back two ways: the returned pixel array, and Info.errCode, width and height
        // read as static fields after the call.
        int[] resultInt = LibImgFun.affineTransformBitmap(info, imL, imR);
        // Both inputs are recycled before the result bitmap is allocated, so the peak memory is
        // only the pixel array plus the result.
        imL.recycle();
        imR.recycle();
        System.gc();
        CamLog.d(TAG, "errCode:" + Info.errCode);

        if (Info.errCode != 0) {
            ret = ERROR_3D_CREATE_ERROR;
        } else {
            Bitmap resultImg;
            try {
                // Offset 0 with stride Info.width reads rows back to back, so pixel (x,y) is
                // resultInt[y*width+x]. For 1920x1080 the array must hold 2,073,600 entries.
                resultImg = Bitmap.createBitmap(resultInt, 0, Info.width, Info.width, Info.height, Bitmap.Config.RGB_565);
            }catch (java.lang.OutOfMemoryError e) {
                Log.e("Handle3dHelper",e.toString());
                return ERROR_3D_NOT_ENOUGH_MEMORY;
            }


            File file = new File(target_path);
            File thumbnail_file = Storage.get3DPicThumbnailFile(target_path);
            FileOutputStream bos = null, bos_thumb = null;
            try {
                // extractThumbnail scales and center-crops to 150x150, and the thumbnail is
                // written at JPEG quality 50 before the full image.
                Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(resultImg, 150, 150);
                bos_thumb = new FileOutputStream(thumbnail_file);
                thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos_thumb);
                // The stream is closed inside the try so close errors surface as IOException; the
                // closeSilently calls in finally cover exits where a throw skipped these closes.
                bos_thumb.close();

                file.getParentFile().mkdirs();
                bos = new FileOutputStream(file);
                BitmapUtil.compressImageAndWriteExif(resultImg, bos, target_path);
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return ERROR_3D_OTHERS;
            } catch (IOException e) {
                e.printStackTrace();
                return ERROR_3D_OTHERS;
            } finally {
                IoUtils.closeSilently(bos_thumb);
                IoUtils.closeSilently(bos);
                // Runs on every exit from the write step, including the ERROR_3D_OTHERS returns.
                resultImg.recycle();
            }

            long endTime = System.currentTimeMillis();
            long performance = endTime - startTime;
            // Integer division: 2500 ms logs as "2s".
            if (DEBUG) CamLog.d(TAG, "create3DPicture Done:" + right_im + ":" + performance / 1000 + "s");
        }
        return ret;
    }

    /**
     * Same pipeline on bitmaps the caller already holds. Both are recycled here, so the caller
     * must not draw or reuse them afterwards.
     */
    public static int create3DPicture(Bitmap imL, Bitmap imR, String target_path) {
        CamLog.d(TAG, "create3DPicture");
        int ret = SUCCESS;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        Info info = new Info();
        long startTime = System.currentTimeMillis();
        int[] resultInt = LibImgFun.affineTransformBitmap(info, imL, imR);
        imL.recycle();
        imR.recycle();
        System.gc();
        CamLog.d(TAG, "errCode:" + Info.errCode);

        if (Info.errCode != 0) {
            ret = ERROR_3D_CREATE_ERROR;
        } else {
            Bitmap resultImg;
            try {
                resultImg = Bitmap.createBitmap(resultInt, 0, Info.width, Info.width, Info.height, Bitmap.Config.RGB_565);
            }catch (java.lang.OutOfMemoryError e) {
                Log.e("Handle3dHelper",e.toString());
                return ERROR_3D_NOT_ENOUGH_MEMORY;
            }
            File file = new File(target_path);

            File thumbnail_file = Storage.get3DPicThumbnailFile(target_path);
            FileOutputStream bos = null, bos_thumb = null;
            try {
                Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(resultImg, 150, 150);
                bos_thumb = new FileOutputStream(thumbnail_file);
                thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos_thumb);
                bos_thumb.close();

                file.getParentFile().mkdirs();
                bos = new FileOutputStream(file);
                BitmapUtil.compressImageAndWriteExif(resultImg, bos, target_path);
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return ERROR_3D_OTHERS;
            } catch (IOException e) {
                e.printStackTrace();
                return ERROR_3D_OTHERS;
            } finally {
                IoUtils.closeSilently(bos_thumb);
                IoUtils.closeSilently(bos);
                resultImg.recycle();
            }

            long endTime = System.currentTimeMillis();
            long performance = endTime - startTime;
            CamLog.d(TAG, "create3DPicture Done:" + performance / 1000 + "s");
        }
        return ret;
    }

    /**
     * Decodes with ARGB_8888, keeping an alpha channel, and passes the bitmap, both JSON strings,
     * the target path, is3D and the app's AssetManager to LibImgFun.makeDynamicEffect. That step
     * runs only when both JSON strings are non-null.
     */
    public static int createSpecialEffect(Context context, String pic_path, String rgb_json, String alpha_json, String target_path, boolean is3D) {
        int ret = SUCCESS;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(pic_path, opts);
        if (bitmap == null) {
            return ERROR_3D_OTHERS;
        }
        Info info = new Info();
        if (rgb_json != null && alpha_json != null) {
            LibImgFun.makeDynamicEffect(info, bitmap, rgb_json, alpha_json, target_path, is3D, context, context.getAssets());
        }
        bitmap.recycle();
        // The effect call's outcome is read only from the static Info.errCode; a nonzero value is
        // logged and returned as ERROR_3D_CREATE_ERROR.
        if (Info.errCode != 0) {
            ret = ERROR_3D_CREATE_ERROR;
            CamLog.e(TAG, "create video failed: " + Info.errCode);
            return ret;
        }
        return ret;
    }


    /**
     * Recursive copy: a non-empty list means a directory; anything else is opened as a file.
     * A failure inside a directory makes the returned code ERROR_3D_CREATE_ERROR.
     */
    public static int copyFilesFassets(Context context, String oldPath, String newPath) {
        int result = SUCCESS;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // An empty assets directory also lists zero names, so it takes the file branch; its
            // open fails and the catch returns ERROR_3D_CREATE_ERROR.
            String fileNames[] = context.getAssets().list(oldPath);// 获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {// 如果是目录
                File file = new File(newPath);
                file.mkdirs();// 递归创建目录
                for (String fileName : fileNames) {
                    // The loop keeps going after a failed child, so later entries are still
                    // copied. For example, "fx" to "/sdcard/x" copies "fx/a.png" to
                    // "/sdcard/x/a.png".
                    if (copyFilesFassets(context, oldPath + "/" + fileName, newPath + "/" + fileName) != SUCCESS) {
                        result = ERROR_3D_CREATE_ERROR;
                    }
                }
            } else {// 如果是文件
                is = context.getAssets().open(oldPath);
                fos = new FileOutputStream(new File(newPath));
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取 buffer字节
                    // Only byteCount bytes are written, since the last read may fill less than the
                    // 1024-byte buffer.
                    fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                }
                fos.flush();// 刷新缓冲区
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = ERROR_3D_CREATE_ERROR;
        } finally {
            // After the explicit closes on success, these close the streams on paths where an
            // exception skipped them.
            IoUtils.closeSilently(is);
            IoUtils.closeSilently(fos);
        }
        return result;
    }


}
