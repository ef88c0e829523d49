/*
 * Full-screen guide that shows a bundled HTML page in a WebView with JavaScript enabled. The
 * WebViewClient swallows link navigation inside the page. The back area closes the screen when the
 * guide page is showing and reloads that page otherwise.
 */
package com.valrador.camera3d.manager.imageitem;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrador.camera3d.widget.BackView;
import com.valrador.vrcamera.R;

public class StereoPreviewGuideActivity extends Activity {
    BackView backArea;
    WebView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stereo_preview_guide);
        backArea = (BackView)findViewById(R.id.backArea);
        backArea.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // content is assigned further down in onCreate, before any click can arrive.
                if(content.getUrl().equals("file:///android_asset/stereo_preview_appreciate.html")){
                    finish();
                }else{
                    content.loadUrl("file:///android_asset/stereo_preview_appreciate.html");
                }
            }
            
        });
        content = (WebView)findViewById(R.id.content);
        WebSettings websets = content.getSettings();
        websets.setJavaScriptEnabled(true);
        content.setWebViewClient(new MyWebViewClient());
        content.loadUrl("file:///android_asset/stereo_preview_appreciate.html");
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    }
}
