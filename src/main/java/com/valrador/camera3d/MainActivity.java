/*
 * Home screen that hosts two menu pages in a swipeable pager, with a settings button and a login
 * avatar. Both pages call back into handlerMenu, which turns each ActionType into an activity
 * launch or a toast. Each onResume reloads the avatar from the stored "userInfo" preference,
 * clears image and selection caches, resets the device login state and registers a new Wi-Fi
 * receiver. onPause unregisters that receiver, so the two calls must stay paired.
 */
package com.valrador.camera3d;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.banner.PictureWeeklyActivity;
import com.valrador.camera3d.base.BaseFragmentActivity;
import com.valrador.camera3d.camera.CameraActivity;
import com.valrador.camera3d.manager.album.ImageAlbumActivity;
import com.valrador.camera3d.manager.album.StereoProvider;
import com.valrador.camera3d.manager.bitmapPool.GalleryBitmapPool;
import com.valrador.camera3d.manager.imageitem.CloudImageItemActivity;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.manager.imageitem.SelectorParameter;
import com.valrador.camera3d.manager.thrift.ThriftClient;
import com.valrador.camera3d.manager.thrift.WifiapBroadcast;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.settings.SetingActivity;
import com.valrador.camera3d.utils.HttpUtil;
import com.valrador.camera3d.widget.GuideViewPager;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.loginsdk.activity.LoginActivity;
import com.valrador.loginsdk.activity.UserInfoActivity;
import com.valrador.loginsdk.utils.PreferencesUtils;
import com.valrador.loginsdk.widget.CircleImageView;
import com.valrador.loginsdk.widget.MyToast;
import com.valrador.vrcamera.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements MenuHandler{
    private GuideViewPager viewpager;
    private PressedImageView setting;
    private CircleImageView loginIcon;
    private ImageView dot1, dot2;
    private ImageView iconLogo;
    /**
     * One toast is shared by getMovieImage and selImages4Vr, and it is created on first use, so
     * whichever method builds it decides its text settings for both.
     */
    private Toast mToast;
    private MainFragment1 mfragment1;
    private MainFragment2 mfragment2;
    /**
     * The order of this list is the page order in the pager, and the dot indicators assume exactly
     * two pages.
     */
    private ArrayList<Fragment> fragmentList;
    private String userInfo;
    private WifiapBroadcast mWifiapBroadcast;
    private IntentFilter mFilter;
    private JSONObject userInfoJsonObject;
    private String headUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView must run first, because initData sets the adapter and listeners on views that
        // initView finds.
        initView();
        initData();
        Storage.renameDirectory(getApplicationContext());
    }


    private void initView() {
        viewpager = (GuideViewPager) findViewById(R.id.viewpager);
        setting = (PressedImageView) findViewById(R.id.setting);
        loginIcon = (CircleImageView) findViewById(R.id.loginIcon);
        dot1 = (ImageView) findViewById(R.id.dot1);
        dot2 = (ImageView) findViewById(R.id.dot2);
        iconLogo = (ImageView) findViewById(R.id.iconLogo);
        //修改logo语言环境
        String country = getResources().getConfiguration().locale.getCountry();
        // The logo is picked by the locale's country code: the China code and the Taiwan code each
        // get their own image, and every other or empty country gets the US image.
        if (!TextUtils.isEmpty(country)) {
            if (country.equals(Locale.CHINA.getCountry())) {
                iconLogo.setImageResource(R.drawable.icon_deep_single);
            } else if (country.equals(Locale.TAIWAN.getCountry())) {
                iconLogo.setImageResource(R.drawable.icon_deep_single_tw);
            } else {
                iconLogo.setImageResource(R.drawable.icon_deep_single_us);
            }
        } else {
            iconLogo.setImageResource(R.drawable.icon_deep_single_us);
        }
        setBackground();

    }

    private void initData() {
        mfragment1 = new MainFragment1();
        // Each fragment gets this activity as its handler before it is attached, so clicks reach
        // handlerMenu.
        mfragment1.setHandler(MainActivity.this);
        mfragment2 = new MainFragment2();
        mfragment2.setHandler(MainActivity.this);
        fragmentList = new ArrayList<>();
        fragmentList.add(mfragment1);
        fragmentList.add(mfragment2);
        viewpager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 highlights the first dot, and any other position highlights the
                // second.
                if (position == 0) {
                    dot1.setImageResource(R.drawable.white_dot);
                    dot2.setImageResource(R.drawable.black_dot);
                } else {
                    dot1.setImageResource(R.drawable.black_dot);
                    dot2.setImageResource(R.drawable.white_dot);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setting.setOnClickListener(onClickListener);
        loginIcon.setOnClickListener(onClickListener);
    }


    /**
     *手机设置及登陆界面
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting:
                    startActivity(SetingActivity.class);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case R.id.loginIcon:
                    // A stored user profile means the user is logged in, so a non-null value opens
                    // the profile screen and null opens login.
                    userInfo = PreferencesUtils.getString(getApplicationContext(), "userInfo");
                    if (userInfo != null) {
                        startActivity(UserInfoActivity.class);
                    } else {
                        startActivity(LoginActivity.class);
                    }
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case R.id.camera_img:
                    startActivity(CameraActivity.class);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void handlerMenu(ActionType actionType) {
        //处理回调信息
        switch (actionType){
            case OPEN_BANNER:
                // A state of -1 means no network, and in that case the banner screen is not opened
                // and nothing is shown.
                int ntsStatues = HttpUtil.getNetworkState(getApplicationContext());
                if(ntsStatues != -1){
                    Intent intent = new Intent(this,PictureWeeklyActivity.class);
                    startActivity(intent);
                }
                break;
            case OPEN_CAMERA:
                startActivity(CameraActivity.class);
                break;
            case OPEN_CONECTION_BOX:
                Toast.makeText(getApplicationContext(),R.string.look_forward,Toast.LENGTH_SHORT).show();
                break;
            case OPEN_CLOUD:
                // This intent is declared in the switch's own scope, so the later cases assign to
                // it without declaring it again. The one under OPEN_BANNER lives only inside its
                // if block.
                Intent intent = new Intent(this, CloudImageItemActivity.class);
                startActivity(intent);
                break;
            case OPEN_POSE:
                getMovieImage();
                break;
            case OPEN_ALUBM:
                // The album screen is reused for several features, and the "ActivityInfo" extra
                // tells it which one to run.
                intent = new Intent(this, ImageAlbumActivity.class);
                intent.putExtra("ActivityInfo", "album");
                intent.putExtra("ActivityAlbumType", "start_2d_3d_album");
                startActivity(intent);
                break;

            case OPEN_SCENE:// vr_mode
                selImages4Vr();
                break;
            // 图像处理
            case OPEN_PHOTO_BEAUTIFY:
                intent = new Intent(this, ImageAlbumActivity.class);
                intent.putExtra("ActivityInfo", "PhotoBeauty");
                intent.putExtra("ActivityAlbumType", "start_2d_3d_album");
                startActivity(intent);
                break;
            case OPEN_DYNAMIC_PHOTOS:
                intent = new Intent(this, ImageAlbumActivity.class);
                intent.putExtra("ActivityInfo", "SpecialEffect");
                intent.putExtra("ActivityAlbumType", "start_2d_3d_album");
                startActivity(intent);
                break;

        }

    }

    private void startActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
        unRegisterReciever();
    }

    @Override
    protected void onResume() {
        super.onResume();
        userInfo = PreferencesUtils.getString(getApplicationContext(), "userInfo");
        if (userInfo != null) {
            try {
                userInfoJsonObject = new JSONObject(userInfo);
                // A stored "headposter" holding the text "null" becomes an empty URL, so the image
                // loader shows the default avatar instead of trying to fetch "null".
                headUrl = userInfoJsonObject.getString("headposter").equals("null") ? ""
                        : userInfoJsonObject.getString("headposter");
                loadImage(headUrl, loginIcon);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            loadImage(null, loginIcon);
        }
        /**
         * clear the picture cache
         */
        GalleryBitmapPool.getInstance().clear();
        // Returning to the home screen drops any device session: the login flag is reset and the
        // Thrift client is freed, and the caches above and below are cleared as well.
        Cam3dApp.getInstance().setmLoginSuccess(false);
        ThriftClient.freeThriftClient();
        ImageLoader.getInstance().clearMemoryCache();
        // The shared selection list is emptied so a later picker starts with nothing selected.
        if (SelectorParameter.getInstance().getmItemList() != null)
            SelectorParameter.getInstance().getmItemList().clear();
        initBroadcast();
    }

    /**
     * 设置背景
     */
    private void setBackground() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Asks the decoder to use the 8-bit alpha format for the pager background.
        opts.inPreferredConfig = Bitmap.Config.ALPHA_8;
        final Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.main_page_bg_default, opts);
        viewpager.setBackGroud(bitmap);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        /** 主要是为了再次进入应用时清除上次储存状态*/
        Bundle bundle = new Bundle();
        // Super writes into a new, empty bundle that is then thrown away, so nothing is saved into
        // outState and a recreated activity starts fresh.
        super.onSaveInstanceState(bundle);
    }

    private void loadImage(String url, ImageView imageview) {
        ImageLoader mImageLoader = ImageLoader.getInstance();
        // Both an empty URL and a failed load show the default avatar. Results are cached in
        // memory and on disk, and the RGB_565 format uses less memory than ARGB_8888.
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.login_consumer)
                .showImageOnFail(R.drawable.login_consumer).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
        mImageLoader.displayImage(url, imageview, mOptions);
    }

    public void initBroadcast() {
        mWifiapBroadcast = new WifiapBroadcast(new WifiapBroadcast.NetWorkChangeListener() {

            @Override
            public void WifiConnected() {

            }

            @Override
            public void wifiShutOff() {
                Cam3dApp.getInstance().setmLoginSuccess(false);
                ThriftClient.closePort();
            }

        });
        mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The broadcast priority is set to the largest possible value.
        mFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mWifiapBroadcast, mFilter);
    }

    private void unRegisterReciever() {
        // Only the receiver from the latest onResume is unregistered, which relies on every
        // onResume being followed by onPause.
        if (this.mWifiapBroadcast != null) {
            unregisterReceiver(this.mWifiapBroadcast);
        }
    }

    private void getMovieImage() {
        // The movie maker opens only when the 3D folder holds at least one stereo file. Otherwise
        // a hint toast is shown.
        boolean hasFile = StereoProvider.hasSteroFileIn3Ddir();
        if (hasFile) {
            Intent intent = new Intent(this,
                    ImageItemActivity.class);
            intent.putExtra("ActivityInfo", "movie_maker");
            intent.putExtra("start_in_3d_album", true);
            startActivity(intent);
        } else {
            if (mToast == null) {
                mToast = MyToast.makeText(this, R.string.photo_hint, Toast.LENGTH_SHORT);
                setShowLanguageEnv(MyToast.textView);
            }
            mToast.show();
        }
    }
    /**
     * set the text factor to match the language environment
     */
    private void setShowLanguageEnv(TextView textView) {
        Locale defaultlocal = Locale.getDefault();
        String language = defaultlocal.getLanguage();
        String country = defaultlocal.getCountry().toLowerCase();
        // Only simplified Chinese and English change the text width and size. All other locales
        // keep the toast's defaults.
        if ("zh".equals(language)) {
            if ("cn".equals(country)) {// 中文简体
                textView.setMaxEms(19);
                textView.setTextSize(14);
            }
        } else if ("en".equals(language)) {//英文
            textView.setMaxEms(29);
            textView.setTextSize(14);
        }
    }
    private void selImages4Vr() {
        boolean hasFile = StereoProvider.hasSteroFileIn3Ddir();
        if (hasFile) {
            Intent intent = new Intent(this, ImageItemActivity.class);
            intent.putExtra("ActivityInfo",
                    "vr_activity");
            intent.putExtra("start_in_3d_album", true);

            startActivity(intent);
        } else {
            if (mToast == null) {
                mToast = MyToast.makeText(this, R.string.photo_hint,
                        Toast.LENGTH_SHORT);
            }
            mToast.show();
        }
    }

    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment built in initData, so the pager shows those same instances
            // instead of creating new ones.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

}
