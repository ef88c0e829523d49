/*
 * Builds the first menu page. It inflates the layout, places the icons from screen sizes held by
 * the base class, and picks images for the locale. onClick maps each view id to a
 * MenuHandler.ActionType and passes it on. The handler is set twice: first by setHandler from the
 * activity before attach, then again in onActivityCreated with the host activity.
 */
package com.valrador.camera3d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrador.camera3d.base.BaseFragmentV4;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.vrcamera.R;

import java.util.Locale;

/**
 * First home page. It holds five buttons that forward clicks to the MenuHandler as menu actions.
 */
public class MainFragment1 extends BaseFragmentV4 implements View.OnClickListener {
    private PressedImageView iconCamera,iconPhotoBeautify,iconScene,iconPose,iconDynamicPhotos;
    private View mMainView;
    private ImageView fragmentBg;
    private MenuHandler mMenuHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with no parent, and the view is built once per view creation and
        // returned as this fragment's root.
        mMainView = inflater.inflate(R.layout.fragment_main_1, null);
        initView();
        return mMainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Replaces any handler from setHandler with the host activity. The cast throws
        // ClassCastException if the host does not implement MenuHandler.
        mMenuHandler = (MenuHandler) getActivity();
    }

    public void setHandler(MenuHandler handler) {
        this.mMenuHandler = handler;
    }
    private void initView() {
        // 拍照等按钮初始化
        iconCamera = (PressedImageView) mMainView.findViewById(R.id.camera_img);
        iconPhotoBeautify = (PressedImageView)
                mMainView.findViewById(R.id.photo_beautify);
        iconPose = (PressedImageView) mMainView.findViewById(R.id.pose);
        iconScene = (PressedImageView) mMainView.findViewById(R.id.scene);
        iconDynamicPhotos = (PressedImageView) mMainView.findViewById(R.id.dynamic_photos);

        fragmentBg = (ImageView) mMainView.findViewById(R.id.fragmentBg);
        // Must run after every view above is found, because it changes their layout params
        // directly.
        initIconLocation();
        iconCamera.setOnClickListener(this);
        iconPhotoBeautify.setOnClickListener(this);
        iconPose.setOnClickListener(this);
        iconScene.setOnClickListener(this);
        iconDynamicPhotos.setOnClickListener(this);
        initIconDrawable();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.pose:
                // A click that arrives before any handler is set does nothing.
                if(mMenuHandler!=null){
                    mMenuHandler.handlerMenu(MenuHandler.ActionType.OPEN_POSE);
                }

                break;
            case R.id.camera_img:
                if(mMenuHandler!=null){
                    mMenuHandler.handlerMenu(MenuHandler.ActionType.OPEN_CAMERA);
                }

                break;
            case R.id.photo_beautify:
                if(mMenuHandler!=null){
                    mMenuHandler.handlerMenu(MenuHandler.ActionType.OPEN_PHOTO_BEAUTIFY);
                }
                break;
            case R.id.scene:
                if(mMenuHandler!=null){
                    mMenuHandler.handlerMenu(MenuHandler.ActionType.OPEN_SCENE);
                }
                break;
            case R.id.dynamic_photos:
                if(mMenuHandler!=null){
                    mMenuHandler.handlerMenu(MenuHandler.ActionType.OPEN_DYNAMIC_PHOTOS);
                }
                break;

        }
    }

    /**
     * 初始化各按钮位置
     */
    private void initIconLocation() {
        RelativeLayout.LayoutParams iconCameraLp = (RelativeLayout.LayoutParams) iconCamera
                .getLayoutParams();
        // screenHeight, iconHW and delta are inherited fields. For example, with screenHeight
        // 1920, iconHW 300 and delta 100, the top margin is (1920 - 300) / 2 - 100 = 710, which
        // lifts the camera icon 100 px above the vertical center.
        iconCameraLp.topMargin = (screenHeight - iconHW) / 2 - delta;
        iconCamera.setLayoutParams(iconCameraLp);

        RelativeLayout.LayoutParams iconPhotoBeautifyLp = (RelativeLayout.LayoutParams) iconPhotoBeautify
                .getLayoutParams();
        iconPhotoBeautifyLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconPhotoBeautifyLp.topMargin = (screenHeight - iconHW) / 2;
        // This button is aligned to the left edge and pushed in by the horizontal centering offset
        // minus delta. With screenWidth 1080, iconHW 300 and delta 100, that gives (1080 - 300) /
        // 2 - 100 = 290.
        iconPhotoBeautifyLp.leftMargin = (screenWidth - iconHW) / 2 - delta;
        iconPhotoBeautify.setLayoutParams(iconPhotoBeautifyLp);


        RelativeLayout.LayoutParams iconPoseLp = (RelativeLayout.LayoutParams) iconPose
                .getLayoutParams();
        iconPoseLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconPoseLp.topMargin = (screenHeight - iconHW) / 2;
        // This mirrors the beautify button on the right edge, using the same margin from the right
        // side.
        iconPoseLp.rightMargin = (screenWidth - iconHW) / 2 - delta;

        RelativeLayout.LayoutParams iconSceneLp = (RelativeLayout.LayoutParams) iconScene
                .getLayoutParams();
        iconSceneLp.addRule(RelativeLayout.BELOW, R.id.camera_img);
        // The scene icon sits below the camera icon with a margin of 2 * delta - iconHW + 30. With
        // delta 100 and iconHW 300 this is -70, so the margin is negative and pulls the icon up
        // into that gap.
        iconSceneLp.topMargin = delta * 2 - iconHW + 30;

        iconPose.setLayoutParams(iconPoseLp);
        iconScene.setLayoutParams(iconSceneLp);

        RelativeLayout.LayoutParams fragmentBgLp = (RelativeLayout.LayoutParams) fragmentBg
                .getLayoutParams();
        BitmapFactory.Options opt1 = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the image size is read and no bitmap is allocated, so
        // outHeight can be used without loading the image.
        opt1.inJustDecodeBounds = true;
        opt1.inPreferredConfig = Bitmap.Config.ALPHA_8;
        BitmapFactory.decodeResource(getResources(),
                R.drawable.main_fragment_bg, opt1);
        // Centers the background vertically. For example, with a 1200 px tall image on a 1920 px
        // screen, the top margin is 360.
        fragmentBgLp.topMargin = (screenHeight - opt1.outHeight) / 2;
        fragmentBg.setLayoutParams(fragmentBgLp);
    }
    /**
     * 从本地读取按钮图片
     */
    private void initIconDrawable() {
        String country = getResources().getConfiguration().locale.getCountry();
        // The images are picked by country code: China, Taiwan, then any other code. An empty
        // country also uses the US images, but it gets pose_us for the pose button instead of
        // photo_movie_en.
        if (!TextUtils.isEmpty(country)) {
            if (country.equals(Locale.CHINA.getCountry())) {
                iconCamera
                        .setImageResource(R.drawable.camera_big);
                iconPhotoBeautify
                        .setImageResource(R.drawable.photo_beautify);
                iconPose.setImageResource(R.drawable.photo_movie_cn);
                iconScene.setImageResource(R.drawable.vr_mode);
            } else if (country.equals(Locale.TAIWAN.getCountry())) {
                iconCamera.setImageResource(R.drawable.camera_big_tw);
                iconPhotoBeautify
                        .setImageResource(R.drawable.photo_beautify_tw);
                iconPose.setImageResource(R.drawable.photo_movie_tw);
                iconScene.setImageResource(R.drawable.vr_mode);
            } else {
                iconCamera.setImageResource(R.drawable.camera_big_us);
                iconPhotoBeautify
                        .setImageResource(R.drawable.photo_beautify_us);
                iconPose.setImageResource(R.drawable.photo_movie_en);
                iconScene.setImageResource(R.drawable.vr_mode);
            }
        } else {
            iconCamera.setImageResource(R.drawable.camera_big_us);
            iconPhotoBeautify.setImageResource(R.drawable.photo_beautify_us);
            iconPose.setImageResource(R.drawable.pose_us);
            iconScene.setImageResource(R.drawable.vr_mode);
        }
    }
}
