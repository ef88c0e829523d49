/*
 * Runs the selection bar under the album grid: a strip of chosen items and a start button whose
 * label shows their count. addItem and removeItem keep mCount in step with the strip. They switch
 * the button between an inactive look and a clickable one around the SelectorParameter minimum,
 * and addItem refuses items past the maximum with a warning toast. Tapping the button collects the
 * items from ImageSelectorAdapter and opens either the dynamic photo screen with their paths or
 * the movie maker with the items. update() swaps in a new parameter set and rebuilds the strip.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.movie.MovieMakerActivity;
import com.valrador.camera3d.photoeditor.DynamicPhotosActivity;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.loginsdk.widget.MyToast;
import com.valrador.vrcamera.R;

import java.util.ArrayList;
import java.util.List;

public class ImageSelector implements View.OnClickListener{

    private Context mContext;
    private RelativeLayout mLayout;
    private LinearLayout mRootLayout;
    private ImageSelectorView mSelectView;
    private PressedImageView mStartBackground;
    private DisplayImageOptions mOption;
    private ImageSelectorAdapter mAdapter;
    private FrameLayout mStartMakeLayout;
    private TextView mStartTv;
    private TextView mHintTv;
    private SelectorParameter mPara;
    private List<ImageItem>mItemList = new ArrayList<ImageItem>();
    private final String TAG = ImageSelector.class.getSimpleName();
    /**
     * Mirrors the adapter's item count so add and remove can compare it with the minimum and
     * maximum.
     */
    private int mCount;
    private int MAX;
    /**
     * Built on the first over-limit add and reused after that; update() drops it so the next
     * warning uses the new parameter's text.
     */
    private Toast mToast;
    
    /**
     * initView runs before the adapter exists, so it reads the initial count from the parameter's
     * list directly.
     */
    public ImageSelector(Context context, RelativeLayout layout, DisplayImageOptions options, SelectorParameter parameter){
        mContext = context;
        mLayout = layout;
        mPara = parameter;
        mOption = options;
        initView();
        mAdapter = new ImageSelectorAdapter(mContext, mPara.getmItemList(), mOption, new ImageSelectorAdapter.OnItemClickListener() {
            
            @Override
            public void onClick(View view, int pos) {
                // Tapping an item in the strip removes it through removeItem.
                removeItem(view,pos);
            }
        });
        mSelectView.initDatas(mAdapter);
        mCount = mAdapter.getCount();
    }
    
    public void update(SelectorParameter para) {
        this.mPara = para;
        mToast = null;
        mHintTv.setText(this.mPara.getmTextResId());
        mAdapter.setData(para.getmItemList());
        mCount = mAdapter.getCount();
        // Below the minimum the button is reset to inactive; otherwise the label shows the count
        // and the button becomes clickable.
        if (mCount < mPara.getmMinPhoto()) {
            changeStartMode(true, 0);
        } else {
            changeItemNum(mCount);
            changeStartMode(false, mCount);
        }
        mSelectView.initDatas(mAdapter);
    }
    

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.gallery_selector_container, mLayout);
        mRootLayout = (LinearLayout) mLayout.findViewById(R.id.id_gallery_image_selectionbar);
        mStartMakeLayout = (FrameLayout) mRootLayout.findViewById(R.id.start_make);
        mStartBackground = (PressedImageView) mRootLayout.findViewById(R.id.start_make_image);
        mStartTv = (TextView) mRootLayout.findViewById(R.id.start_make_text);
        mHintTv = (TextView) mRootLayout.findViewById(R.id.hint_number);
        mHintTv.setText(this.mPara.getmTextResId());
        mSelectView = (ImageSelectorView) mRootLayout.findViewById(R.id.id_selectionbar);
        int size = mPara.getmItemList().size();
        // Unless the initial list already meets the minimum, the button keeps the look it has in
        // the layout.
        if (size >= mPara.getmMinPhoto()) {
            changeStartMode(false, size);
        }
    }
    
    /**
     * The inactive state clears the layout's listener, while the active state sets the listener on
     * the image, so onClick sees start_make_image. Example: num 3 labels the button with the
     * start_make text followed by (3).
     */
    private void changeStartMode(boolean intial, int num) {
        if (intial) {
            mStartBackground.setImageResource(R.drawable.select_image_init);
            mStartTv.setText(R.string.start_make);
            mStartBackground.setClickable(false);
            mStartMakeLayout.setOnClickListener(null);
            mStartMakeLayout.setClickable(false);
        }else {
            mStartBackground.setImageResource(R.drawable.select_image_start);
            String start = mContext.getString(R.string.start_make);
            mStartTv.setText(start + "("+Integer.valueOf(num).toString()+")");
            mStartBackground.setClickable(true);
            mStartBackground.setOnClickListener(this);
        }

        
    }
    
    /**
     * Only relabels the button; whether it is clickable stays as changeStartMode last set it.
     */
    private void changeItemNum(int num) {
        String start = mContext.getString(R.string.start_make);
        mStartTv.setText(start + "("+Integer.valueOf(num).toString()+")");
        mStartTv.invalidate();
    }

    public void addItem(ImageItem item) {
        // At or above the maximum the item is rejected and only the warning is shown.
        if (mCount >= mPara.getmMaxPhoto()) {
            if (mToast == null) {
                mToast = MyToast.makeText(mContext, mPara.getmWarningResId(), Toast.LENGTH_SHORT);
            }
            mToast.show();
        } else {
            mAdapter.addItem(item);
            mSelectView.update(mAdapter, ImageSelectorView.CHANGE_MODE.ADD, mAdapter.getCount()-1, null);
            mSelectView.invalidate();
            mCount ++;
            // Example with minimum 2: the second add activates the button, the third only relabels
            // it to (3), and a first add keeps it inactive.
            if (mCount == mPara.getmMinPhoto()) {
                changeStartMode(false, mCount);
            } else if (mCount > mPara.getmMinPhoto()){
                changeItemNum(mCount);
            } else {
                changeStartMode(true, mCount);
            }
             
            
        }
    }
    
    public void removeItem(View view, int position) {
        // Removal from the strip is handed to ImageSelectorView in REMOVE mode together with the
        // tapped view, and mCount is then lowered to match.
        mSelectView.update(mAdapter, ImageSelectorView.CHANGE_MODE.REMOVE ,position, view);
        mCount --;
        // Dropping below the minimum resets the label to plain text and makes the button
        // unclickable again.
        if (mCount < mPara.getmMinPhoto()) {
            changeStartMode(true, 0);
        } else {
            changeItemNum(mCount);
        }
        mSelectView.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.start_make_image:
            startActivity();
            break;

        default:
            break;
        }
    }
    
    private void startActivity() {
        // SPECIAL_EFFECT sends a String array of paths under PIC_PATH, and MOVIE_MAKER sends the
        // ImageItem list itself under imagelist. Any other start value opens nothing.
        if (mPara.getmStart() == SelectorParameter.START.SPECIAL_EFFECT) {
            ArrayList<String> pathList = new ArrayList<String>();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                ImageItem item = (ImageItem)mAdapter.getItem(i);
                pathList.add(item.mImagePath);
            }
            String[] pathStrings = pathList.toArray(new String[pathList.size()]);
            for (String item: pathStrings) {
                Log.d("ImageSelector", "the value is:"+item);
            }
            Intent intent = new Intent(mContext, DynamicPhotosActivity.class);
            intent.putExtra ("PIC_PATH", pathStrings);
            mContext.startActivity(intent);
        } else if (mPara.getmStart() == SelectorParameter.START.MOVIE_MAKER) {
            ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                ImageItem item = (ImageItem)mAdapter.getItem(i);
                dataList.add(item);
            }
            Intent intent = new Intent(mContext, MovieMakerActivity.class);
            intent.putExtra("imagelist", dataList);
            mContext.startActivity(intent);
        }
    }
}
