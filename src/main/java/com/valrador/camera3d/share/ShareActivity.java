package com.valrador.camera3d.share;

import android.net.Uri;
import android.os.Bundle;

import com.valrador.camera3d.manager.imageitem.GalleryShareActivity;
import com.valrador.camera3d.manager.imageitem.ShareTool;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares the file named by the extra "PIC_PATH" (an effect video or a picture) through the album's
 * share sheet, GalleryShareActivity. It returns RESULT_OK once shared and RESULT_CANCELED when the
 * user goes back.
 */
public class ShareActivity extends GalleryShareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String path = getIntent().getStringExtra("PIC_PATH");
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(Uri.fromFile(new File(path)));
        getIntent().putParcelableArrayListExtra("urilist", uris);
        getIntent().putExtra("mediatype", path.toLowerCase().endsWith(".mp4") ? ShareTool.MEDIA_VIDEO : ShareTool.MEDIA_PIC);
        super.onCreate(savedInstanceState);
    }
}
