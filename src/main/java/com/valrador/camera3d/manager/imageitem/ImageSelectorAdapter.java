/*
 * Keeps a list of ImageItem entries and builds one row view per entry, each showing a picture
 * loaded from a local file and a close button. getView inflates gallery_select_image_item once per
 * recycled view, stores the two ImageViews in a ViewHolder tag, then loads the thumbnail file if
 * it exists and the full image otherwise, through Universal Image Loader. Tapping a row's close
 * button reports that row's view and position to the OnItemClickListener. The list is shared with
 * callers by reference.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.vrcamera.R;

import java.io.File;
import java.util.List;

public class ImageSelectorAdapter {
    /**
     * Holds the caller's list object itself, so additions and removals made here are visible to
     * whoever passed it in, and theirs are visible here.
     */
    private List<ImageItem> mDatas;
    private LayoutInflater mInflater;
    private Context mContext;
    private DisplayImageOptions mOptions;
    private OnItemClickListener mListener;
    
    /**
     * mListener is read when the close button is clicked, not when the row is bound, so a listener
     * set here also applies to rows already shown.
     */
    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public ImageSelectorAdapter(Context context, List<ImageItem> data, DisplayImageOptions options, OnItemClickListener listener)
    {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = data;
        this.mOptions = options;
        this.mListener = listener;
    }
    public void setData(List<ImageItem> list) {
        this.mDatas = list;
    }
    
    public List<ImageItem> getdata() {
        return mDatas;
    }
    
    /**
     * Null items are skipped here.
     */
    public void addItem(ImageItem item) {
        if (item != null) {
            mDatas.add(item);
        }
    }
    
    /**
     * Removes only the first element that equals item; items that are not present are ignored.
     */
    public void removeItem(ImageItem item) {
        if (mDatas.contains(item)) {
            mDatas.remove(item);
        }
    }
    /**
     * Positions outside 0..size-1 are ignored instead of throwing.
     */
    public void removeItem(int position) {
        if (position < mDatas.size() && position >= 0) {
            mDatas.remove(position);
        }
    }
    public int getCount()
    {
        return mDatas.size();
    }

    /**
     * Returns null for an out-of-range position rather than throwing.
     */
    public Object getItem(int position)
    {
        if(position < mDatas.size() && position >= 0) {
            return mDatas.get(position);
        }
        return null;
    }

    /**
     * The id is the position itself, so ids shift after any removal.
     */
    public long getItemId(int position)
    {
        return position;
    }

    private class ViewHolder {
        ImageView mImg;
        ImageView mCloseImg;
    }

    /**
     * Returns null when the list is empty; otherwise it reuses the ViewHolder tagged on
     * convertView so findViewById runs only for newly inflated rows.
     */
    public View getView(final int position,  View convertView, final ViewGroup parent)
    {
        View view = null;
        if(mDatas.size() == 0) {
            return view;
        }
        ViewHolder viewHolder = null;
        if(convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.gallery_select_image_item, parent, false);
            viewHolder.mImg = (ImageView)convertView.findViewById(R.id.image_view);
            viewHolder.mCloseImg = (ImageView)convertView.findViewById(R.id.close_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageItem item = mDatas.get(position);
        if (item.mThumbnailPath != null) {
            File f = new File(item.mThumbnailPath);
            if (f != null && f.exists()) {
                ImageLoader.getInstance().displayImage("file://" + item.mThumbnailPath, viewHolder.mImg, mOptions);
            } else {
                ImageLoader.getInstance().displayImage("file://" + item.mImagePath, viewHolder.mImg, mOptions);
            }
        } else {
            ImageLoader.getInstance().displayImage("file://" + item.mImagePath, viewHolder.mImg, mOptions);
        }
        
        // Final copies let the anonymous listener capture them; index is fixed at bind time, so it
        // stays the reported position until getView runs again for this row.
        final View temp = convertView;
        final int index = position;
        viewHolder.mCloseImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(temp, index);
                }
                
            }
        });

        view = convertView;

        return view;
    }
    
    public interface OnItemClickListener {
        void onClick(View v, int position);
    }
}
