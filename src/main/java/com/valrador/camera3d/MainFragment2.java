/*
 * Shows the home page's menu icons and a weekly banner, and forwards icon taps to a MenuHandler
 * host. Creating the view inflates the layout, positions each icon from the screen size, picks
 * locale-specific drawables and shows a placeholder banner. It then starts PictureWeeklyTask,
 * which fetches the weekly picture JSON off the UI thread. On success the task fills smallImgUrl,
 * linkout and bigImgUrl and reloads the banner. These fields are what a tap on the banner passes
 * to BannerActivity.
 */
package com.valrador.camera3d;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.base.BaseFragmentV4;
import com.valrador.camera3d.utils.HttpUtil;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.vrcamera.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment2 extends BaseFragmentV4 implements View.OnClickListener {
	
    private View mMainView;
    
    private PressedImageView iconAlbum;
    private PressedImageView iconConnectBox;
    private PressedImageView iconBanner;
    private PressedImageView iconCloud;
    
    private ImageView fragmentBg;
    private ImageView bannerImage;
    
    private MenuHandler mMenuHandler;
    
	private String smallImgUrl;

	private String linkout;
	
	private String bigImgUrl;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // The view pager is passed only as the parent for layout params, with attachToRoot false;
        // the pager itself adds the returned view.
        mMainView = getActivity().getLayoutInflater().inflate(R.layout.fragment_main_2,
        		(ViewGroup)getActivity().findViewById(R.id.viewpager), false);
        // initView must run before the task starts, because onPostExecute uses bannerImage and the
        // options built in initIconDrawable.
        initView();
        
        new PictureWeeklyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        
        return mMainView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This cast throws ClassCastException if the host activity does not implement MenuHandler.
        // It also replaces any handler passed to setHandler earlier.
        mMenuHandler = (MenuHandler)getActivity();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    public void setHandler(MenuHandler handler) {
        mMenuHandler = handler;
    }
    
    private void initView() {
        iconAlbum = (PressedImageView)mMainView.findViewById(R.id.album);
        iconConnectBox = (PressedImageView)mMainView.findViewById(R.id.connect_box);
        iconBanner = (PressedImageView)mMainView.findViewById(R.id.banner);
        iconCloud = (PressedImageView)mMainView.findViewById(R.id.cloud);
        
        fragmentBg = (ImageView)mMainView.findViewById(R.id.fragmentBg);
        bannerImage = (ImageView)mMainView.findViewById(R.id.weekly_banner);
        
        // The connect-box icon is still positioned and given a listener and drawable, but stays
        // hidden.
        iconConnectBox.setVisibility(View.GONE);
        
        initIconLocation();
        
        iconAlbum.setOnClickListener(this);
        iconConnectBox.setOnClickListener(this);
        iconBanner.setOnClickListener(this);
        iconCloud.setOnClickListener(this);
        bannerImage.setOnClickListener(this);
        
        initIconDrawable();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.banner:
                // Taps before onActivityCreated, or while no handler is set, are silently ignored.
                if (null != mMenuHandler) {
                    mMenuHandler.handlerMenu(MenuHandler.ActionType.OPEN_BANNER);
                }
                break;
            case R.id.connect_box:
                if (null != mMenuHandler) {
                    mMenuHandler.handlerMenu(MenuHandler.ActionType.OPEN_CONECTION_BOX);
                }
                break;
            case R.id.album:
                if (null != mMenuHandler) {
                	mMenuHandler.handlerMenu(MenuHandler.ActionType.OPEN_ALUBM);
                }
                break;
            case R.id.cloud:
                if (null != mMenuHandler) {
                	mMenuHandler.handlerMenu(MenuHandler.ActionType.OPEN_CLOUD);
                }
                break;
            case R.id.weekly_banner:
                // linkout and bigImgUrl are still null if the weekly task has not finished,
                // failed, or the response lacked those keys; the extras are then sent as null.
                Intent intent = new Intent(getActivity(), BannerActivity.class);
                intent.putExtra("linkout", linkout);
                intent.putExtra("bigImgUrl", bigImgUrl);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    
    public String getLinkout(){
    	return linkout;
    }
    
    public String getBigImgUrl(){
    	return bigImgUrl;
    }
    
    public String getSmallImgUrl(){
    	return smallImgUrl;
    }
    
    private void initIconLocation() {
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) iconAlbum.getLayoutParams();
        // Centers the album icon vertically, then lifts it by delta. For example, with
        // screenHeight 1920, iconHW 300 and delta 100, the top margin is (1920-300)/2-100 = 710.
        lp1.topMargin = (screenHeight - iconHW) / 2 - delta;
        iconAlbum.setLayoutParams(lp1);
        
        RelativeLayout.LayoutParams lpCloud = (RelativeLayout.LayoutParams) iconCloud.getLayoutParams();
        lpCloud.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpCloud.topMargin = (screenHeight - iconHW) / 2;
        // Measured from the left edge, so the cloud sits delta left of horizontal center. With
        // screenWidth 1080, iconHW 300 and delta 100, this is (1080-300)/2-100 = 290.
        lpCloud.leftMargin = (screenWidth - iconHW) / 2 - delta;
        iconCloud.setLayoutParams(lpCloud);
        
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) iconBanner.getLayoutParams();
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp2.topMargin = (screenHeight - iconHW) / 2;
        // Mirrors the cloud icon from the right edge, putting the banner icon delta right of
        // center.
        lp2.rightMargin = (screenWidth - iconHW) / 2 - delta;
        iconBanner.setLayoutParams(lp2);
        
        RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) iconConnectBox.getLayoutParams();
        lp4.addRule(RelativeLayout.BELOW, R.id.camera_img);
        // With delta 100 and iconHW 300 this is 200-300+30 = -70, a negative margin that pulls the
        // icon up to overlap camera_img.
        lp4.topMargin = delta * 2 - iconHW + 30;
        iconConnectBox.setLayoutParams(lp4);
        
        // Center the background vertically using the bitmap's decoded bounds only
        RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) fragmentBg.getLayoutParams();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the bounds are decoded, so no bitmap is allocated and the call returns null;
        // opts.outHeight is what the margin needs.
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.ALPHA_8;
        BitmapFactory.decodeResource(this.getResources(), R.drawable.main_fragment_bg, opts);
        // A background taller than the screen gets a negative margin and overflows equally top and
        // bottom. With screen 1920 and image 2208 the margin is -144.
        lp5.topMargin = (screenHeight - opts.outHeight) / 2;
        fragmentBg.setLayoutParams(lp5);
    }
    
    private void initIconDrawable() {
        
        // Only the country code is used. CN selects the plain drawables, TW the _tw set, and any
        // other or empty country the _us set.
        String lang = this.getResources().getConfiguration().locale.getCountry();
        int bannerId;
        if (!TextUtils.isEmpty(lang)) {
            if (lang.equals(Locale.CHINA.getCountry())) {
                iconAlbum.setImageResource(R.drawable.album);
                iconConnectBox.setImageResource(R.drawable.connect_box);
                iconCloud.setImageResource(R.drawable.cloud);
                iconBanner.setImageResource(R.drawable.icon_recommend_zh);
                bannerId = R.drawable.banner_zh;
            } else if (lang.equals(Locale.TAIWAN.getCountry())) {
                iconAlbum.setImageResource(R.drawable.album_tw);
                iconConnectBox.setImageResource(R.drawable.connect_box_tw);
                iconCloud.setImageResource(R.drawable.cloud_tw);
                iconBanner.setImageResource(R.drawable.icon_recommend_tw);
                bannerId = R.drawable.banner_tw;
            } else {
                iconAlbum.setImageResource(R.drawable.album_us);
                iconConnectBox.setImageResource(R.drawable.connect_box_us);
                iconCloud.setImageResource(R.drawable.cloud_us);
                iconBanner.setImageResource(R.drawable.icon_recommend_us);
                bannerId = R.drawable.banner_us;
            }
        } else {
            iconAlbum.setImageResource(R.drawable.album_us);
            iconConnectBox.setImageResource(R.drawable.connect_box_us);
            iconCloud.setImageResource(R.drawable.cloud_us);
            iconBanner.setImageResource(R.drawable.icon_recommend_us);
            bannerId = R.drawable.banner_us;
        }
        
        // The locale's banner drawable covers loading, an empty URL and a failed load. Loaded
        // images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(bannerId)
        .showImageForEmptyUri(bannerId)
        .showImageOnFail(bannerId)
        .cacheInMemory(true).cacheOnDisk(true).build();
        // smallImgUrl is normally still null at this point, so the empty-URI placeholder shows
        // until the task delivers a URL.
        imageLoader.displayImage(smallImgUrl, bannerImage, options);

    }
    
    /**
     * Builds the weekly-picture URL with a lang parameter and fetches it in the background. On the
     * UI thread it then parses the reply and updates the banner fields.
     */
    private class PictureWeeklyTask extends AsyncTask<Void, Void, String> {
        /**
         * Captured when the task is constructed in onCreateView on the UI thread, so
         * doInBackground never touches fragment resources.
         */
        private final Locale locale = getResources().getConfiguration().locale;

        @Override
        protected String doInBackground(Void... params) {

            StringBuffer sb = new StringBuffer(HttpUtil.getUrlPictureWeekly());
            String lang = locale.getLanguage();
            if(null != lang) {
                sb.append("?lang=");
                // zh with country TW gives lang=zh_tw, zh with any other country gives lang=zh,
                // and every other language gives lang=en. For example, zh_TW yields "?lang=zh_tw".
                if(lang.equalsIgnoreCase("zh")) {
                    String country = locale.getCountry();
                    if(null != country) {
                        if(country.equalsIgnoreCase("TW")) {
                            sb.append("zh_tw");
                        } else {
                            sb.append("zh");
                        }
                    }
                } else {
                    sb.append("en");
                }
            }
            return HttpUtil.getPictureWeekly(sb.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            // A null reply leaves the default banner and null fields in place.
            if (null == result) {
                return;
            }
            
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                int rtnNum = jsonObject.getInt("rtn");
                
                // Only rtn 0 is handled; any other code leaves the fields unchanged.
                if(rtnNum == 0) {
                    // Reading data as a string and re-parsing it accepts either a nested JSON
                    // object or a JSON-encoded string.
                    String data = jsonObject.getString("data");
                    
                    JSONObject jsonData = new JSONObject(data);
                    
                    // Each field is overwritten only when its key is present and not JSON null, so
                    // earlier values survive partial replies.
                    if(!jsonData.isNull("url")) {
                        smallImgUrl = jsonData.getString("url");
                    }
                    if(!jsonData.isNull("linkout")) {
                    	linkout = jsonData.getString("linkout");
                    }
                    if(!jsonData.isNull("bigImgUrl")) {
                    	bigImgUrl = jsonData.getString("bigImgUrl");
                    }
                    imageLoader.displayImage(smallImgUrl, bannerImage, options);
                }
                    
                } catch (JSONException e) {
                    // Malformed JSON is only logged; fields set before the failing key keep their
                    // new values.
                    e.printStackTrace();
                }
        }
    }
    
}
