/*
 * Builds item views for a list of ItemData, each an image resource id plus a label. getView
 * inflates the configured item layout once per new view and caches its image and text children in
 * a ViewHolder stored as the view's tag. It then fills those children for the requested position.
 * The adapter also holds display flags and a focus index for outside code to read and write;
 * within this class they are only stored and returned.
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrador.vrcamera.R;

import java.util.List;

public class S3dScrollViewAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's list is kept by reference, so getCount and getView see later changes to it.
     */
    private List<ItemData> mDatas;
    private boolean mItemUseImageBackground = false;
    private boolean mSetSeparator = false;
    /**
     * Default item layout; constructors taking layoutId replace it. Any layout used must contain
     * id_index_item_image and id_index_item_text, because getView uses both.
     */
    private int mItemLayoutId = R.layout.camera_s3d_scrollview_item;
    private boolean mHideText = false;
    /**
     * -1 means no item has focus until setFocusIndex is called.
     */
    private int mFocusIndex = -1;

    /**
     * Each constructor overload sets only the options it takes; the rest keep their field
     * defaults.
     */
    public S3dScrollViewAdapter(Context context, List<ItemData> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = data;
    }

    public S3dScrollViewAdapter(Context context, List<ItemData> data, boolean bUseImageBackground) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = data;
        mItemUseImageBackground = bUseImageBackground;
    }

    public S3dScrollViewAdapter(Context context, List<ItemData> data, boolean bUseImageBackground, boolean setSeparator) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = data;
        mItemUseImageBackground = bUseImageBackground;
        mSetSeparator = setSeparator;
    }

    public S3dScrollViewAdapter(Context context, List<ItemData> data, boolean bUseImageBackground, int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = data;
        mItemUseImageBackground = bUseImageBackground;
        mItemLayoutId = layoutId;
    }

    public S3dScrollViewAdapter(Context context, List<ItemData> data, boolean bUseImageBackground, int layoutId, boolean bHideText) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = data;
        mItemUseImageBackground = bUseImageBackground;
        mItemLayoutId = layoutId;
        mHideText = bHideText;
    }

    public int getCount() {
        return mDatas.size();
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public long getItemId(int position) {
        // The id is the position itself, so item 3 has id 3.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled view already carries its ViewHolder in its tag, so the findViewById lookups
        // run only when a view is first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing parent with attach false gives the item layout params suited to the parent
            // without adding it as a child.
            convertView = mInflater.inflate(mItemLayoutId, parent, false);
            viewHolder.mImg = (ImageView) convertView.findViewById(R.id.id_index_item_image);
            viewHolder.mText = (TextView) convertView.findViewById(R.id.id_index_item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // mImageID is an Integer and is unboxed for setImageResource.
        viewHolder.mImg.setImageResource(mDatas.get(position).mImageID);
        // With mHideText set, the label is made INVISIBLE, so it still takes its space, and its
        // text is left untouched.
        if (mHideText) {
            viewHolder.mText.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mText.setText(mDatas.get(position).mText);
        }
        return convertView;
    }

    public boolean hasSeparator() {
        return mSetSeparator;
    }

    public void setFocusIndex(int focus) {
        mFocusIndex = focus;
    }

    public int getFocusIndex() {
        return mFocusIndex;
    }

    private class ViewHolder {
        ImageView mImg;
        TextView mText;
    }

    /**
     * Value pair read by getView through package-private fields.
     */
    public static class ItemData {
        Integer mImageID;
        String mText;

        public ItemData(Integer imageID, String text) {
            super();
            mImageID = imageID;
            mText = text;
        }


    }
}
