/*
 * Lists the files returned by StereoProvider.obtainInternalStereoFile, in that order, as
 * ImageItems and records the index of the given path as position. Files with an mp4 suffix are
 * flagged as video and get a thumbnail path from BitmapUtil, looked up with a Uri parsed from the
 * raw file path. onPostExecute toasts when the result is null and then passes the list and
 * position to the callback.
 */
package com.valrador.camera3d.manager.album;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Build3DItemListTask extends
        AsyncTask<String, Void, List<ImageItem>> {
    private final Context context;
    private final Callback callback;
    private StereoProvider mProvider;
    /**
     * Stays -1 when the given path matches none of the provider's files.
     */
    private int position;

    public Build3DItemListTask(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.position = -1;
    }

    public interface Callback {
        public void onComplete(List<ImageItem> result, int position);
    }

    @Override
    protected List<ImageItem> doInBackground(String... params) {
        // The first argument must be a non-null path, since equals is called on it for every file.
        String filePath = params[0];
        mProvider = new StereoProvider();
        List<File> fileList = mProvider
                .obtainInternalStereoFile();
        List<ImageItem> mAllFiles = new ArrayList<ImageItem>();
        for (int index = 0; index < fileList.size(); index++) {
            String filePathtemp = fileList.get(index).getAbsolutePath();
            if (filePath.equals(filePathtemp)) {
                position = index;
            }
            ImageItem item = new ImageItem();
            item.mImagePath = filePathtemp;
            if (FileUtils.getFileSuffix(filePathtemp).equals("mp4")) {
                item.mIsVideo = true;
                Uri videoUri = Uri.parse(item.mImagePath);
                item.mThumbnailPath = BitmapUtil.getVideoThumbnailPath(
                        context, videoUri);
                item.mImageId = null;
            }
            // Every file is added, video or not, so list indices match the provider's order.
            mAllFiles.add(item);
        }
        return mAllFiles;
    }

    @Override
    protected void onPostExecute(List<ImageItem> result) {
        if (result == null) {
            Toast toast = Toast
                    .makeText(context, "load fail", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        callback.onComplete(result, position);

    }
}
