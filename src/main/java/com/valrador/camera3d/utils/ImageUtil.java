/*
 * Filters file paths down to the image suffixes the app accepts, lists the stereo image library,
 * computes a power-of-two decode sample size, and joins a left and a right bitmap side by side.
 * getStereoFilesPath chains the FileUtils directory listing into the suffix filter.
 */
package com.valrador.camera3d.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.ArrayList;

public class ImageUtil {
    private final static String IMAGE_TYPE_JPEG = "jpeg";
    private final static String IMAGE_TYPE_JPG = "jpg";
    private final static String IMAGE_TYPE_JPS = "jps";
    private final static String IMAGE_TYPE_PNG = "png";
    private final static String IMAGE_TYPE_BMP = "bmp";
    private final static String IMAGE_TYPE_GIF = "gif";
    private final static String IMAGE_TYPE_MPO = "mpo";
    private final static String IMAGE_TYPE_MPO_UPPER = "MPO";

    /**
     * Matching is case-sensitive, so it relies on FileUtils.getFileSuffix lowercasing the suffix;
     * for example, "a.JPG" yields "jpg", which passes.
     */
    public static boolean isSupportImageType(String imageType) {
        return imageType != null
                && !imageType.equals("")
                && (imageType.equals(IMAGE_TYPE_JPEG)
                        || imageType.equals(IMAGE_TYPE_JPG)
                        || imageType.equals(IMAGE_TYPE_BMP)
                        || imageType.equals(IMAGE_TYPE_GIF)
                        || imageType.equals(IMAGE_TYPE_MPO)
                        || imageType.equals(IMAGE_TYPE_JPS) || imageType
                            .equals(IMAGE_TYPE_PNG));
    }

    /*
     * 自己扩展一个方法,来判断此类型的图片是不是mpo格式的文件
     */
    public static boolean whetherItIsMpoImageType(String imageType) {
        // Accepts "mpo" only in all-lowercase or all-uppercase form.
        return imageType != null
                && !imageType.equals("")
                && (imageType.equals(IMAGE_TYPE_MPO) || imageType.equals(IMAGE_TYPE_MPO_UPPER));
    }

    public static ArrayList<String> getSupportImageUrls(
            ArrayList<String> imageUrls) {
        // Removes unsupported entries from the given list in place and returns that same list; i
        // steps back after each removal because the next element shifts into index i.
        for (int i = 0; i < imageUrls.size(); i++) {
            if (!isSupportImageType(FileUtils.getFileSuffix(imageUrls.get(i)))) {
                imageUrls.remove(i);
                i--;
            }
        }
        return imageUrls;
    }

    /**
     * Get the supported image files in the stereo image library
     * @return
     */
    public static ArrayList<String> getStereoFilesPath(){
        ArrayList<String> stereoPaths = getSupportImageUrls(FileUtils.getAllFileUrlFromPath(Constant.STEREO_IMAGE_LIB));
        return stereoPaths;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        // Raw original height and width
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Doubling continues only while both halves still exceed the request. For example,
        // 4000x3000 requested at 1000x750 gives halves 2000 and 1500; at 1 both exceed, so the
        // size becomes 2; then 1500/2 = 750 is not above 750, so the result is 2.
        if (height > reqHeight || width > reqWidth) {
            // Calculation ratio of long side and the width are being scaled
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    public static Bitmap convertLRBitmap2OneBitmap(Bitmap lBitmap ,Bitmap rBitmap){
        Bitmap newbmp = null;
        if(lBitmap==null)
            return newbmp;
        int w = lBitmap.getWidth();
        int h = lBitmap.getHeight();
        // The output is twice the left bitmap's width and has its height, with the right bitmap
        // drawn at x = w; for example, two 640x480 halves give 1280x480.
        newbmp = Bitmap.createBitmap(2*w,h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newbmp);
        cv.drawBitmap(lBitmap, 0, 0, null);
        cv.drawBitmap(rBitmap, w, 0, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        return newbmp;
    }
}
