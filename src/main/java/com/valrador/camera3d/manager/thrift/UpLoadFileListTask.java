/*
 * Uploads a batch of files in the background while a horizontal progress dialog counts the
 * finished files. Each file is registered with createFile. Unless the server reports it as already
 * present, its content is then streamed with uploadChunkFile. The caller's handler gets 104 when
 * every file succeeded and 105 otherwise. The size given to the constructor should match the list
 * passed to execute, because it sets the progress maximum.
 */
package com.valrador.camera3d.manager.thrift;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.gartalia.superdcloud.entity.thrift.FileChunkEntity;
import com.gartalia.superdcloud.entity.thrift.FileEntity;
import com.gartalia.superdcloud.entity.thrift.ResMsg;
import com.gartalia.superdcloud.entity.thrift.UserDataEntity;
import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.FileAPIService;
import com.valrador.camera3d.domain.UploadFileInfo;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.MyFileDigest;
import com.valrador.vrcamera.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;

public class UpLoadFileListTask extends
		AsyncTask<List<UploadFileInfo>, Integer, String> {
	private final String TAG = "UpLoadFileTask";
	private Context context;
	private UserDataEntity mUd;
	private FileAPIService.Client mThriftClient;
	private UserEntity mUser;
	private int mAppId;
	private Handler mHandler;
	private ProgressDialog pd;
	private final String success = "success";
	private final String failed = "failed";
	private int size;

	public UpLoadFileListTask(Context context, FileAPIService.Client fileClient,
			UserDataEntity ud, UserEntity user, int appId, Handler handler,int size) {
		this.context = context;
		mUd = ud;
		mUser = user;
		mThriftClient = fileClient;
		mAppId = appId;
		mHandler = handler;
		this.size = size;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground. The dialog cannot be cancelled with Back,
		// so it stays until onPostExecute dismisses it.
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(context.getResources().getString(R.string.uploading_picture));
		pd.setCancelable(false);// 设置是否可以通过点击Back键取消
		pd.setMax(size);// 设置进度条的最大值
		pd.show();
	}

	@Override
	protected String doInBackground(List<UploadFileInfo>... params) {
		// Stays failed unless every file reports success.
		String result = failed;
		List<UploadFileInfo> uploadFileInfos = params[0];
		int size = uploadFileInfos.size();
		// Counts uploaded files; being a float, it is cast back to int when published.
		float i = 0;

		try {
			Iterator<UploadFileInfo> iter = uploadFileInfos.iterator();
			// Never changes, so every file is created with serial number 0.
			int serialNum = 0;
          
			while (iter.hasNext()) {
				
				UploadFileInfo fi = iter.next();
				String fileUpload = fileUpload(mThriftClient, mUd, mUser,
						fi.getDesFileName(), fi.getDesDir(),
						fi.getSourceFilePath(), serialNum);
				// A file that fails is not counted, but the loop moves on to the next one.
				if (fileUpload.equals(success)) {
					i++;
					publishProgress((int) (i));// 通知目前进度
				}
			}

		} catch (Exception e) {
			// Any exception ends the whole batch as failed, after ThriftClient.closePort runs.
			ThriftClient.closePort();
			e.printStackTrace();
			return result;
		}
		// Only a full count means success. For example, 3 of 4 files uploaded leaves the result
		// failed, and the caller gets 105.
		if (i == uploadFileInfos.size()) {
			publishProgress(size);
			result = success;
		}

		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		Integer integer = progress[0];
		pd.setProgress(integer);// 更新进度
		CamLog.d(TAG, "progress: " + progress);
	}

	@Override
	protected void onPostExecute(String result) {

		pd.dismiss();
		if (result.equals(success)) {
			// mHandler is null when UpLoad was built off the main thread, and then no code is
			// sent.
			if (mHandler != null) {
				mHandler.sendEmptyMessage(104);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(105);
			}
		}

		CamLog.d(TAG, "result: " + result);
	}

	@Override
	protected void onCancelled() {
		Log.d(TAG, "cancle");
	}

	private String fileUpload(FileAPIService.Client mThriftClient,
			UserDataEntity mUd, UserEntity mUser, String filename, String path,
			String sourcepath, int serialNum) throws Exception {

		// 上传文件块的最大值
		int maxChunkSize = (int) mUd.getChunkMaxSize();

		// A missing or unreadable source fails this file without creating anything.
		if (!new File(sourcepath).isFile() || !new File(sourcepath).canRead()) {
			return failed;
		}
		// Opened only to read the length, then closed at once.
		RandomAccessFile f = new RandomAccessFile(sourcepath, "r");
		FileEntity fileEntity = new FileEntity();

		fileEntity.setAppId(mAppId);
		fileEntity.setDirPath(path);
		fileEntity.setName(filename);
		fileEntity.setSerialNum(serialNum);

		long length = f.length();
		f.close();
		fileEntity.setSize(length);
		fileEntity.setSign(MyFileDigest.getFileMd5(sourcepath,
				mUd.getChunkMaxSize()));
		fileEntity.setUpdatetime(System.currentTimeMillis());
		// 分块的数量
		int num;
		// This is a ceiling division. A 2500-byte file with 1000-byte chunks gives 2 full chunks
		// plus one of 500, so 3 in total; an empty file gives 0.
		if (length % maxChunkSize > 0) {
			num = (int) ((length / maxChunkSize) + 1);
		} else {
			num = (int) (length / maxChunkSize);
		}

		fileEntity.setChunkTotalNum(num);

		ResMsg resmsg = mThriftClient.createFile(fileEntity, mUser, 0);

		CamLog.d(TAG, "resmsg============" + resmsg);

		// Return code 1 means the server already holds the file, so nothing is sent. Any other
		// code is taken as leave to send chunks, with resmsg.getObj as the server file id.
		switch (resmsg.getRtn()) {

		case 1:// 该文件已经存在于服务器，不用上传了
			JSONObject jsonObject = JSONObject.parseObject(resmsg.getMsg());
			CamLog.d(TAG, jsonObject.getString("fileUrl") + " has exited"
					+ " already");
			return success;
		default: {
			int chunkNum = 0;
			File file = new File(sourcepath);
			FileInputStream fis = new FileInputStream(file);
			try {
			//fileId为唯一的数字标示出服务器的文件
			int fileId = resmsg.getObj();

			CamLog.d(TAG, "=============fileId is " + fileId
					+ "=================");

			String name = file.getName();
			// 循环添加文件块至服务器
			System.out.println(fis.available());
			// One chunk object is reused. Each pass gives it a fresh buffer, a serial number
			// counting up from 0, and an MD5 hex sign of its bytes.
			FileChunkEntity chunk = new FileChunkEntity();
			// available is read as the remaining byte count. Each pass takes at most maxChunkSize
			// bytes, so the last chunk holds the remainder.
			while (fis.available() > 0) {

				CamLog.d(TAG, "fis.available=====" + fis.available());

				int size;
				if (fis.available() > maxChunkSize) {
					size = maxChunkSize;
				} else {
					size = fis.available();
				}

				byte[] bs = new byte[size];

				chunk.setData(bs);

				fis.read(chunk.getData(), 0, size);
				chunk.setSernalNum(chunkNum++);
				chunk.setSign(DigestUtils.md5Hex(chunk.getData()));
				chunk.setSize(size);

				chunk.setFileId(fileId);
				chunk.setFileName(name);
				resmsg = mThriftClient.uploadChunkFile(chunk, mUser);
				CamLog.d(TAG, resmsg.toString());
				// Any non-zero return for a chunk fails the file at once; chunks already sent stay
				// on the server side as they are.
				if (resmsg.getRtn() != 0) {
					fis.close();
					return failed;
				}
			}
			fis.close();
			return success;
			} finally {
				fis.close();
			}
		}

		}

	}

}
