/*
 * Builds each row of the recommendation list from a PictureRecommend: its poster, its title, and a
 * status label, remaining-days text and action button chosen by category and days left. Tapping
 * the action button stores that item in PictureWeeklyConstant.mPictureRecommend and posts
 * ONCLICK_FROM_LIST to the handler passed in, and that handler decides which screen to open. The
 * list is held by reference, so the owner adds items to it and then calls notifyDataSetChanged.
 */
package com.valrador.camera3d.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.vrcamera.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 随手拍主页adpter
 *
 */
public class PictureAdatper extends BaseAdapter {

    /**
     * These row view fields are overwritten on every getView call. They only ever refer to the row
     * currently being built.
     */
    private LayoutInflater mInflater;
    private TextView mSchedule;
    private TextView mRemainTime;
    private TextView mType;
    private TextView mDiscription;
    private ImageView mPicture;
    private LinearLayout remainTimeLayout;

    /**
     * The caller's list itself, held by reference.
     */
    private List<PictureRecommend> mData = null;
    private Context context;
    private Handler mHandler;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    String TAG = "PictureAdatper";
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public PictureAdatper(Context context, List<PictureRecommend> mData, Handler handler) {
        mInflater = LayoutInflater.from(context);
        this.mData = mData;
        this.context = context;
        this.mHandler = handler;
        mImageLoader = ImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.recommend_adpter_default)
                .showImageForEmptyUri(R.drawable.recommend_adpter_default)
                .showImageOnFail(R.drawable.recommend_adpter_default)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public PictureRecommend getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored. No row inherits GONE
        // visibility or colours set for an earlier item, and the branches below rely on starting
        // from the layout defaults.
        convertView = mInflater.inflate(R.layout.banner_item_picture_weekly, null);

        mSchedule = (TextView) convertView.findViewById(R.id.mSchedule);
        mRemainTime = (TextView) convertView.findViewById(R.id.mRemainTime);
        mType = (TextView) convertView.findViewById(R.id.mType);
        mDiscription = (TextView) convertView.findViewById(R.id.mDiscription);
        mPicture = (ImageView) convertView.findViewById(R.id.mPicture);
        remainTimeLayout = (LinearLayout)convertView.findViewById(R.id.remainTimeLayout);

        //每个推荐的事件
        mType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the item at this row's captured position, then lets the owning activity
                // react to ONCLICK_FROM_LIST.
                PictureWeeklyConstant.mPictureRecommend = mData.get(position);
                mHandler.sendEmptyMessage(PictureWeeklyConstant.ONCLICK_FROM_LIST);
            }
        });

        //加载图片
        switch (PictureWeeklyConstant.NET_STATE_CURR){
            case PictureWeeklyConstant.NET_STATE_NORMAL:
                mImageLoader.displayImage(mData.get(position).getPoster(), mPicture, mOptions);
                break;
            case PictureWeeklyConstant.NET_STATE_STAGING:
                mImageLoader.displayImage(mData.get(position).getPoster(), mPicture, mOptions);
                break;
            case PictureWeeklyConstant.NET_STATE_INNER:
                mImageLoader.displayImage(mData.get(position).getPoster()
                                .replace(PictureWeeklyConstant.DEV_URL_PUB, PictureWeeklyConstant.DEV_IP_PUB),
                        mPicture,mOptions);
                break;
        }

        //文字设置
        mDiscription.setText(mData.get(position).getTitle());
        // The category arrives as a string. parseInt throws NumberFormatException for null or
        // non-numeric values, which would abort building the row.
        int category = Integer.parseInt(mData.get(position).getCategory());
        int daysBetween = mData.get(position).getTimeLeft();
        switch (category){
            case PictureWeeklyConstant.CATEGORY_SOLICIT:
                // For example, 3 days left shows the soliciting label, the remainTime text
                // formatted with 3, and a contribute button. 0 shows the ending label with no day
                // count. -1 hides the count and the button. -2 greys the time area and offers a
                // sample. Values below -2 keep the layout's defaults.
                if(daysBetween > 0){
                    mSchedule.setText(context.getResources().getString(R.string.soliciting));
                    mRemainTime.setText(String.format(context.getResources().getString(R.string.remainTime), daysBetween));
                    mType.setText(context.getResources().getString(R.string.contribute));
                }else if(daysBetween == 0){
                    mSchedule.setText(context.getResources().getString(R.string.toBeEnd));
                    mType.setText(context.getResources().getString(R.string.contribute));
                }else if(daysBetween == -1){
                    mSchedule.setText(context.getResources().getString(R.string.appraising));
                    mRemainTime.setVisibility(View.GONE);
                    mType.setVisibility(View.GONE);
                }else if(daysBetween == -2){
                    mSchedule.setText(context.getResources().getString(R.string.complete));
                    remainTimeLayout.setBackgroundColor(context.getResources().getColor(R.color.gray));
                    mRemainTime.setVisibility(View.GONE);
                    mType.setText(context.getResources().getString(R.string.sample));
                }
                break;
            // While open, selection items get no action button. Any negative value counts as
            // complete and hides the whole time area.
            case PictureWeeklyConstant.CATEGORY_SELECTION:
                if(daysBetween > 0){
                    mSchedule.setText(context.getResources().getString(R.string.soliciting));
                    mRemainTime.setText(String.format(context.getResources().getString(R.string.remainTime), daysBetween));
                    mType.setVisibility(View.GONE);
                }else if(daysBetween == 0){
                    mSchedule.setText(context.getResources().getString(R.string.toBeEnd));
                    mType.setVisibility(View.GONE);
                }else{
                    mSchedule.setText(context.getResources().getString(R.string.complete));
                    mRemainTime.setVisibility(View.GONE);
                    remainTimeLayout.setVisibility(View.GONE);
                    mType.setText(context.getResources().getString(R.string.sample));
                }
                break;
            // General items show only poster and title. Category values other than the three
            // constants leave every view as inflated.
            case PictureWeeklyConstant.CATEGORY_GENERAL:
                mSchedule.setVisibility(View.GONE);
                mRemainTime.setVisibility(View.GONE);
                mType.setVisibility(View.GONE);
                remainTimeLayout.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }
}
