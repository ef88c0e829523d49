/*
 * Lets the user pick a sticker from one of five categories, places it as a draggable view over the
 * photo, and reports where and how large it sits in photo pixels. The category bar click sets the
 * current category and calls showPasterBar, which rebuilds the sticker bar from two parallel lists
 * of drawable ids. A sticker click inflates a single sticker view into the image layout and
 * broadcasts the chosen image id. Callers should call getPasterPositon before
 * getPasterScaleMatrix, because only getPasterPositon sets the view-to-photo ratio. closePaster,
 * also run by onReset, removes the view and clears the chosen ids.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valrador.camera3d.photoeditor.ui.SingleFingerView;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.widget.S3dHorizontalScrollView;
import com.valrador.camera3d.widget.S3dHorizontalScrollView.OnItemClickListener;
import com.valrador.camera3d.widget.S3dScrollViewAdapter;
import com.valrador.camera3d.widget.S3dScrollViewAdapter.ItemData;
import com.valrador.vrcamera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditorPasterView extends EditorModeView {
    private static final String TAG = "EditorPasterView";
    protected View mCategoryBar;
    protected S3dScrollViewAdapter mCategoryBarAdapter;
    protected List<S3dScrollViewAdapter.ItemData> mCategoryBarDatas;
    /**
     * The one sticker view on the photo, or null when none is shown; a new pick replaces it rather
     * than adding a second.
     */
    private View mSingleView;
    /**
     * Image view inside the sticker view; its size, position and rotation are what get mapped back
     * to photo pixels.
     */
    private ImageView mPasterImage;
    /**
     * Photo pixels per on-screen pixel, set only by getPasterPositon and read by
     * getPasterScaleMatrix; it is 0 until the first position call.
     */
    private float mImageScaleRatio;
    /**
     * Category in which the current sticker was picked, or -1 when none is picked; compared with
     * mCurrCategoryId to decide whether to re-highlight it.
     */
    private int mCategoryId = -1;
    /**
     * Category currently shown in the sticker bar. It starts at 0 because the constructor already
     * shows group 0.
     */
    private int mCurrCategoryId = 0;
    /**
     * Index of the picked sticker within its category's list, or -1 when none is picked.
     */
    private int mPasterId = -1;
    /**
     * Drags a view by raw-pointer deltas and keeps it within mScreenWidth by mScreenHeight.
     */
    public class OnTouchMoveListener implements View.OnTouchListener {
        int lastX, lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            CamLog.i(TAG, "layout ontouch pointer %p " + v);
            switch (action) {
                case MotionEvent.ACTION_DOWN :
                    // Raw coordinates are used because they are screen-based, so moving the view
                    // does not shift the reference point between events.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE :
                    // Delta since the last event, not since the touch began, because lastX and
                    // lastY are refreshed after each move.
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;
                    int left = v.getLeft() + dx;
                    int top = v.getTop() + dy;
                    int right = v.getRight() + dx;
                    int bottom = v.getBottom() + dy;
                    // Each edge is clamped while the size is kept: with width 100, a left of -20
                    // becomes left 0 and right 100.
                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
                    }
                    // The right and bottom checks run after the left and top ones, so a view wider
                    // than the screen ends up aligned to the right or bottom edge.
                    if (right > mScreenWidth) {
                        right = mScreenWidth;
                        left = right - v.getWidth();
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = top + v.getHeight();
                    }
                    if (bottom > mScreenHeight) {
                        bottom = mScreenHeight;
                        top = bottom - v.getHeight();
                    }
                    v.layout(left, top, right, bottom); //更新图片的上下左右边界位置
                    // Stored only after layout, so the next move adds just the new motion.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
            }
            return true;
        }
    }
    public EditorPasterView(Activity activity
            , boolean isLandScape
            , ViewGroup rootView
            , Bitmap photo) {
        // The footer layout depends on orientation; the rest of the setup runs after the base view
        // is built.
        super(activity , isLandScape
                , rootView
                , isLandScape ? R.layout.editor_footer_scroll_land : R.layout.editor_footer_double_scroll
                , photo);
        initView();
        showCategoryBar();
        // Group 0 is shown first, which is why mCurrCategoryId starts at 0.
        showPasterBar(0);
    }

    private void initView() {
        if (mTitleView != null) {
            mTitleView.setText(R.string.photoeditor_paster);
        }
    }

    private void showCategoryBar() {

        mCategoryBar = mActivity.findViewById(R.id.selectionbar_category);

        // Five entries, whose positions 0 to 4 match the switch cases in showPasterBar.
        mCategoryBarDatas = new ArrayList <S3dScrollViewAdapter.ItemData>(Arrays.asList(
                new ItemData(R.drawable.ic_paster_category1, " "),
                new ItemData(R.drawable.ic_paster_category2, " "),
                new ItemData(R.drawable.ic_paster_category3, " "),
                new ItemData(R.drawable.ic_paster_category4, " "),
                new ItemData(R.drawable.ic_paster_category5, " ")
                ));
        mCategoryBarAdapter = new S3dScrollViewAdapter(mActivity, mCategoryBarDatas
                , true, R.layout.editor_paster_group_item, true);
        // Listener and data are wired only when the bar is the custom scroll view; any other view
        // is left empty.
        if (mCategoryBar instanceof S3dHorizontalScrollView) {
            ((S3dHorizontalScrollView) mCategoryBar).setOnItemClickListener(
                    new OnItemClickListener() {
                        public void onClick(View view, int position) {
                            // The shown category is recorded before the bar is rebuilt, so a
                            // sticker clicked later is filed under this category.
                            mCurrCategoryId = position;
                            view.setSelected(true);
                            showPasterBar(position);
                        }
                    });
            ((S3dHorizontalScrollView) mCategoryBar).initDatas(mCategoryBarAdapter);
            // Item 0 gets the highlight background to match the group shown by the constructor.
            View item = ((S3dHorizontalScrollView) mCategoryBar).getItemByIndex(0);
            if (item != null) {
                item.setBackgroundResource(R.drawable.ic_paster_group_bg);
            }
        }
    }

    private void showPasterBar(int pasterGroup) {

        if (mSelectionBar != null) {
            // Each case replaces both lists together; a group outside 0 to 4 leaves whatever lists
            // were set before.
            switch (pasterGroup) {
                case 0 :
                    // Small icons for the bar; entry i must pair with entry i of mImageList, which
                    // the sticker click loads at full size.
                    mIconsList = new ArrayList<Integer>(Arrays.asList(R.drawable.ic_paster_merry1
                            , R.drawable.ic_paster_merry2
                            , R.drawable.ic_paster_anniversary
                            , R.drawable.ic_paster_beach
                            , R.drawable.ic_paster_summertime
                            , R.drawable.ic_paster_summer
                            , R.drawable.ic_paster_anniversary
                            , R.drawable.ic_paster_iloveu1
                            , R.drawable.ic_paster_iloveu2
                            , R.drawable.ic_paster_holiday1
                            , R.drawable.ic_paster_holiday2
                            , R.drawable.ic_paster_travel1
                            , R.drawable.ic_paster_travel2
                            , R.drawable.ic_paster_travel3
                            , R.drawable.ic_paster_girl1
                            , R.drawable.ic_paster_birthday1
                            , R.drawable.ic_paster_birthday2
                            , R.drawable.ic_paster_birthday3
                            ));

                    mImageList = new ArrayList<Integer>(Arrays.asList(R.drawable.image_paster_merry1
                            , R.drawable.image_paster_merry2
                            , R.drawable.image_paster_anniversary
                            , R.drawable.image_paster_beach
                            , R.drawable.image_paster_summertime
                            , R.drawable.image_paster_summer
                            , R.drawable.image_paster_anniversary
                            , R.drawable.image_paster_iloveu1
                            , R.drawable.image_paster_iloveu2
                            , R.drawable.image_paster_holiday1
                            , R.drawable.image_paster_holiday2
                            , R.drawable.image_paster_travel1
                            , R.drawable.image_paster_travel2
                            , R.drawable.image_paster_travel3
                            , R.drawable.image_paster_girl1
                            , R.drawable.image_paster_birthday1
                            , R.drawable.image_paster_birthday2
                            , R.drawable.image_paster_birthday3
                            ));
                    break;
                case 1 :
                    mIconsList = new ArrayList<Integer>(Arrays.asList(R.drawable.ic_paster_spirit1
                            , R.drawable.ic_paster_spirit2
                            , R.drawable.ic_paster_spirit3
                            , R.drawable.ic_paster_spirit4
                            , R.drawable.ic_paster_heart3
                            , R.drawable.ic_paster_heart4
                            , R.drawable.ic_paster_heart5
                            , R.drawable.ic_paster_star1
                            , R.drawable.ic_paster_moon1
                            , R.drawable.ic_paster_moon2
                            , R.drawable.ic_paster_moon3
                            , R.drawable.ic_paster_bikini1
                            , R.drawable.ic_paster_cake1
                            , R.drawable.ic_paster_shoe1
                            , R.drawable.ic_paster_mustacke1
                            , R.drawable.ic_paster_flower1
                            , R.drawable.ic_paster_flower2
                            , R.drawable.ic_paster_crown1
                            , R.drawable.ic_paster_antler1
                            , R.drawable.ic_paster_bird1
                            , R.drawable.ic_paster_glove1
                            , R.drawable.ic_paster_tree1
                            , R.drawable.ic_paster_lock1
                            , R.drawable.ic_paster_sun1
                            , R.drawable.ic_paster_angle1
                            , R.drawable.ic_paster_tower1
                            , R.drawable.ic_paster_rabbit1
                            , R.drawable.ic_paster_bear1
                            , R.drawable.ic_paster_snow1
                            , R.drawable.ic_paster_snowman1
                            , R.drawable.ic_paster_glass1
                            , R.drawable.ic_paster_glass2
                            ));

                    mImageList = new ArrayList<Integer>(Arrays.asList(R.drawable.image_paster_spirit1
                            , R.drawable.image_paster_spirit2
                            , R.drawable.image_paster_spirit3
                            , R.drawable.image_paster_spirit4
                            , R.drawable.image_paster_heart3
                            , R.drawable.image_paster_heart4
                            , R.drawable.image_paster_heart5
                            , R.drawable.image_paster_star1
                            , R.drawable.image_paster_moon1
                            , R.drawable.image_paster_moon2
                            , R.drawable.image_paster_moon3
                            , R.drawable.image_paster_bikini1
                            , R.drawable.image_paster_cake1
                            , R.drawable.image_paster_shoe1
                            , R.drawable.image_paster_mustacke1
                            , R.drawable.image_paster_flower1
                            , R.drawable.image_paster_flower2
                            , R.drawable.image_paster_crown1
                            , R.drawable.image_paster_antler1
                            , R.drawable.image_paster_bird1
                            , R.drawable.image_paster_glove1
                            , R.drawable.image_paster_tree1
                            , R.drawable.image_paster_lock1
                            , R.drawable.image_paster_sun1
                            , R.drawable.image_paster_angel1
                            , R.drawable.image_paster_tower1
                            , R.drawable.image_paster_rabbit1
                            , R.drawable.image_paster_bear1
                            , R.drawable.image_paster_snow1
                            , R.drawable.image_paster_snowman1
                            , R.drawable.image_paster_glass1
                            , R.drawable.image_paster_glass2
                            ));
                    break;
                case 2 :
                    mIconsList = new ArrayList<Integer>(Arrays.asList(R.drawable.ic_paster_group31
                            , R.drawable.ic_paster_group32
                            , R.drawable.ic_paster_group33
                            , R.drawable.ic_paster_group34
                            , R.drawable.ic_paster_group35
                            , R.drawable.ic_paster_group36
                            , R.drawable.ic_paster_group37
                            , R.drawable.ic_paster_group38
                            , R.drawable.ic_paster_group39
                            ));

                    mImageList = new ArrayList<Integer>(Arrays.asList(R.drawable.paster_group31
                            , R.drawable.paster_group32
                            , R.drawable.paster_group33
                            , R.drawable.paster_group34
                            , R.drawable.paster_group35
                            , R.drawable.paster_group36
                            , R.drawable.paster_group37
                            , R.drawable.paster_group38
                            , R.drawable.paster_group39
                            ));
                    break;
                case 3 :
                    mIconsList = new ArrayList<Integer>(Arrays.asList(R.drawable.ic_paster_group41
                            , R.drawable.ic_paster_group42
                            , R.drawable.ic_paster_group43
                            , R.drawable.ic_paster_group44
                            , R.drawable.ic_paster_group45
                            , R.drawable.ic_paster_group46
                            , R.drawable.ic_paster_group47
                            , R.drawable.ic_paster_group48
                            , R.drawable.ic_paster_group49
                            , R.drawable.ic_paster_group410
                            ));

                    mImageList = new ArrayList<Integer>(Arrays.asList(R.drawable.paster_group41
                            , R.drawable.paster_group42
                            , R.drawable.paster_group43
                            , R.drawable.paster_group44
                            , R.drawable.paster_group45
                            , R.drawable.paster_group46
                            , R.drawable.paster_group47
                            , R.drawable.paster_group48
                            , R.drawable.paster_group49
                            , R.drawable.paster_group410
                            ));
                    break;

                case 4 :
                    mIconsList = new ArrayList<Integer>(Arrays.asList(R.drawable.ic_paster_group51
                            , R.drawable.ic_paster_group52
                            , R.drawable.ic_paster_group53
                            , R.drawable.ic_paster_group54
                            , R.drawable.ic_paster_group55
                            , R.drawable.ic_paster_group56
                            , R.drawable.ic_paster_group57
                            , R.drawable.ic_paster_group58
                            , R.drawable.ic_paster_group59
                            , R.drawable.ic_paster_group510
                            , R.drawable.ic_paster_group511
                            , R.drawable.ic_paster_group512
                            , R.drawable.ic_paster_group513
                            , R.drawable.ic_paster_group514
                            , R.drawable.ic_paster_group515
                            , R.drawable.ic_paster_group516
                            ));

                    mImageList = new ArrayList<Integer>(Arrays.asList(R.drawable.paster_group51
                            , R.drawable.paster_group52
                            , R.drawable.paster_group53
                            , R.drawable.paster_group54
                            , R.drawable.paster_group55
                            , R.drawable.paster_group56
                            , R.drawable.paster_group57
                            , R.drawable.paster_group58
                            , R.drawable.paster_group59
                            , R.drawable.paster_group510
                            , R.drawable.paster_group511
                            , R.drawable.paster_group512
                            , R.drawable.paster_group513
                            , R.drawable.paster_group514
                            , R.drawable.paster_group515
                            , R.drawable.paster_group516
                            ));
                    break;
            }
            // Bar items are rebuilt from the icons with a blank label, one per icon, in the same
            // order.
            mSelectionBarDatas = new ArrayList<ItemData>();
            for (int i = 0; i < mIconsList.size(); i++) {
                mSelectionBarDatas.add(new ItemData(mIconsList.get(i), " "));
            }

            // A new adapter and listener are made on each call, replacing those of the previous
            // category.
            mSelectionBarAdapter = new S3dScrollViewAdapter(mActivity, mSelectionBarDatas
                    , true, R.layout.editor_selection_bar_item_new, true);
            if (mSelectionBar instanceof S3dHorizontalScrollView) {
                ((S3dHorizontalScrollView) mSelectionBar).setOnItemClickListener(
                        new OnItemClickListener() {
                            public void onClick(View view, int position) {
                                // The clicked index and the category shown now are stored together
                                // so the pick can be re-highlighted later.
                                mPasterId = position;
                                mCategoryId = mCurrCategoryId;
                                // Any earlier sticker view is removed first, so at most one
                                // sticker view sits in the image layout.
                                if (mSingleView != null) {
                                    ((ViewGroup) mActivity.findViewById(R.id.image_layout))
                                            .removeView(mSingleView);
                                    mSingleView = null;
                                }
                                // Inflating with the layout as parent attaches the new view to it,
                                // so it can then be found by id from the activity.
                                mInflater.inflate(
                                        R.layout.editor_paster
                                        , (ViewGroup) mActivity.findViewById(R.id.image_layout));
                                mSingleView = mActivity.findViewById(R.id.tiv);
                                mPasterImage = (ImageView) mSingleView.findViewById(
                                        com.valrador.loginsdk.R.id.view);
                                // The index is valid for mImageList only because it is the same
                                // length and order as the icon list that built the bar.
                                mPasterImage.setImageResource(mImageList.get(position));
                                if (mSingleView instanceof SingleFingerView) {
                                    // The resource is decoded just to read its pixel size for
                                    // resetPara, then recycled at once since it is not drawn.
                                    Bitmap pasterImg = BitmapFactory
                                            .decodeResource(mActivity.getResources()
                                                    , mImageList.get(position));
                                    ((SingleFingerView) mSingleView)
                                            .resetPara(pasterImg.getWidth()
                                                    , pasterImg
                                                    .getHeight());
                                    pasterImg.recycle();
                                    mSingleView.invalidate();
                                }
                                // Sends the full-size drawable id, not the bar position, so the
                                // receiver does not depend on the category lists.
                                EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_PRESS_PASTER_ITEM
                                        , mImageList.get(position));
                                view.setSelected(true);
                            }
                        });
                ((S3dHorizontalScrollView) mSelectionBar).initDatas(mSelectionBarAdapter);
                ((S3dHorizontalScrollView) mSelectionBar).reset();
                // After reset, the old pick is highlighted again only when returning to the
                // category it came from; if you pick item 3 in group 1, switch to group 2 and come
                // back, item 3 is re-focused.
                if ((mPasterId != -1) && (mCategoryId == mCurrCategoryId)) {
                    ((S3dHorizontalScrollView) mSelectionBar).setFocusItem(mPasterId);
                }
            }
        }

    }
    // Maps the paster view's top-left corner to pixel coordinates in the photo
    public ArrayList<Integer> getPasterPositon(float pasterWidth, float pasterHeigth) {
        // The photo is fitted inside the image layout either to full height or to full width, and
        // the letterbox offset on the other axis is removed before scaling.
        final float imageW = mPhoto.getWidth();
        final float imageH = mPhoto.getHeight();
        final float pasterImageW = mPasterImage.getWidth();
        final float pasterImageH = mPasterImage.getHeight();
        final float imageRadio = imageW / imageH;
        float imageViewW;
        float imageViewH;
        float pasterViewY;
        float pasterViewX;
        float pasterMidY;
        float pasterMidX;
        final ArrayList<Integer> retList = new ArrayList<Integer>();

        // Fill-height case: the photo spans the layout height and is centred across the screen
        // width.
        if (isFillHeight()) {
            imageViewW = ((FrameLayout) mActivity.findViewById(R.id.image_layout)).getHeight()
                    / (imageH / imageW);
            imageViewH = (float) (((FrameLayout) mActivity.findViewById(R.id.image_layout))
                    .getHeight());
            // Ratio of photo pixels to on-screen pixels, kept in the field for
            // getPasterScaleMatrix.
            mImageScaleRatio = imageH / imageViewH;
            pasterViewY = mPasterImage.getTop();
            // Subtracts the side margin; a view 800 wide on a 1080 screen leaves 140 on each side.
            pasterViewX = mPasterImage.getLeft() - (mScreenWidth - imageViewW) / 2;

        } else {
            imageViewW = (float) (((FrameLayout) mActivity.findViewById(R.id.image_layout))
                    .getWidth());
            // Fill-width case: example photo 4000 by 3000 in a layout 1080 wide and 1500 high
            // gives a shown height of 1080 / 1.333 = 810.
            imageViewH = ((FrameLayout) mActivity.findViewById(R.id.image_layout)).getWidth()
                    / imageRadio;
            mImageScaleRatio = imageW / imageViewW;
            // Continuing the example, the top margin is (1500 - 810) / 2 = 345, so a view top of
            // 445 gives 100.
            pasterViewY = mPasterImage.getTop()
                    - (((FrameLayout) mActivity.findViewById(R.id.image_layout)).getHeight()
                    - imageViewH) / 2;
            pasterViewX = mPasterImage.getLeft();
        }
        // Scaled by the ratio, here 4000 / 1080 ≈ 3.70, so 100 becomes 370; the cast truncates
        // toward zero.
        pasterMidY = pasterViewY * mImageScaleRatio;
        pasterMidX = pasterViewX * mImageScaleRatio;
        retList.add((int) pasterMidX);
        retList.add((int) pasterMidY);

        return retList;
    }

    /**
     * Picks the axis that limits the fit: the one needing the larger shrink factor.
     */
    private boolean isFillHeight() {
        final float imageW = mPhoto.getWidth();
        final float imageH = mPhoto.getHeight();
        float scaleX = imageW / mScreenWidth;
        float scaleY = imageH
                / ((FrameLayout) mActivity.findViewById(R.id.image_layout)).getHeight();

        // Example: a 4000 by 3000 photo, screen width 1080 and layout height 1500 give 3.70 across
        // and 2.0 down, so it is false and the photo fills the width.
        return scaleY > scaleX ? true : false;
    }

    public Matrix getPasterScaleMatrix(float pasterWidth, float pasterHeigth) {
        final float pasterViewW = mPasterImage.getWidth();
        final float pasterViewH = mPasterImage.getHeight();
        // Maps the shown sticker size to photo pixels, then divides by the sticker bitmap size: a
        // view 200 wide with ratio 3.70 over a 370-pixel bitmap scales by 2.0.
        final float scaleWidth = (pasterViewW * mImageScaleRatio) / pasterWidth;
        final float scaleHeight = (pasterViewH * mImageScaleRatio) / pasterHeigth;
        CamLog.i(TAG, "getPasterScaleMatrix mPasterImage.getWidth(): " + mPasterImage.getWidth()
                + " pasterWidth: " + pasterWidth + " mImageScaleRatio: " + mImageScaleRatio);
        CamLog.i(TAG, "getPasterScaleMatrix mPasterImage.getHeight(): " + mPasterImage.getHeight()
                + " pasterHeigth: " + pasterHeigth + " mImageScaleRatio: " + mImageScaleRatio);
        // Only scale is applied here; rotation is read separately through getPasterRotation.
        final Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        CamLog.d(TAG, "getPasterScaleMatrix mPasterImage.getRotation(): "
                + mPasterImage.getRotation());
        return matrix;
    }

    /**
     * Rotation of the sticker image view in degrees, as View.getRotation reports it.
     */
    public float getPasterRotation() {
        return mPasterImage.getRotation();
    }

    /**
     * Removes the sticker view and resets the sticker ids to -1, so no sticker is re-highlighted
     * when a category is shown again. The category shown stays current.
     */
    public void closePaster() {
        // Removes the sticker view from the image layout, the same parent the click handler
        // inflated it into.
        if (mSingleView != null) {
            ((ViewGroup) mActivity.findViewById(R.id.image_layout)).removeView(mSingleView);
            mSingleView = null;
        }
        mCategoryId = -1;
        mPasterId = -1;
    }

    @Override
    public void onReset() {
        // The base reset runs first, then the sticker view and chosen ids are cleared.
        super.onReset();
        closePaster();
    }
}
