/*
 * Drives one refresh of a screen's cloud photo list. searchFile checks the network and the login,
 * then calls ConnectUC with this object's handler. The nested ConnectionHandler reacts to numbered
 * messages posted back on the main thread. Message 0 builds the user entity and obtains a
 * ThriftClient, whose token fetch answers 102, then 101 or 200. Message 101 starts
 * SearchFileListTask, and its outcome reaches the CompletedListener. One shared instance holds the
 * context, listener, clients and dialog flag, so each getInstance call retargets callbacks to its
 * caller.
 */
package com.valrador.camera3d.manager.thrift;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.DirAPIService;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.utils.XLog;
import com.valrador.camera3d.widget.WaitingAnimationDialog;
import com.valrador.loginsdk.utils.HttpUtilLib;
import com.valrador.loginsdk.widget.MyToast;
import com.valrador.vrcamera.R;

import java.util.ArrayList;

public class SearchDir {
	private ThriftClient mThriftClient;
	private UserEntity mUserEntity;
	private DirAPIService.Client mDirClient;
	private Handler mHandler;
	private Context mContext;
	XLog log = new XLog(SearchDir.class);
	/**
	 * Keeps show and close from repeating; only showWaitingDialog and closeWaitingDialog change it
	 * after construction.
	 */
	private boolean isShowLoading;
	private UserObserver mUser;
	private CompletedListener mListener;
	private final int[] LOADING_EFFECT = { R.drawable.loading_01 };
	static SearchDir instance = null;
	
