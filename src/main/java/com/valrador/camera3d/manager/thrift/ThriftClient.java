/*
 * Owns the connection to the cloud Thrift service and four multiplexed service clients built over
 * it, kept as one shared instance with a static transport and user entity. getInstance builds the
 * transport and clients through init, then may start a getCloudToken task. That task opens the
 * socket, signs the user in for a cloud token and app id, and reports 102 before and 101 or 200
 * after to the current handler. closePort and the token task both lock on the class, so a close
 * never interleaves with an open and sign-in.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.gartalia.superdcloud.entity.thrift.CloudException;
import com.gartalia.superdcloud.entity.thrift.UserDataEntity;
import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.BasicAPIService;
import com.gartalia.superdcloud.service.thrift.DirAPIService;
import com.gartalia.superdcloud.service.thrift.FileAPIService;
import com.gartalia.superdcloud.service.thrift.UserAPIService;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class ThriftClient {
	protected static final String TAG = "ThriftClient";

	public static final String APP_NAME_TEMP = "3dBox";
	public static final String CLIENT_ID = "8";
	public static final String SUPER_PROJECT_ID = "8";

	private BasicAPIService.Client basicClient;
	private UserAPIService.Client userClient;
	private DirAPIService.Client dirClient;
	private FileAPIService.Client fileClient;
	private UserDataEntity mUserDataEntity;

	/**
	 * Shared by every service client; init and initDeprated set it, and closePort can clear it.
	 */
	private static TTransport mTransport = null;

	private boolean isShowLoading;

	/** System property giving host:port of the cloud (e.g. a stand-in on 127.0.0.1); default hostname:portNum. */
	public static final String HOST_PROPERTY = "vrcamera.cloud.thrift";
	private final String hostname = "thrift.example";
	private final String exIPAdress = "203.0.113.10";
	private final int portNum = 9100;
	/**
	 * Static, so the entity set by any getInstance call or setter is the one every later sign-in
	 * and app lookup uses.
	 */
	private static UserEntity mUserEntity;
	private static ThriftClient instance = null;
	private ThriftClient mClient;
	/**
	 * -1 means the app id has not been fetched yet; getOrCreateAppId depends on this.
	 */
	private int mAppId = -1;
	private Handler mHandler;
	private Context mCtx;

	private ThriftClient(Context ctx,UserEntity userEntity, Handler handler) {
		mHandler = handler;
		mUserEntity = userEntity;
		mCtx = ctx;
	}

	/**
	 * 释放ThriftClient
	 */
	public static void freeThriftClient() {

		 // Closes the transport, waiting at most a second, then drops the instance so the next
		 // getInstance builds a new one and reruns init.
		 closePort();
		 if (instance !=null) {
			 instance = null;
		}
		
	}

	/**
	 * Closes on the caller's thread without the class lock and keeps the reference, so a later
	 * getInstance does not rebuild the transport.
	 */
	public static void synClosePort() {
		
		if (mTransport != null) {
			mTransport.close();
		}
	}

	public static void closePort() {
		
		// Runs under the class lock on its own thread, so it waits for any sign-in in progress.
		// The caller waits at most one second and may return before the close. Only a transport
		// that peek reports as open is closed and nulled.
		Thread closePortThread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (ThriftClient.class) {
					if (mTransport != null && mTransport.peek()) {
						mTransport.close();
						mTransport = null;
					}
				}

			}
		});
		closePortThread.start();
		try {
			closePortThread.join(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isSocketValid() {
		if (mTransport !=null) {
			return mTransport.peek();
		}else{
			return false;
		}
		
	}

	/**
	 * forceUpdate starts a token fetch even when the transport looks open; otherwise one starts
	 * only when peek reports it closed. Unlike the three-argument form, a null user entity keeps
	 * the stored one.
	 */
	public static ThriftClient getInstance(Context ctx,UserEntity mUserEntity, Handler handler, boolean forceUpdate) {
		if (instance == null) {
			instance = new ThriftClient(ctx,mUserEntity,handler);
			instance.init();
		} else if (mUserEntity != null ){
			instance.setmUserEntity(mUserEntity);
		}
		// Results go to the screen asking now; closePort() may have dropped the transport.
		instance.mHandler = handler;
		if (mTransport == null) {
			instance.init();
		}
		if (mTransport == null || !mTransport.peek() || forceUpdate) {
			instance.openThriftSocket();
		}
		return instance;
	}
	
	public void openThriftSocket() {
		getCloudToken task = new getCloudToken();
		task.execute();
	}

	/**
	 * Always replaces the stored user entity, null included, and every call starts a token fetch.
	 */
	public static ThriftClient getInstance(Context ctx,UserEntity mUserEntity, Handler handler) {
		if (instance == null) {
			instance = new ThriftClient(ctx,mUserEntity,handler);
			instance.init();
		} else {
			instance.setmUserEntity(mUserEntity);
		}
		instance.mHandler = handler;
		if (mTransport == null) {
			instance.init();
		}
		instance.initSocket();
		return instance;
	}

	public void initSocket() {
		// fetch cloudToken again
		getCloudToken task = new getCloudToken();
		task.execute();
	}

	/**
	 * Opening an already open transport raises ALREADY_OPEN, which counts as open; any other open
	 * failure returns false.
	 */
	public boolean socketHasOpened() {
		try {
			mTransport.open();
		} catch (TTransportException e) {
			e.printStackTrace();
			if (e.getType() == TTransportException.ALREADY_OPEN) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Overwrites the caller's client and project ids with the fixed constants, then gets a cloud
	 * token from the user service and the app id from the file service. A CloudException closes
	 * the transport, while another TException only marks failure. The ping runs regardless, so
	 * true needs both stages to succeed.
	 */
	private boolean setUserInfo() {
		boolean flag = true;
		try {
			
			mUserEntity.setClientId(CLIENT_ID);
			mUserEntity.setSuperProjectId(SUPER_PROJECT_ID);
			mUserDataEntity = userClient.getUser(mUserEntity);
			mUserEntity.setCloudToken(mUserDataEntity.getCloudToken());

			mAppId = fileClient.getOrCreateApp(APP_NAME_TEMP, mUserEntity)
					.getObj();

			
		} catch (CloudException e) {
			mTransport.close();
			flag = false;
			e.printStackTrace();
		} catch (TException e) {
			flag = false;
		}
		try {
			String result = basicClient.ping();
			Log.d(TAG, result);
		} catch (TException e) {
			e.printStackTrace();
			mTransport.close();
			flag = false;
		}
		return flag;
	}

	/**
	 * An open socket whose entity already has a cloud token counts as ready without any server
	 * call; in every other case, including a failed open, setUserInfo decides.
	 */
	private boolean openSocket() {
		boolean flag = true;
		if (socketHasOpened()) {
			if (mUserEntity.getCloudToken() != null) {
				return true;
			} else {
				flag = setUserInfo();
			}
		} else {
			flag = setUserInfo();
		}
		return flag;
	}

	private class getCloudToken extends
			AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			int errCode = 0;
			boolean isSuccess;
			// Held across open and sign-in so closePort cannot close the transport midway; a null
			// transport fails at once and yields 1.
			synchronized (ThriftClient.class) {
				isSuccess = mTransport != null && openSocket();
			}
			errCode = isSuccess ? 0 : 1;
			return errCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.d(TAG, "result: "+result);
			// On the main thread, 1 becomes message 200 and 0 becomes 101.
			if (result == 1) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(200);
				}
			}else{
				if (mHandler != null) {
					mHandler.sendEmptyMessage(101);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(102);
			}
			isShowLoading = true;
		}
	}

	private void init() {
		// The property value must be host:port; without a colon host[1] is missing, and a
		// non-numeric port makes parseInt throw. The socket is only built here, not opened.
		String[] host = System.getProperty(HOST_PROPERTY, hostname + ":" + portNum).split(":");
		mTransport = new TFramedTransport.Factory().getTransport(new TSocket(
				host[0], Integer.parseInt(host[1])));
		// All four clients share one transport, each reached through the service name the server
		// multiplexes on.
		TMultiplexedProtocol mProtocol = new TMultiplexedProtocol(
				new TCompactProtocol(mTransport), "basicApiServiceHandler");
		basicClient = new BasicAPIService.Client(mProtocol);

		mProtocol = new TMultiplexedProtocol(new TCompactProtocol(mTransport),
				"userApiServiceHandler");
		userClient = new UserAPIService.Client(mProtocol);

		mProtocol = new TMultiplexedProtocol(new TCompactProtocol(mTransport),
				"dirApiServiceHandler");
		dirClient = new DirAPIService.Client(mProtocol);

		mProtocol = new TMultiplexedProtocol(new TCompactProtocol(mTransport),
				"fileApiServiceHandler");
		fileClient = new FileAPIService.Client(mProtocol);
		
	}

	/**
	 * Builds the same clients against exIPAdress and portNum. It opens the socket and pings before
	 * anything else; every failure closes the transport and returns false. True needs the user
	 * entity, cloud token and app id to succeed.
	 */
	private boolean initDeprated() {
		boolean flag = false;
		mTransport = new TFramedTransport.Factory().getTransport(new TSocket(
				exIPAdress, portNum));
		try {
			mTransport.open();
		} catch (TTransportException e) {
			e.printStackTrace();
			return flag;
		}
		TMultiplexedProtocol mProtocol = new TMultiplexedProtocol(
				new TCompactProtocol(mTransport), "basicApiServiceHandler");
		basicClient = new BasicAPIService.Client(mProtocol);
		try {
			String result = basicClient.ping();
			Log.d(TAG, result);
		} catch (TException e) {
			e.printStackTrace();
			mTransport.close();
			return flag;
		}

		mProtocol = new TMultiplexedProtocol(new TCompactProtocol(mTransport),
				"userApiServiceHandler");
		userClient = new UserAPIService.Client(mProtocol);

		mProtocol = new TMultiplexedProtocol(new TCompactProtocol(mTransport),
				"dirApiServiceHandler");
		dirClient = new DirAPIService.Client(mProtocol);

		mProtocol = new TMultiplexedProtocol(new TCompactProtocol(mTransport),
				"fileApiServiceHandler");
		fileClient = new FileAPIService.Client(mProtocol);

		if (mUserEntity == null) {
			Log.d(TAG, "mUserEntity is null");
			mTransport.close();
			return flag;
		} else {
			mUserEntity.getToken();
			try {
				mUserEntity.setClientId(CLIENT_ID);
				mUserEntity.setSuperProjectId(SUPER_PROJECT_ID);
				mUserDataEntity = userClient.getUser(mUserEntity);
				mUserEntity.setCloudToken(mUserDataEntity.getCloudToken());

				mAppId = fileClient.getOrCreateApp(APP_NAME_TEMP, mUserEntity)
						.getObj();

			} catch (CloudException e) {
				e.printStackTrace();
				mTransport.close();
				return flag;
			} catch (TException e) {
				e.printStackTrace();
				mTransport.close();
				return flag;
			}

		}
		flag = true;
		return flag;
	}

	/**
	 * Sends 103 only when the task's onPreExecute has set the flag, then clears it.
	 */
	private void closeWaitingDialog() {
		if (!isShowLoading) {
			return;
		}
		if (mHandler != null) {
			mHandler.sendEmptyMessage(103);
		}
		isShowLoading = false;
	}

	public BasicAPIService.Client getBasicClient() {
		return basicClient;
	}

	public void setBasicClient(BasicAPIService.Client basicClient) {
		this.basicClient = basicClient;
	}

	public UserAPIService.Client getUserClient() {
		return userClient;
	}

	public void setUserClient(UserAPIService.Client userClient) {
		this.userClient = userClient;
	}

	public DirAPIService.Client getDirClient() {
		return dirClient;
	}

	public void setDirClient(DirAPIService.Client dirClient) {
		this.dirClient = dirClient;
	}

	public FileAPIService.Client getFileClient() {
		return fileClient;
	}

	public void setFileClient(FileAPIService.Client fileClient) {
		this.fileClient = fileClient;
	}

	public UserDataEntity getmUserDataEntity() {
		return mUserDataEntity;
	}

	public void setmUserDataEntity(UserDataEntity mUserDataEntity) {
		this.mUserDataEntity = mUserDataEntity;
	}

	/**
	 * Returns the cached id, or fetches it on a helper thread and waits up to one second. On
	 * failure or timeout -1 is returned, and a late reply still sets mAppId for the next call.
	 */
	public int getOrCreateAppId() {
		if (mAppId != -1) {
			return mAppId;
		} else {
			Thread getAppThread = new Thread(new Runnable() {

				@Override
				public void run() {
				
					try {
						
						mAppId = fileClient.getOrCreateApp(APP_NAME_TEMP, mUserEntity)
								.getObj();
					} catch (CloudException e) {
						e.printStackTrace();
					} catch (TException e) {
						e.printStackTrace();
					}

				}
			});
			getAppThread.start();
			try {
				getAppThread.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return mAppId;
	}

	public UserEntity getmUserEntity() {
		return mUserEntity;
	}

	public void setmUserEntity(UserEntity mUserEntity) {
		ThriftClient.mUserEntity = mUserEntity;
	}

	
}
