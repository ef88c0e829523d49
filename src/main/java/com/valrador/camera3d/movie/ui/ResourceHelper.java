/*
 * Builds the data for a filter selection bar from two parallel resource arrays, filter names and
 * filter icons. It also loads template animation frames into a FasterAnimationsContainer.
 * showFilterBar pairs each name with the icon at the same index and wraps the pairs in an
 * S3dScrollViewAdapter that uses the editor_filter_item layout. It then hands that adapter to the
 * bar, and each call replaces the list and adapter built by the previous one.
 */
package com.valrador.camera3d.movie.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;

import com.valrador.camera3d.widget.FasterAnimationsContainer;
import com.valrador.camera3d.widget.S3dHorizontalScrollView;
import com.valrador.camera3d.widget.S3dScrollView;
import com.valrador.camera3d.widget.S3dScrollViewAdapter;
import com.valrador.vrcamera.R;

import java.util.ArrayList;
import java.util.List;

public class ResourceHelper {

    private Context mContext;
    protected ArrayList<Integer> mIconsList;
    protected ArrayList<Integer> mImageList;
    protected String[] mNameList;
    protected List<S3dScrollViewAdapter.ItemData> mSelectionBarDatas;
    protected S3dScrollViewAdapter mSelectionBarAdapter;
    private List<String> groupSourceList=new ArrayList<String>();
    private List<Integer> groupSourceIds=new ArrayList<Integer>();

    public ResourceHelper(Context context) {
        mContext = context;
    }

    public void showFilterBar(View bar) {
        mNameList = mContext.getResources().getStringArray(R.array.camera_filter_names);
        TypedArray typedArray;
        {
            typedArray = mContext.getResources().obtainTypedArray(R.array.camera_filter_icons);
        }
        mSelectionBarDatas = new ArrayList<S3dScrollViewAdapter.ItemData>();
        for (int i = 0; i < mNameList.length; i++) {
            // Names and icons are paired by index, and the name array sets the count; an icon slot
            // with no resource gives id 0.
            mSelectionBarDatas.add(new S3dScrollViewAdapter.ItemData(typedArray.getResourceId(i, 0), mNameList[i]));
        }
        mSelectionBarAdapter = new S3dScrollViewAdapter(mContext,
                mSelectionBarDatas,true,R.layout.editor_filter_item);
        // Any bar that is not an S3dScrollView is cast to S3dHorizontalScrollView, so the caller
        // must pass one of these two types or the cast throws.
        if(bar instanceof S3dScrollView){
        	((S3dScrollView )bar).initDatas(mSelectionBarAdapter);	
        }else{
        	((S3dHorizontalScrollView )bar).initDatas(mSelectionBarAdapter);
        }
        
        typedArray.recycle();
    }

  

    private final int FRAMEPERSECOND = 12;

    private void setFastContainer(int category, FasterAnimationsContainer container) {
        TypedArray typedArray = null;
        // Only category 0 has a frame array; any other category leaves typedArray null and adds no
        // frames.
        if (category == 0) {
        	{
                typedArray = mContext.getResources().obtainTypedArray(R.array.movie_template_1);
            }
        }
        if (typedArray != null) {
            for (int i = 0; i < typedArray.length(); i++) {
                // Each frame gets 1000000 / 12, which truncates to 83333, so 12 frames span just
                // under 1000000 units.
                container.addFrame(i, typedArray.getResourceId(i, 0), 1000000 / FRAMEPERSECOND);
            }
            typedArray.recycle();
        }
    }

}
