package com.valrador.camera3d.manager.album;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.valrador.camera3d.domain.ImageAlbum;

import java.util.List;

/**
 * Loads the system image albums in the background, each with all its images. A null result shows a
 * "load fail" toast before the callback runs.
 */
public class BuildItemListTask extends AsyncTask<Void, Void, List<ImageAlbum>> {
    private final Context context;
    private final Callback callback;
    private ImageProvider mAlbumProvider;

    public BuildItemListTask(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public interface Callback {
        public void onComplete(List<ImageAlbum> result);
    }

    @Override
    protected List<ImageAlbum> doInBackground(Void... params) {
        mAlbumProvider = new ImageProvider(context);
        return mAlbumProvider.getSystemAlbumPath(false);
    }

    @Override
    protected void onPostExecute(List<ImageAlbum> result) {
        if (result == null) {
            Toast toast = Toast
                    .makeText(context, "load fail", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        callback.onComplete(result);

    }
}
