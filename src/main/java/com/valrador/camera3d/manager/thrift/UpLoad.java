/*
 * Uploads the user's selected pictures to cloud storage over Thrift and reacts to the outcome on
 * the main thread. uploadFile checks the network and the login state. When logged in, it builds
 * uploadFileList from the selection and starts an UpLoadFileListTask. Otherwise it asks ConnectBox
 * for user info, and ConnectionHandler continues once login and socket checks report back.
 * ConnectionHandler is the hub: numeric codes posted to it open or close the waiting dialog, show
 * a result dialog or open UploadFailActivity. The context must be an Activity, because every
 * dialog helper casts it to one.
 */
package com.valrador.camera3d.manager.thrift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gartalia.superdcloud.entity.thrift.UserDataEntity;
import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.FileAPIService;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.domain.ImageTimeAlbum;
import com.valrador.camera3d.domain.UploadFileInfo;
import com.valrador.camera3d.manager.album.LableHelp;
import com.valrador.camera3d.manager.ui.FailDialog;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.EffectHelper;
import com.valrador.camera3d.utils.FileUtils;
import com.valrador.camera3d.utils.HttpUtil;
import com.valrador.camera3d.widget.WaitingAnimationDialog;
import com.valrador.loginsdk.utils.ConnectBox;
import com.valrador.loginsdk.widget.MyToast;
import com.valrador.vrcamera.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpLoad {
	/**
	 * Holds the batch built from the current selection. It is rebuilt on each upload, cleared
	 * after a full success, and handed whole to UploadFailActivity after a failure.
	 */
	private List<UploadFileInfo> uploadFileList;
	private final String TAG = "UpLoad";
	private UserEntity mUserEntity;
	private ConnectionHandler mHandler;
	private Context mContext;
	/**
	 * Tracks whether the waiting dialog is up, so repeated show or close calls do nothing. Off the
	 * main thread the flag changes only when the posted runnable runs.
	 */
	private boolean isShowLoading;
	/**
	 * Told onUploadCompleted when the result dialog is dismissed or the failure list opens; it may
	 * be null.
	 */
	private LableHelp.HelpListener mListener;

	public UpLoad(Context context,LableHelp.HelpListener listener) {
		this.mContext = context;
		defineHandler();
		isShowLoading = false;
		this.mListener = listener;
		uploadFileList = new ArrayList<UploadFileInfo>();
	}

	/**
	 * A Handler binds to the looper of the thread that creates it, so this one is only made on the
	 * main thread. Built elsewhere, mHandler stays null, and the upload tasks' null checks then
	 * drop their result codes.
	 */
	private void defineHandler() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mHandler = new ConnectionHandler();
		}
	}

	public void uploadFile() {
		// -1: no network available
		if(HttpUtil.getNetworkState(mContext) == -1){
			// Resetting the flag makes the next call go through the login path again instead of
			// straight to the upload.
			Cam3dApp.getInstance().setmLoginSuccess(false);
			showFailDialog();
			return;
		}
		
		// Both the app flag and ConnectBox must report a login. Otherwise user info is fetched,
		// and ConnectionHandler case 0 carries on with the reply.
		if (Cam3dApp.getInstance().ismLoginSuccess()&&ConnectBox.isLogin(mContext)) {
			getUploadedFileList();
		} else {
			ConnectBox.getUserInfo(mContext, mHandler);
		}
	}

	private void showFailDialog() {
		// Nothing is shown once the Activity is finishing. The dialog is always posted to the main
		// looper, so any thread may call this.
		if (!((Activity) mContext).isFinishing()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					FailDialog myDialog = new FailDialog(mContext,
							R.style.MyDialog, null);
					myDialog.show();
					myDialog.setText(R.string.connect_failed);
				}
			});
		}
	}

	private void showWaitingDialog(Context ctx) {

		final Context context = ctx;
		// The isShowLoading check keeps a second call from stacking another waiting dialog on top
		// of the first.
		if (!((Activity) mContext).isFinishing() && !isShowLoading) {
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				WaitingAnimationDialog.show(context,
						EffectHelper.LOADING_EFFECT, false);
				isShowLoading = true;
			} else {
				new Handler(context.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						WaitingAnimationDialog.show(context,
								EffectHelper.LOADING_EFFECT, false);
						isShowLoading = true;
					}
				});
			}
		}
	}

	private void closeWaitingDialog(Context ctx) {

		final Context context = ctx;

		// Closes only if this instance opened the dialog. It runs directly on the main thread and
		// is posted from any other.
		if (!((Activity) mContext).isFinishing() && isShowLoading) {

			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {

				WaitingAnimationDialog.close();
				isShowLoading = false;

			} else {
				new Handler(context.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						WaitingAnimationDialog.close();
						isShowLoading = false;
					}
				});

			}
		}

	}
    /**
     * 上传到网盘
     */
	private void getUploadedFileList() {
		// The || short-circuits. If the time-album selection yields at least one picture, the
		// album map is not read at all. The map is tried only when the time list yields none, and
		// with neither, no task starts.
		if (getTimeUploadedFileList() || getItemUploadedFileList()) {

			// All four values come from ThriftClient.getInstance, and the user entity fetched
			// first is passed to the later calls.
			mUserEntity = ThriftClient.getInstance(mContext, null, mHandler,
					false).getmUserEntity();
			FileAPIService.Client fileClient = ThriftClient.getInstance(
					mContext, mUserEntity, mHandler, false).getFileClient();
			UserDataEntity mUserDataEntity = ThriftClient.getInstance(mContext,
					mUserEntity, mHandler, false).getmUserDataEntity();
			int mAppId = ThriftClient.getInstance(mContext, mUserEntity,
					mHandler, false).getOrCreateAppId();

			// The list size becomes the progress bar maximum. The task answers through mHandler
			// with 104 on full success or 105 otherwise.
			UpLoadFileListTask task = new UpLoadFileListTask(mContext,
					fileClient, mUserDataEntity, mUserEntity, mAppId, mHandler,
					uploadFileList.size());
			task.execute(uploadFileList);
		}
	}

	/**
     * 封装要上传的文件对象
     * 时间轴方式时
     */
	private boolean getTimeUploadedFileList() {
		// Returns true only when a non-video image was added. The list is cleared as soon as the
		// selection is non-empty, so an all-video selection leaves it empty and returns false,
		// which lets the album-map path run.
		boolean hasSelectedPic = false;
		if (BitmapUtil.selectTimeAblumList.size() > 0) {
			uploadFileList.clear();
			
			for (ImageTimeAlbum item : BitmapUtil.selectTimeAblumList) {

				for (ImageItem image : item.imageList) {
					if(!image.mIsVideo){
						String filePath = image.mImagePath;
						File uploadFile = new File(filePath);

						UploadFileInfo uploadit = new UploadFileInfo();
						// Every entry targets the root directory under its own file name, with
						// serial number 0.
						uploadit.setDesDir("");
						uploadit.setDesFileName(uploadFile.getName());
						uploadit.setSerialNum(0);
						uploadit.setSourceFilePath(filePath);
						uploadFileList.add(uploadit);
						hasSelectedPic = true;
					}
					
				}

			}
		}
		return hasSelectedPic;
	}

	/**
     * 封装要上传的文件对象
     * 相册方式时
     */
	private boolean getItemUploadedFileList() {
		boolean hasSelectedPic = false;
		// Paths are the map's keys. Only files whose suffix is jps in any letter case are added,
		// so a.JPS qualifies and a.jpg does not.
		if (BitmapUtil.selectViewMap.size() != 0) {
			Set<Map.Entry<String, String>> set = BitmapUtil.selectViewMap.entrySet();
			Iterator<Map.Entry<String, String>> it = set.iterator();

			if (it.hasNext()) {
				uploadFileList.clear();
			}

			while (it.hasNext()) {
				Map.Entry<String, String> map = it.next();
				String filepath = map.getKey();
				String fileSuffix = FileUtils.getFileSuffix(filepath);
				if(fileSuffix.equalsIgnoreCase("jps")){
					File uploadFile = new File(filepath);

					UploadFileInfo uploadit = new UploadFileInfo();
					uploadit.setDesDir("");
					uploadit.setDesFileName(uploadFile.getName());
					uploadit.setSerialNum(0);
					uploadit.setSourceFilePath(filepath);
					uploadFileList.add(uploadit);
					hasSelectedPic = true;
				}
				
				
			}
		}
		return hasSelectedPic;
	}

	private void showSuccesDialog(final boolean suc) {

		// suc picks the success or failure text, and dismissing the dialog notifies mListener. The
		// dialog is built directly on the main thread and posted from any other.
		if (!((Activity) mContext).isFinishing()) {
			if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
				FailDialog myDialog = new FailDialog(mContext, R.style.MyDialog,
						new FailDialog.DialogListener() {

							@Override
							public void onDismissed() {
								if(mListener != null){
									mListener.onUploadCompleted();
								}

							}
						});
				myDialog.show();
				if (suc) {
					myDialog.setText(R.string.upload_success);
				} else {
					myDialog.setText(R.string.update_failed);
				}
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						FailDialog myDialog = new FailDialog(mContext,
								R.style.MyDialog, new FailDialog.DialogListener() {

									@Override
									public void onDismissed() {
										if(mListener != null){
											mListener.onUploadCompleted();
										}

									}
								});
						myDialog.show();

						if (suc) {
							myDialog.setText(R.string.upload_success);
						} else {
							myDialog.setText(R.string.update_failed);
						}

					}
				});

			}
		}
	}

	private void showFailList() {

		// Passes the whole batch under the key stereolist, which UploadFailActivity reads back;
		// the Serializable cast relies on uploadFileList being an ArrayList. mListener is told
		// right away, not on dismissal.
		Intent intent = new Intent(mContext, UploadFailActivity.class);
		intent.putExtra("stereolist", (Serializable) uploadFileList);
		mContext.startActivity(intent);
		if (mListener != null) {
			mListener.onUploadCompleted();
		}

	}

	public class ConnectionHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// Codes arrive from ConnectBox, ThriftClient and the upload tasks. Any code not listed
			// shows msg.obj as a toast, so such messages need a non-null obj.
			switch (msg.what) {

			case 0:
				// The login reply in msg.obj is JSON holding userInfo.userid and token. The user
				// entity built from it goes to ThriftClient for a socket check, whose outcome
				// comes back to this handler.
				CamLog.d(TAG,"Constants.RTN_CODE_OK   " +msg.obj.toString());
				JSONObject jsonObj = JSONObject.parseObject(msg.obj.toString());
				mUserEntity = new UserEntity();
				mUserEntity.setId(jsonObj.getJSONObject("userInfo").getIntValue("userid"));
				mUserEntity.setToken(jsonObj.getString("token"));
				mUserEntity.setClientId(ThriftClient.CLIENT_ID);
				mUserEntity.setSuperProjectId(ThriftClient.SUPER_PROJECT_ID);
				ThriftClient.getInstance(mContext, mUserEntity, this, true).isSocketValid();
				break;
			case 100:
				break;
			case 101:
				// Login is complete, so the flag is set and the upload that uploadFile could not
				// start is resumed.
				closeWaitingDialog(mContext);
				Cam3dApp.getInstance().setmLoginSuccess(true);
				getUploadedFileList();
				break;
			case 102:
				showWaitingDialog(mContext);
				break;
			case 103:
				closeWaitingDialog(mContext);
				break;
			case 104:
				// 104 is UpLoadFileListTask's full-success code. The batch is cleared so a later
				// call rebuilds it from the selection.
				closeWaitingDialog(mContext);
				uploadFileList.clear();
				showSuccesDialog(true);
				break;
			case 105:
				// 105 is that task's failure code. The login flag is reset so the next attempt
				// logs in again, and the batch is listed in UploadFailActivity.
				Cam3dApp.getInstance().setmLoginSuccess(false);
				showFailList();
				break;
			case 200:
				closeWaitingDialog(mContext);
				showFailDialog();
				break;
			case 292:
				showWaitingDialog(mContext);
				break;
			case 293:
				closeWaitingDialog(mContext);
				break;
			default:
				MyToast.makeTextAndIcon(
						mContext,
						msg.obj.toString(),
						R.drawable.login_icon_cry,
						Toast.LENGTH_LONG).show();

				break;

			}
		}
	}

}
