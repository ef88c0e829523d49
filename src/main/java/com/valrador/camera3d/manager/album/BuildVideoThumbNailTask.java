/*
 * Fetches a MediaStore video thumbnail for one adapter cell off the UI thread, reusing bitmaps
 * from the shared GalleryBitmapPool. A task found cancelled when its work begins only asks
 * MediaStore to cancel the pending thumbnail request for the id. Otherwise it loads a MINI_KIND
 * thumbnail, then a MICRO_KIND one, decoding into a pooled 96x96 bitmap when one exists and
 * returning that buffer to the pool when the decoder does not adopt it. An optional shared Vector
 * records the task in onPreExecute and drops it in onPostExecute after a successful decode.
 */
package com.valrador.camera3d.manager.album;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valrador.camera3d.manager.bitmapPool.GalleryBitmapPool;

import java.util.Vector;

public class BuildVideoThumbNailTask extends AsyncTask<Void, Void, Bitmap> {

    private Vector<BuildVideoThumbNailTask> taskVector = null;
    /**
     * Target view; if it is not visible just before the task starts, the task cancels itself.
     */
    private ImageView iv = null;

    private ProgressBar bar = null;
    private ImageView videoPlay = null;
    private String videoId;
    private ViewGroup mParent = null;
    private BaseAdapter item;
    private Context context;

    public BuildVideoThumbNailTask(Context context, String videoId,
            BaseAdapter item) {
        this.context = context;
        this.item = item;
        this.videoId = videoId;
    }

    public void setView(ImageView iv, ProgressBar bar, ImageView videoPlay) {
        this.iv = iv;
        this.bar = bar;
        this.videoPlay = videoPlay;
    }

    public void setTaskVector(Vector<BuildVideoThumbNailTask> taskVectors) {
        this.taskVector = taskVectors;
    }

    public void setParentGroupView(ViewGroup parent) {
        this.mParent = parent;
    }

    @Override
    protected void onPreExecute() {
        if (this.taskVector != null) {
            this.taskVector.addElement(this);
        }
        if (this.iv != null) {
            if (this.iv.getVisibility() != View.VISIBLE) {
                this.cancel(true);
            }
        }
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        ContentResolver cr = context.getContentResolver();
        if (this.videoId != null) {
            // A null id skips all work and yields null; a non-numeric id throws
            // NumberFormatException here, outside the try, so it leaves doInBackground.
            Long origId = Long.valueOf(this.videoId);
            if (isCancelled()) {
                // Reached when the task was cancelled before starting, for example by onPreExecute
                // for a hidden view.
                MediaStore.Video.Thumbnails.cancelThumbnailRequest(cr, origId);
            } else {
                Bitmap result = null;
                try{
                    result = MediaStore.Video.Thumbnails.getThumbnail(cr, origId, MediaStore.Video.Thumbnails.MINI_KIND, null);
                    Bitmap pooled = GalleryBitmapPool.getInstance().get(96, 96);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    if(pooled != null){
                        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        opts.inBitmap = pooled;
                        try{
                            result = MediaStore.Video.Thumbnails.getThumbnail(cr, origId, MediaStore.Video.Thumbnails.MICRO_KIND, opts);
                            // A returned bitmap other than the pooled buffer means the buffer was
                            // not adopted, so it goes back to the pool.
                            if(opts.inBitmap != null && opts.inBitmap != result){
                                GalleryBitmapPool.getInstance().put(opts.inBitmap);
                                opts.inBitmap = null;
                            }
                        }catch(IllegalArgumentException e){
                            if(opts.inBitmap != null){
                                GalleryBitmapPool.getInstance().put(opts.inBitmap);
                                opts.inBitmap = null;
                            }
                            // opts no longer carries inBitmap, so this retry decodes into a newly
                            // allocated bitmap.
                            result = MediaStore.Video.Thumbnails.getThumbnail(cr, origId, MediaStore.Video.Thumbnails.MICRO_KIND, opts);
                        }
                    }else{
                        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        result = MediaStore.Video.Thumbnails.getThumbnail(cr, origId, MediaStore.Video.Thumbnails.MICRO_KIND, opts);
                    }
                    // A decoded bitmap is returned; on the failure path it goes back to the pool.
                    if(result != null){
                        return result;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    if(result != null){
                        GalleryBitmapPool.getInstance().put(result);
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Only successful tasks are removed; a null result or a cancelled task stays in
        // taskVector.
        if (this.taskVector != null && bitmap != null) {
            this.taskVector.removeElement(this);
        }
    }

}
