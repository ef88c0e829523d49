/*
 * Shows one image cell per entry in a list of drawable names, with each cell holding that drawable
 * decoded at reduced size. getView turns the name at a position into a drawable resource id
 * through the activity's resources. It then reuses or inflates the cell layout and decodes the
 * resource into the cell's image view. refersh only replaces the list reference, so the cells
 * change when the list view next asks the adapter for them.
 */
package com.valrador.camera3d.camera.pose;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valrador.camera3d.utils.XLog;
import com.valrador.vrcamera.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Pose列表适配器。装载Pose缩略图列表数据。
 */
public class PoseItemAdapter extends BaseAdapter {
    XLog log = new XLog(PoseItemAdapter.class);
    private List<String> mImageNameList;

    private Activity mCtx;

    public PoseItemAdapter(Activity context, List<String> list) {
        mImageNameList = list;
        mCtx = context;
    }

    /**
     * Does not call notifyDataSetChanged; the caller decides when the view re-reads the count and
     * cells.
     */
    public void refersh(List<String> newList) {
        mImageNameList = newList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never reached without a list.
        int count = 0;
        if (mImageNameList != null) {
            count = mImageNameList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // The item is the boxed position itself, not the image name at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getIdentifier returns 0 when no drawable has this name, so each name must match a
        // drawable in the app package.
        int resourceID = getResourceID(mImageNameList.get(position));

        if (convertView == null) {
            ViewHolder holder = new ViewHolder();

            convertView = View.inflate(mCtx, R.layout.camera_pose_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_camera_pose);
            holder.imageView.setContentDescription("pose"+position);
            loadImage(resourceID, holder.imageView);
            convertView.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Set again on the recycled path because a reused cell still carries the description
            // of its previous position.
            holder.imageView.setContentDescription("pose"+position);
            loadImage(resourceID, holder.imageView);
        }

        return convertView;
    }

    private int getResourceID(String imageName) {
        int resId = mCtx.getResources().getIdentifier(imageName, "drawable",
                mCtx.getPackageName());
        return resId;
    }

    private void loadImage(int resID, ImageView imageView) {
        InputStream is = mCtx.getResources().openRawResource(resID);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        options.inJustDecodeBounds = false;
        // A sample size of 2 halves each dimension, so a 200x100 drawable decodes to 100x50, a
        // quarter of the pixels.
        options.inSampleSize = 2;
        Bitmap out;
        try {
            out = BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // Nothing further to release.
            }
        }

        // decodeStream returns null for data it cannot decode, and a null bitmap clears the image
        // view.
        imageView.setImageBitmap(out);
    }

    /**
     * Stored as the cell's tag so recycled cells reach their image view without another
     * findViewById.
     */
    class ViewHolder {
        private ImageView imageView;
    }
}
