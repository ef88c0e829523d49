/*
 * Fetches the user's cloud image list on a background thread, mirrors it into the local
 * CloudDBOperator store and reports the result to the given handler. onPreExecute shows the
 * waiting dialog and doInBackground runs searchDirectory. onPostExecute closes the dialog and
 * sends 107 on failure, or the item list under 108 or 112 depending on hasUpdated.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.gartalia.superdcloud.entity.thrift.DirectoryDetail;
import com.gartalia.superdcloud.entity.thrift.FileDetail;
import com.gartalia.superdcloud.entity.thrift.OrderType;
import com.gartalia.superdcloud.entity.thrift.ResMsg;
import com.gartalia.superdcloud.entity.thrift.Thumbnail;
import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.DirAPIService;
import com.valrador.camera3d.utils.PreferencesUtils;
import com.valrador.camera3d.utils.XLog;
import com.valrador.camera3d.widget.WaitingAnimationDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchFileListTask extends AsyncTask<Void, Void, List<CloudImageItem>> {
	private final String TAG = "UpLoadFileTask";
	private UserEntity mUser;
	/**
	 * Its calls travel over ThriftClient's shared transport, so the user entity passed alongside
	 * should already carry a cloud token.
	 */
	private DirAPIService.Client mThriftClient;
	private Handler mHandler;
	private Context context;
	private boolean hasUpdated = false;
	XLog log = new XLog(SearchFileListTask.class);

	public SearchFileListTask(Context context, DirAPIService.Client dirClient,
			UserEntity user, Handler handler) {
		this.context = context;
		mUser = user;
		mThriftClient = dirClient;
		mHandler = handler;
		hasUpdated = false;
	}

	@Override
	protected void onPreExecute() {
		WaitingAnimationDialog.show(context, null, false);
		hasUpdated = false;
	}

	@Override
	protected List<CloudImageItem> doInBackground(Void... params) {
		List<CloudImageItem> result = null;
		// Any exception from the remote calls, JSON parsing or database work becomes a null
		// result, which onPostExecute reports as 107.
		try {
			 result = searchDirectory(mThriftClient, mUser);
		} catch (Exception e) {
			 e.printStackTrace();
			result = null;
		}

		return result;
	}

	@Override
	protected void onPostExecute(List<CloudImageItem> result) {
		WaitingAnimationDialog.close();
		if (result == null) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(107);
			}
		} else {
			if (mHandler != null) {
				if (hasUpdated) {
					Message msg = new Message();
					msg.what = 108;
					msg.obj = result;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 112;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}
		}
		log.debug("result: "+result);
	}

	@Override
	protected void onCancelled() {
		Log.d(TAG, "cancle");
	}

	private List<CloudImageItem> searchDirectory(DirAPIService.Client thriftClient,
			UserEntity user) throws Exception {
		ArrayList<CloudImageItem> itemList = null;
		// Asks for the directory detail with an empty path and the app name; a non-zero rtn skips
		// everything below and returns null, which is reported as a failure.
		ResMsg dirInfoMsg = thriftClient.findDirectoryDetail("",
				ThriftClient.APP_NAME_TEMP, user);
		if (dirInfoMsg.getRtn() == 0) {
			DirectoryDetail dirDetail = JSONObject.parseObject(dirInfoMsg.getMsg(),
					DirectoryDetail.class);

			PreferencesUtils.getString(context,
					"cloud_dir_sign");

			hasUpdated = false;
			// Stores the sign from this response under cloud_dir_sign, replacing any earlier
			// value.
			PreferencesUtils.remove(context, "cloud_dir_sign");
			PreferencesUtils.putString(context, "cloud_dir_sign",
					dirDetail.getSign());

			// Lists the directory newest first, and the returned list keeps that time-descending
			// order.
			ResMsg resMsg = thriftClient.searchDirectory("",
					OrderType.TIME_DESC, ThriftClient.APP_NAME_TEMP, user);

			List<FileDetail> lst = JSONObject.parseArray(resMsg.getMsg(),
					FileDetail.class);
			itemList = new ArrayList<CloudImageItem>();
			for (FileDetail data : lst) {
				log.debug("=====SearchDirectory===== :"+ data);
				// Keeps only entries of file type 1 that have at least one thumbnail; the first
				// thumbnail's path becomes the preview path.
				if (data.getFileType() == 1 && data.getThumbnails().size() > 0) {
					CloudImageItem item = new CloudImageItem();
					item.mIsVideo = false;
					item.mImagePath = data.getFilePath();
					item.mCloudImageId = data.getId();
					item.mUpLoadTime = data.getUpdatetime();
					item.mThumbnailPath = ((Thumbnail) data.getThumbnails().get(0))
							.getFilePath();
					itemList.add(item);
				}

			}
			itemList = (ArrayList<CloudImageItem>) refreshList(itemList);
		}
		return itemList;
	}

	/**
	 * Makes the local database match the server list, then returns the server list unchanged;
	 * membership relies on CloudImageItem's equals. Example: server [A, B] and local [B, C] remove
	 * C from the database and insert A, returning [A, B].
	 */
	private List<CloudImageItem> refreshList(
			ArrayList<CloudImageItem> itemList) {

		List<CloudImageItem> currentList = CloudDBOperator.getInstance(context)
				.getAllItems();
		Iterator<CloudImageItem> currentIt = currentList.iterator();
		while (currentIt.hasNext()) {
			CloudImageItem item = currentIt.next();
			if (!itemList.contains(item)) {
				currentIt.remove();
				CloudDBOperator.getInstance(context).deletItem(
						item.mCloudImageId);
			}
		}

		for (CloudImageItem image : itemList) {
			if (!currentList.contains(image)) {
				CloudDBOperator.getInstance(context).insertItem(image);
			}
		}

		CloudDBOperator.getInstance(context).close();

		return itemList;
	}

}
