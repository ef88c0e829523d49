/*
 * Shows one recommendation's web page in a WebView and lets scripts in the page open an image in a
 * full-screen preview, which can be saved to the download folder. onCreate reads the item the list
 * screen stored in PictureWeeklyConstant.mPictureRecommend and loads its ref URL. Each page start
 * arms a timeout thread. Timer, timeout and WebView callbacks all post to the handler, so view
 * changes happen on the main thread. JavaScript passes an image URL to HtmlcallJava2, showBigImage
 * loads it into the preview, and saveWebPic writes the bitmap only once the loader has reported
 * completion.
 */
package com.valrador.camera3d.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.ErrorPageView;
import com.valrador.camera3d.utils.HttpUtil;
import com.valrador.camera3d.widget.BackView;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.vrcamera.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class DelicatePictureActivity extends BaseActivity {

    BackView backArea;
    WebView content;
    TextView tvTitle;
    PictureRecommend pictureRecommend;
    ErrorPageView errorPageView;
    ImageView previewImg;
    FrameLayout previewLayout;
    PressedImageView savePic;
    /**
     * Starting preview URL. Each URL passed to HtmlcallJava2 replaces it, and its last path
     * segment becomes the name of the saved file.
     */
    String webPicUrl = "http://imgsrc.baidu.com/forum/pic/item/33235343fbf2b211ab4bbab6ca8065380dd78eff.jpg";
    private DisplayImageOptions mOptions;
    private Animation mShowAction;
    private Animation mHiddenAction;
    ImageLoader imageLoader;
    private GPUImage mGPUImage;
    /**
     * Set false when a preview load begins and true in the loader's completion callback.
     * saveWebPic refuses to save while it is false, so the loading or failure placeholder is not
     * written out as a picture.
     */
    private volatile boolean picLoaded;
    /**
     * Generation counter. Each page start increments it and captures the new value, and onDestroy
     * increments it again. A timeout thread whose captured id no longer matches therefore stays
     * silent.
     */
    private volatile int loadId;
    /**
     * Holds only the most recently started timeout thread, which is the one onDestroy interrupts.
     */
    private Thread timeoutThread;
    /**
     * Static, so the 600 ms throttle in isFastDoubleClick is shared by the preview-close listener,
     * the JavaScript bridge and any other caller in the process.
     */
    public static Long lastClickTime = 0L;

    /**
     * Created on the main thread, so messages from the Timer and timeout threads are handled
     * there. ONCLICK_FROM_LIST (291) hides the preview, 1 loads the item's url, and 2 shows a
     * toast and the network error page.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PictureWeeklyConstant.ONCLICK_FROM_LIST:
                    previewLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    content.loadUrl(pictureRecommend.getUrl());
                    break;
                case 2:
                    showToast(R.string.network_error);
                    errorPageView.showErrorPage(content, getApplicationContext(),handler);
                    break;
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled") @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before content is set, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banner_delicate_picture);
        backArea = (BackView)findViewById(R.id.backArea);
        content = (WebView)findViewById(R.id.content);
        tvTitle = (TextView)findViewById(R.id.title);
        previewLayout = (FrameLayout)findViewById(R.id.previewLayout);
        previewImg = (ImageView) findViewById(R.id.previewImg);
        savePic = (PressedImageView)findViewById(R.id.savePic);
        // On loading, empty URI or failure the preview shows the default drawable rather than
        // staying empty. This is why picLoaded, not the presence of a drawable, decides whether
        // saving is allowed. RGB_565 uses two bytes per pixel.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.recommend_adpter_default)
                .showImageForEmptyUri(R.drawable.recommend_adpter_default)
                .showImageOnFail(R.drawable.recommend_adpter_default)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        mShowAction = AnimationUtils.loadAnimation(this, R.anim.setting_bg_preview_show);
        mHiddenAction = AnimationUtils.loadAnimation(this, R.anim.setting_bg_preview_hidden);
        imageLoader = ImageLoader.getInstance();

        // Used here only for saveToPictures in saveWebPic.
        mGPUImage = new GPUImage(this);

        backArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        previewImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFastDoubleClick()){
                    // The hide animation runs first. The view is set GONE 300 ms later through the
                    // handler, because the Timer thread cannot touch views. The timer cancels
                    // itself after its single run.
                    previewLayout.startAnimation(mHiddenAction);
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(PictureWeeklyConstant.ONCLICK_FROM_LIST);
                            timer.cancel();
                        }
                    }, 300);
                }
            }
        });
        savePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWebPic();
            }
        });
        // The empty listener makes the preview layer clickable, so taps on its background are
        // consumed instead of reaching the WebView underneath.
        previewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        WebSettings webSettings = content.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Page scripts reach the bridge as jsObj. Only its @JavascriptInterface methods are
        // callable from JavaScript.
        content.addJavascriptInterface(new WebViewJavaScriptInterface(this), "jsObj");
        content.setWebViewClient(new MyWebViewClient());

        // Set by the list screen before this activity starts. If it is null, no page is loaded and
        // the title is left as inflated.
        pictureRecommend = PictureWeeklyConstant.mPictureRecommend;
        errorPageView = new ErrorPageView();
        if (pictureRecommend != null) {
            // Only the inner network state rewrites the host, swapping DEV_URL_ANOLE for
            // DEV_IP_ANOLE. The normal and staging states load the ref unchanged.
            switch (PictureWeeklyConstant.NET_STATE_CURR){
                case PictureWeeklyConstant.NET_STATE_NORMAL:
                    content.loadUrl(pictureRecommend.getRef());
                    break;
                case PictureWeeklyConstant.NET_STATE_STAGING:
                    content.loadUrl(pictureRecommend.getRef());
                    break;
                case PictureWeeklyConstant.NET_STATE_INNER:
                    content.loadUrl(pictureRecommend.getRef().replace(PictureWeeklyConstant.DEV_URL_ANOLE
                            , PictureWeeklyConstant.DEV_IP_ANOLE));
                    break;
            }
            tvTitle.setText(pictureRecommend.getTitle());
        }

    }

    private class MyWebViewClient extends WebViewClient {
        boolean timeOut = true;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels every navigation the page itself starts, so links never
            // replace the loaded page. Only this activity's loadUrl calls load pages.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // After HttpUtil.TIME_WAIT ms the thread sends 2 unless onPageFinished has cleared the
            // flag or a later page start has superseded it. Every page start spawns its own thread,
            // and all of them share this one flag.
            timeOut = true;
            final int id = ++loadId;
            timeoutThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt from onDestroy ends the sleep early. onDestroy has already
                        // bumped loadId, so the id check below fails and no message is sent.
                        Thread.sleep(HttpUtil.TIME_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (timeOut && id == loadId) {
                        handler.sendEmptyMessage(2);
                    }
                }
            });
            timeoutThread.start();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A reported error shows the error page at once, without waiting for the timeout.
            handler.sendEmptyMessage(2);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clearing the flag makes any pending timeout thread skip its message.
            timeOut = false;
            if(!errorPageView.ismIsErrorPage()){
                errorPageView.hideErrorPage(content);
            }
            super.onPageFinished(view, url);
        }

    }


    public class WebViewJavaScriptInterface {

        private Context context;

        /**
         * 将Activity 上下文传递过来
         */
        public WebViewJavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 与js交互时用到的方法，在js里直接调用的
         */
        @JavascriptInterface
        public void HtmlcallJava2(String picUrl) {
            // The bridge is called on a WebView background thread, not the main thread, so
            // showBigImage posts its view work with runOnUiThread. Calls within 600 ms of the last
            // accepted click are dropped.
            if(!isFastDoubleClick()) {
                webPicUrl = picUrl;
                showBigImage();
            }
        }
    }

    private void showBigImage(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                previewLayout.startAnimation(mShowAction);
                previewLayout.setVisibility(View.VISIBLE);
                // Reset before displayImage starts, so a save tapped while the image is still
                // loading is refused.
                picLoaded = false;
                imageLoader.displayImage(webPicUrl, previewImg, mOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        picLoaded = true;
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The order matters. Bumping loadId first silences a timeout thread even if it has already
        // woken. The interrupt cuts its sleep short. Removing queued messages stops already-posted
        // hide or error messages from touching views after destroy.
        loadId++;
        if (timeoutThread != null) {
            timeoutThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void saveWebPic(){
        Drawable drawable = previewImg.getDrawable();
        // Saving needs both a drawable and a completed load. The drawable is cast to
        // BitmapDrawable to get the pixels.
        if(previewImg.getDrawable() == null || !picLoaded){
            Toast.makeText(getApplicationContext(),R.string.save_fail,Toast.LENGTH_LONG).show();
        }else{
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            if(bitmap == null){
                Toast.makeText(getApplicationContext(),R.string.save_fail,Toast.LENGTH_LONG).show();
            }else{
                // For example, ".../item/abc.jpg" gives "abc.jpg". A query string, if present,
                // stays in the name.
                final String fileName = getFileName(webPicUrl);

                String fileFolder = Storage.DOWNLOAD_DIRECTORY;
                String path = fileFolder + "/" + fileName;
                File file = new File(path);
                // An existing file of the same name is never overwritten. The user is shown the
                // existing path instead.
                if (file.exists()) {
                    Toast.makeText(getApplicationContext(),String.format(getResources().getString(R.string.file_exists), path),Toast.LENGTH_LONG).show();
                }else{
                    // The success toast comes from the String callback with the saved path. The
                    // Uri callback does nothing.
                    mGPUImage.saveToPictures(bitmap,
                            fileFolder, fileName,
                            new GPUImage.OnPictureSavedListener() {
                                @Override
                                public void onPictureSaved(Uri uri) {

                                }

                                @Override
                                public void onPictureSaved(String path) {
                                    //这里要弹出一个提示框    保存成功了
                                    Toast.makeText(getApplicationContext(),String.format(getResources().getString(R.string.save_succ), path),Toast.LENGTH_LONG).show();
                                }
                            });
                }
            }
        }
    }

    /**
     * Returns the text after the last '/'. "a/b/c.jpg" gives "c.jpg", a string with no slash is
     * returned whole, and one ending in '/' gives an empty name.
     */
    public String getFileName(String mPath){
        int separatorIndex = mPath.lastIndexOf('/');
        return (separatorIndex < 0) ? mPath : mPath.substring(separatorIndex + 1, mPath.length());
    }

    /**
     * Accepts a click only if the previous accepted click was at least 600 ms earlier, and only
     * accepted clicks update the timestamp. With lastClickTime 1000, a call at 1400 gives timeD
     * 400 and returns true while keeping 1000. A call at 1700 gives 700, returns false and records
     * 1700. The first call sees a huge gap because the timestamp starts at 0. A gap of zero or
     * less, such as when the clock goes back, is also accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0 < timeD && timeD < 600) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
