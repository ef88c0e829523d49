/*
 * Deletes a batch of cloud files through the file service on a background thread while a waiting
 * dialog is shown. When the call finishes, the handler gets 113 on success, or 200 with a
 * localized failure text when no result came back.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.gartalia.superdcloud.entity.thrift.ResMsg;
import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.FileAPIService;
import com.valrador.camera3d.widget.WaitingAnimationDialog;
import com.valrador.vrcamera.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteCloudFilesTask extends AsyncTask<Void, Void, String> {

	private Context context;
	private List<String> mImageIds;
	private FileAPIService.Client mfileClient;
	private UserEntity mUser;
	private Handler mHandler;

	public DeleteCloudFilesTask(Context context, List<String> mImageIds,
			FileAPIService.Client mfileClient, UserEntity mUser,
			Handler mHandler) {
		super();
		this.context = context;
		this.mImageIds = mImageIds;
		this.mfileClient = mfileClient;
		this.mUser = mUser;
		this.mHandler = mHandler;
	}

	@Override
	protected void onPreExecute() {
		WaitingAnimationDialog.show(context, null, false);
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		try {
			// Any exception, such as a non-numeric id or a failed remote call, is logged and
			// leaves the result null, which is reported as failure.
			result = deleteCloudFiles(mImageIds, mfileClient, mUser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// The dialog is closed before the handler is told, in both outcomes.
		WaitingAnimationDialog.close();
		if (result == null) {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 200;
				msg.obj = context.getResources().getString(R.string.del_fail);
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 113;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Converts the string ids to integers, e.g. ["12","30"] becomes [12, 30]. Only a return code
	 * of 0 yields the non-null "0" that onPostExecute reads as success.
	 */
	private String deleteCloudFiles(List<String> userFileIds,
			FileAPIService.Client mfileClient, UserEntity user) throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < userFileIds.size(); i++) {
			ids.add(Integer.parseInt(userFileIds.get(i)));
		}
		ResMsg infoMsg = mfileClient.deleteFileBatch(ids, user);
		String result = null;
		if (infoMsg.getRtn() == 0) {
			result = "0";
		}
		return result;
	}

}