	private SearchDir(Context context,CompletedListener listener) {
		this.mContext = context;
		// Must run before UserObserver is built, because the observer receives mHandler; if the
		// constructor runs off the main thread, mHandler stays null.
		defineHandler();
		isShowLoading = false;
		mListener = listener;
		mUser = new UserObserver(mContext, mHandler);
	}
	/**
	 * Creates the instance once. Later calls swap in the new context and listener but keep the
	 * handler, UserObserver and clients, so replies to requests already in flight reach the latest
	 * listener.
	 */
	public static SearchDir getInstance(Context context,CompletedListener listener) 
	{
		if (instance == null) {
			instance = new SearchDir(context,listener);
		} else {
			instance.mContext = context;
			instance.mListener = listener;
		}
		return instance;
	}
	/**
	 * 释放SearchDir
	 */
	public void freeSearchDir(){
		// Stops user callbacks and closes the shared transport, waiting at most a second; the
		// singleton itself stays, so a later getInstance returns this object with its clients
		// cleared.
		mUser.unRegisterObserver();
		ThriftClient.closePort();
		mThriftClient = null;
		mDirClient = null;
		
	}
	/**
	 *  定义handler
	 */
	private void defineHandler() {
		// 定义handler
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// Bound to the main looper, so message handling and every listener callback run on the
			// UI thread.
			mHandler = new ConnectionHandler();
		}
	}

	public void searchFile() {

		int netState = HttpUtilLib.getNetworkState(mContext);
		// -1 from getNetworkState means no connection; the login flag is cleared before the
		// listener hears of it.
		if (netState == -1) {
			Cam3dApp.getInstance().setmLoginSuccess(false);
			// no Network
			if (mListener !=null) {
				mListener.onNetWorkError();
			}
			
		} else {
			// Null user info means nobody is signed in, so no server call is made.
			if (mUser.getUserInfo() == null) {
				// 未登录
				if (mListener !=null) {
					mListener.onLogout();
				}
			} else {
				ConnectUC connUCServer = new ConnectUC();
				connUCServer.getUserInfo(mContext, mHandler,false);
			}
		}
	}

	/**
	 * Show Waiting Dialog, on the main thread
	 * 
	 * @param ctx
	 */
	private void showWaitingDialog(final Context ctx) {
		// mContext must be an Activity or the cast throws; a finishing Activity or a dialog
		// already shown makes this a no-op.
		if (((Activity) mContext).isFinishing() || isShowLoading) {
			return;
		}
		// Show waiting dialog settings
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			WaitingAnimationDialog.show(ctx, LOADING_EFFECT, false);
			isShowLoading = true;
		} else {
			// Off the main thread the show is posted to the main looper, and the flag is set only
			// when that post runs.
			new Handler(ctx.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					WaitingAnimationDialog.show(ctx, LOADING_EFFECT, false);
					isShowLoading = true;
				}
			});
		}
	}

	/**
	 * Close Waiting Dialog
	 */
	private void closeWaitingDialog(final Context ctx) {
		if (((Activity) mContext).isFinishing() || !isShowLoading) {
			return;
		}
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			WaitingAnimationDialog.close();
			isShowLoading = false;
		} else {
			Handler mHandler = new Handler(ctx.getMainLooper());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					WaitingAnimationDialog.close();
					isShowLoading = false;
				}
			});
		}
	}

	/**
	 * Reads mDirClient and mUserEntity, which message 0 sets, so it must run after that message;
	 * here it is reached from 101.
	 */
	private void getServerFileList() {
		SearchFileListTask mFileListTask = new SearchFileListTask(mContext,
				mDirClient, mUserEntity, mHandler);
		mFileListTask.execute();
	}

	public interface CompletedListener {

		void onDownLoadFinished(ArrayList<ImageItem> imageList);

		void onDownLoadFailed();

		void onHasBeenUpdated(ArrayList<ImageItem> imageList);

		void onNetWorkError();

		void onTokenError();

		void onLogout();
	}

	public class ConnectionHandler extends Handler {
		ArrayList<ImageItem> imageList = null;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Builds the user entity from stored login info and obtains the shared ThriftClient
			// with this handler; that call starts a token fetch whose 101 or 200 reply arrives
			// later.
			case 0:
				Cam3dApp.getInstance().setmLoginSuccess(true);
				closeWaitingDialog(mContext);
				mUserEntity = new UserEntity();
				LoginInfo info = UserObserver.getLoginInfo(mContext);
				if (info != null) {
					mUserEntity.setClientId(info.getClientId());
					mUserEntity.setSuperProjectId(info.getProjectId());
					mUserEntity.setId(info.getUserId());
					mUserEntity.setToken(info.getUcToken());
					// A null cloud token makes ThriftClient.openSocket fetch a new one instead of
					// treating an open socket as ready.
					mUserEntity.setCloudToken(null);
					mThriftClient = ThriftClient.getInstance(mContext, mUserEntity, this);
				} else {
					closeWaitingDialog(mContext);
					MyToast.makeTextAndIcon(mContext, R.string.has_log_out,
							R.drawable.login_icon_cry, Toast.LENGTH_LONG)
							.show();
					return;
				}
				// Taken before the token fetch finishes; the client object already exists from
				// ThriftClient.init and is used only after 101 arrives.
				mDirClient = mThriftClient.getDirClient();
				break;
			case 101:// getCloudToken success
				closeWaitingDialog(mContext);
				Cam3dApp.getInstance().setmLoginSuccess(true);
				getServerFileList();
				break;
			case 102:
				showWaitingDialog(mContext);
				break;
			case 103:
				closeWaitingDialog(mContext);
				break;
			case 104:
				closeWaitingDialog(mContext);
				imageList = (ArrayList<ImageItem>) msg.obj;
				if (mListener != null) {
					mListener.onDownLoadFinished(imageList);
				}
				break;
			case 107:
				closeWaitingDialog(mContext);
				if (mListener != null) {
					mListener.onDownLoadFailed();
				}
				break;
			// Unlike the other result messages, 108 leaves the waiting dialog state unchanged.
			case 108:
				imageList = (ArrayList<ImageItem>) msg.obj;
				if (mListener != null) {
					mListener.onHasBeenUpdated(imageList);
				}
				break;
			case 109:
				closeWaitingDialog(mContext);
				Cam3dApp.getInstance().setmLoginSuccess(false);
				if (mListener != null) {
					mListener.onLogout();
				}
				break;
			// 110 and 111 restart the whole flow from searchFile; 110 first clears the login flag.
			case 110:
				Cam3dApp.getInstance().setmLoginSuccess(false);
				searchFile();
				break;
			case 111:
				searchFile();
				break;
			case 200:// network error
				closeWaitingDialog(mContext);
				if (mListener != null) {
					mListener.onNetWorkError();
				}
				Cam3dApp.getInstance().setmLoginSuccess(false);
				break;
			// Any code not listed above lands here and is treated as a token error, after msg.obj
			// is logged as text.
			default:
				closeWaitingDialog(mContext);
				Cam3dApp.getInstance().setmLoginSuccess(false);
				log.debug(String.valueOf(msg.obj));
				if (mListener != null) {
					mListener.onTokenError();
				}
				break;
			}
		}

	}
}
