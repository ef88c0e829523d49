package com.valrador.camera3d.share;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.manager.imageitem.ShareTool;
import com.valrador.vrcamera.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares the file named by the extra "PIC_PATH" (an effect video or a picture) through the album's
 * share sheet. It returns RESULT_OK once shared and RESULT_CANCELED when the user goes back.
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Transparent);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gallery_share_activity);
        getWindow().setGravity(Gravity.BOTTOM);
        LinearLayout shareContainer = (LinearLayout) findViewById(R.id.share_container);
        shareContainer.setVisibility(View.GONE);

        String path = getIntent().getStringExtra("PIC_PATH");
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(Uri.fromFile(new File(path)));
        int mediaType = path.toLowerCase().endsWith(".mp4") ? ShareTool.MEDIA_VIDEO : ShareTool.MEDIA_PIC;
        ShareTool st = new ShareTool(this, getString(R.string.share), mediaType, uris, "");
        st.setDoneListener(new ShareTool.shareDoneListener() {
            @Override
            public void onShareDone() {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onReturn() {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        st.showShareMenu(shareContainer);
    }
}
