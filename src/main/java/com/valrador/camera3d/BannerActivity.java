/*
 * Shows a banner page or image full screen in a WebView. The target comes from the launching
 * Intent's "linkout" or "bigImgUrl" extras. When both are empty, PictureWeeklyTask fetches them
 * from the server on a pool thread and calls initData again with the result. initData also runs at
 * once in onCreate, so the bundled fallback image stays on screen until the fetch completes. The
 * two client classes keep link clicks inside the view and drive the progress bar from the load
 * progress.
 */
package com.valrador.camera3d;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.HttpUtil;
import com.valrador.camera3d.widget.BackView;
import com.valrador.vrcamera.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerActivity extends BaseActivity {

    WebView content;
    ProgressBar progressBar;
    BackView mBackArea;
    private String linkout;
    private String bigImgUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes ahead of
        // setContentView or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);
        Intent intent = getIntent();
        if (intent != null) {
            linkout = intent.getStringExtra("linkout");
            bigImgUrl = intent.getStringExtra("bigImgUrl");

        }
        initView();
        // The fetch starts only when neither extra was given, and the pool executor lets it run
        // beside other AsyncTasks instead of queuing behind them.
        if (TextUtils.isEmpty(linkout) && TextUtils.isEmpty(bigImgUrl)) {
            new PictureWeeklyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Runs before the task finishes, so with no extras the fallback asset loads first and is
        // replaced later from onPostExecute.
        initData();
    }

    private void initView() {
        mBackArea = (BackView) findViewById(R.id.back_area);
        mBackArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        content = (WebView) findViewById(R.id.content);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        WebSettings settings = content.getSettings();
        settings.setJavaScriptEnabled(true);
        // 设置可以支持缩放
        settings.setSupportZoom(true);
        // 设置出现缩放工具
        settings.setBuiltInZoomControls(true);
        //隐藏原生的缩放控件
        settings.setDisplayZoomControls(false);
        // Together with overview mode below, the page is laid out at its own wide width and then
        // zoomed out to fit the screen, which suits large banner images.
        settings.setUseWideViewPort(true);
        // 扩大比例的缩放
        settings.setLoadWithOverviewMode(true);
        content.setWebViewClient(new MyWebViewClient());
        content.setWebChromeClient(new MyWebChromeClient());
    }

    /**
     * Picks one target in priority order: linkout wins over bigImgUrl, and the bundled asset is
     * used only when both are null or empty.
     */
    private void initData() {
        if (!TextUtils.isEmpty(linkout)) {
            content.loadUrl(linkout);
        }else if(!TextUtils.isEmpty(bigImgUrl)){
            content.loadUrl(bigImgUrl);
        }else {

            content.loadUrl("file:///android_asset/picture_weekly_fail.jpg");
        }
    }


    private class MyWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            view.loadUrl(url);
            return true;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
            // The bar stays visible for every value below 100 and is hidden only at exactly 100,
            // when the page has finished loading.
            if(newProgress!=100){
                progressBar.setVisibility(View.VISIBLE);
                CamLog.e("BannerActivity" ,"newProgress===" + newProgress);
            }else {
                progressBar.setVisibility(View.GONE);
                CamLog.e("BannerActivity" ,"newProgress===" + newProgress + "   gone ");
            }
        }
    }


    private class PictureWeeklyTask extends AsyncTask<Void, Void, String> {


        @Override
        protected String doInBackground(Void[] params) {
            // Builds the request URL with a lang query taken from the current locale. For example,
            // language "zh" with country "TW" gives "?lang=zh_tw", any other Chinese country gives
            // "?lang=zh", and every non-Chinese language gives "?lang=en".
            StringBuffer url = new StringBuffer(HttpUtil.getUrlPictureWeekly());
            String lang = getResources().getConfiguration().locale.getLanguage();
            if (lang != null) {
                url.append("?lang=");
                if (lang.equalsIgnoreCase("zh")) {
                    String country = getResources().getConfiguration().locale.getCountry();
                    if (country != null) {
                        if (country.equalsIgnoreCase("TW")) {
                            url.append("zh_tw");
                        } else {
                            url.append("zh");
                        }
                    }
                } else {
                    url.append("en");
                }
            }
            return HttpUtil.getPictureWeekly(url.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int rtnCode = jsonObject.getInt("rtn");
                    // Only a zero "rtn" code is treated as success. Each field is overwritten only
                    // when the "data" object holds a non-null value, so a missing key keeps the
                    // earlier value.
                    if (rtnCode == 0) {
                        JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                        if (!jsonData.isNull("linkout")) {
                            linkout = jsonData.getString("linkout");
                        }
                        if(!jsonData.isNull("bigImgUrl")){
                            bigImgUrl =jsonData.getString("bigImgUrl");
                        }
                    }
                    // Runs for any parsed reply, including a non-zero code, which just reloads the
                    // current target. A JSONException, such as a missing "rtn", skips this reload
                    // and leaves the fallback image showing.
                    initData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
