/*
 * Loads the stored cloud items off the main thread while a waiting dialog shows. It drops, and
 * deletes from the database, each item whose thumbnail has no file in the image loader's disk
 * cache. It then closes the shared database and sends the remaining list to the handler with code
 * 114.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.widget.WaitingAnimationDialog;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class SearchDBFileFListTask extends
		AsyncTask<Void, Void, List<CloudImageItem>> {

	private Context context;
	private Handler mHandler;

	public SearchDBFileFListTask(Context context, Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected void onPreExecute() {
		WaitingAnimationDialog.show(context, null, false);
	}

	@Override
	protected List<CloudImageItem> doInBackground(Void... params) {
		List<CloudImageItem> list = CloudDBOperator.getInstance(context)
				.getAllItems();
		Iterator<CloudImageItem> iterator = list.iterator();
		while (iterator.hasNext()) {
			CloudImageItem item = iterator.next();
			if (!fileIsCached(item.mImagePath, item.mThumbnailPath)) {
				// Removing through the iterator avoids a ConcurrentModificationException while the
				// list is being walked.
				iterator.remove();
				CloudDBOperator.getInstance(context).deletItem(
						item.mCloudImageId);
			}
		}
		// Closing clears the shared instance, so the next getInstance call anywhere opens a new
		// database connection.
		CloudDBOperator.getInstance(context).close();
		return list;
	}

	@Override
	protected void onPostExecute(List<CloudImageItem> result) {
		WaitingAnimationDialog.close();
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = 114;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * An item counts as cached when the disk cache returns an existing file for its thumbnail key.
	 */
	private boolean fileIsCached(String filePath, String thumb) {
		File file = ImageLoader.getInstance().getDiskCache().get(thumb);
		return file != null && file.exists();
	}

}
