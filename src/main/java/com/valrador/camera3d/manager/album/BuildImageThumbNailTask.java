/*
 * Builds a thumbnail bitmap for one adapter cell off the UI thread, taking reusable bitmaps from
 * the shared GalleryBitmapPool and putting unadopted ones back. For 3D images BitmapUtil builds a
 * 300x300 thumbnail from the file; otherwise the id is read as a MediaStore image id, its stored
 * thumbnail data is removed through BitmapUtil, and the MICRO_KIND thumbnail is decoded, into a
 * pooled 96x96 bitmap when one exists. An optional shared Vector tracks tasks: onPreExecute adds
 * this one and cancels it when the view is hidden, and onPostExecute removes it once a bitmap
 * arrived.
 */
package com.valrador.camera3d.manager.album;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valrador.camera3d.manager.bitmapPool.GalleryBitmapPool;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.BitmapUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class BuildImageThumbNailTask extends AsyncTask<Void, Void, Bitmap> {

    private Vector<BuildImageThumbNailTask> taskVector = null;
    /**
     * Its visibility, checked in onPreExecute, decides whether the work is still wanted.
     */
    private View iv = null;
    private String imagePath;
    private String somethingId;
    private ContentResolver cr;
    private BaseAdapter item;
    private Context context;
    private boolean is3Dimage;
    private final String TAG = "BuildImageThumbNailTask";

    // 建立本地3D图像文件的缩略图
    public BuildImageThumbNailTask(Context context, View iv, String path,
            BaseAdapter item, String imageId, boolean is3Dimage) {
        this.context = context;
        this.item = item;
        imagePath = path;
        somethingId = imageId;
        this.iv = iv;
        this.is3Dimage = is3Dimage;
    }

    public void setView(ImageView iv) {
        this.iv = iv;
    }

    public void setTaskVector(Vector<BuildImageThumbNailTask> taskVectors) {
        this.taskVector = taskVectors;
    }

    @Override
    protected void onPreExecute() {
        if (this.taskVector != null) {
            this.taskVector.addElement(this);
        }
        if (this.iv != null) {
            if (this.iv.getVisibility() != View.VISIBLE) {
                // doInBackground sees isCancelled and skips decoding; AsyncTask then runs
                // onCancelled instead of onPostExecute.
                this.cancel(true);
            }
        }
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        Bitmap bitmap = null;
        try {
            if (this.imagePath != null && !isCancelled()) {
                Bitmap result = null;
                if (is3Dimage) {
                    // Pooled bitmap offered to BitmapUtil as the reusable buffer for the 300x300
                    // thumbnail.
                    Bitmap bitmap3D = GalleryBitmapPool.getInstance().get(300, 300);
                    bitmap = BitmapUtil.create3DPictureThumbnail(imagePath,300, 300, bitmap3D);
                    if(bitmap != null){
                        GalleryBitmapPool.getInstance().put(bitmap);
                    }
                }else{
                    // somethingId must be a decimal long; null or other text throws
                    // NumberFormatException, caught below, and the task returns null.
                    Long origId = Long.valueOf(somethingId);
                    BitmapUtil.deleteImageThumbnailPathAndFile(context, somethingId);
                    result = GalleryBitmapPool.getInstance().get(96, 96);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    if(result != null){
                        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // With inBitmap the decoder writes into the pooled bitmap instead of
                        // allocating; a buffer it cannot reuse makes it throw
                        // IllegalArgumentException.
                        opts.inBitmap = result;
                        try{
                            bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), origId, MediaStore.Images.Thumbnails.MICRO_KIND, opts);
                            // A different returned bitmap means the pooled buffer was not adopted,
                            // so it goes back to the pool.
                            if(opts.inBitmap != null && opts.inBitmap != bitmap){
                                GalleryBitmapPool.getInstance().put(opts.inBitmap);
                                opts.inBitmap = null;
                            }
                        }catch(IllegalArgumentException e){
                            Log.w(TAG, "decode fail with a given bitmap, try decode to a new bitmap");
                            // Fallback: the rejected buffer is returned to the pool and the
                            // thumbnail is decoded with no options into a new bitmap.
                            if(opts.inBitmap != null){
                                GalleryBitmapPool.getInstance().put(opts.inBitmap);
                                opts.inBitmap = null;
                            }
                            bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), origId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                        }
                        bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), origId, MediaStore.Images.Thumbnails.MICRO_KIND, opts);
                    }else{
                        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), origId, MediaStore.Images.Thumbnails.MICRO_KIND, opts);
                    }
                    if(bitmap != null){
                        GalleryBitmapPool.getInstance().put(bitmap);
                    }
                }
            }
        }catch (Exception e1){
            // Any exception, such as a bad id or a decoder failure, is printed and bitmap keeps
            // its last value, null if nothing was decoded yet.
            e1.printStackTrace();
        }catch (Throwable e2){
            // errors such as OutOfMemoryError are ignored
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Removal depends on a non-null bitmap, so a task that produced nothing remains in the
        // shared vector.
        if (this.taskVector != null && bitmap != null) {
            this.taskVector.removeElement(this);
        }
        if (null == iv && null != bitmap) {

        } else if (null != iv && bitmap == null) {
            if (is3Dimage) {

            } else {

            }
        }
    }

    /**
     * Decodes imagePath in two passes, bounds then pixels, reusing a pooled bitmap where the
     * decoder allows, saves the result as a quality-50 JPEG to Storage's 3D thumbnail file, and
     * returns the bitmap, or null when the bounds pass fails.
     */
    private Bitmap create3DPictureThumbnail(String imagePath,
            int width, int height) {
        FileInputStream fs = null;
        BitmapFactory.Options options;
        Bitmap result = null;

        Bitmap bitmap = GalleryBitmapPool.getInstance().get(width, height);

        try {
            fs = new FileInputStream(imagePath);
            FileDescriptor fd = fs.getFD();

            options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Bounds-only pass: fills outWidth and outHeight without decoding pixels; -1 in
            // either, or a cancel flag, ends with null.
            options.inJustDecodeBounds = true;
            if(bitmap != null){
                options.inBitmap = bitmap;
            }
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            if (options.mCancel || options.outWidth == -1
                    || options.outHeight == -1) {
                return null;
            }
            int originalSize = options.outWidth < options.outHeight ? options.outWidth
                    : options.outHeight;
            float tempScale = 0;
            if (options.outWidth < options.outHeight) {
                tempScale = (float) width / (float) originalSize;
            } else {
                tempScale = (float) height / (float) originalSize;
            }

            // For a 4000x3000 file and height 300, originalSize is 3000 and tempScale 0.1, which
            // the int cast turns into inSampleSize 0; BitmapFactory treats any value up to 1 as 1,
            // so the full image is decoded.
            options.inSampleSize = (int) tempScale;

            options.inJustDecodeBounds = false;

            options.inDither = false;
            // RGB_565 uses two bytes per pixel instead of four and has no alpha channel, which a
            // JPEG thumbnail cannot store anyway.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap realbitmap = null;
            try{
                realbitmap = BitmapFactory.decodeFileDescriptor(fd,null, options);
                if(options.inBitmap != null && options.inBitmap != realbitmap){
                    GalleryBitmapPool.getInstance().put(options.inBitmap);
                    options.inBitmap = null;
                }
            }catch (IllegalArgumentException e){
                Log.w(TAG, "decode fail with a given bitmap, try decode to a new bitmap");
                if(options.inBitmap != null){
                    GalleryBitmapPool.getInstance().put(options.inBitmap);
                    options.inBitmap = null;
                }
                realbitmap = BitmapFactory.decodeFileDescriptor(fd,null, options);
            }

            result = realbitmap;
            // 保存缩略图
            File thumbnailFile = Storage.get3DPicThumbnailFile(imagePath);

            FileOutputStream bos = new FileOutputStream(thumbnailFile);
            result.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            bos.close();
        } catch (IOException e) {
            Log.e(TAG, "", e);
        } catch (OutOfMemoryError ex) {
            Log.e(TAG,
                    "Unable to decode file " + imagePath + ". OutOfMemoryError.", ex);
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                }
            }
        }
        return result;
    }
}
