/*
 * Uploads one file in the background and reports to a handler: 102 before starting, 100 on success
 * and 106 on failure. The file is first registered with createFile. Unless the server says it
 * already exists, the content is then sent in chunks of at most the account's chunk size. Only the
 * first argument given to execute is used.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

import org.apache.commons.codec.digest.DigestUtils;

public class UpLoadFileTask extends AsyncTask<UploadFileInfo, Integer, String> {
	private final String TAG = "UpLoadFileTask";
	private Context context;

	private UserDataEntity mUd;
	private FileAPIService.Client mThriftClient;
	private UserEntity mUser;
	private int mAppId;
	/**
	 * May be null; each send checks for it first.
	 */
	private Handler mhandler;
	private ProgressDialog pd;
	private final String success = "success";
	private final String failed = "failed";

	public UpLoadFileTask(Context context, FileAPIService.Client fileClient,
			UserDataEntity ud, UserEntity user, int appId, Handler handler) {
		this.context = context;
		mUd = ud;
		mUser = user;
		mThriftClient = fileClient;
		mAppId = appId;
		mhandler = handler;
		
	}

	@Override
	protected void onPreExecute()  {
		if(mhandler != null){
			mhandler.sendEmptyMessage(102);
		}
		
		
	}

	@Override
	protected String doInBackground(UploadFileInfo... params) {
		String result;
		// Only the first element is uploaded, always with serial number 0.
		UploadFileInfo fi = params[0];

		try {
			// An exception or a failed string from fileUpload yields failed.
			result = fileUpload(mThriftClient, mUd, mUser,
					fi.getDesFileName(), fi.getDesDir(),
					fi.getSourceFilePath(),0);

		} catch (Exception e) {
			// ThriftClient.closePort runs before the task reports failure.
			ThriftClient.closePort();
			e.printStackTrace();
			result = failed;
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result.equals(success)) {
			
			if(mhandler != null){
				mhandler.sendEmptyMessage(100);
			}
			
		} else {
			if(mhandler != null){
				mhandler.sendEmptyMessage(106);
			}
		}

		CamLog.d(TAG, "result: " + result);
	}

	@Override
	protected void onCancelled() {
		Log.d(TAG, "cancle");
	}

	private String fileUpload(FileAPIService.Client mThriftClient,
			UserDataEntity mUd, UserEntity mUser, String filename, String path,String sourcepath,int serialNum) throws Exception {

		// 上传文件块的最大值
		int maxChunkSize = (int) mUd.getChunkMaxSize();

		 // Mode "r" never creates the file, so a missing source throws here
		 // instead of giving length 0.
		 RandomAccessFile f = new RandomAccessFile(sourcepath,"r");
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
		// Rounds the chunk count up. For example, 4096 bytes with 2048-byte chunks divides evenly
		// into 2 chunks, while 4097 bytes needs 3.
		if (length % maxChunkSize > 0) {
			num = (int) ((length / maxChunkSize) + 1);
		} else {
			num = (int) (length / maxChunkSize);
		}

		fileEntity.setChunkTotalNum(num);

		ResMsg resmsg = mThriftClient.createFile(fileEntity, mUser, 0);

		CamLog.d(TAG, "resmsg============" + resmsg);

		// Code 1 means the server already has the file and counts as success. Every other code
		// proceeds to chunk upload, using resmsg.getObj as the file id.
		switch (resmsg.getRtn()) {

		case 1:// 该文件已经存在于服务器，不用上传了
			JSONObject jsonObject = JSONObject.parseObject(resmsg
					.getMsg());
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
			FileChunkEntity chunk = new FileChunkEntity();
			// Reads until no bytes remain, taking full maxChunkSize chunks and then one remainder
			// chunk. The serial numbers count up from 0.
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
				// A null reply fails the file before getRtn is read.
				if (resmsg == null) {
					fis.close();
					return failed;
				}
				CamLog.d(TAG, resmsg.toString());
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
