/*
 * Reads the current login record from a content provider and watches that provider for changes.
 * The constructor registers a ContentObserver on the provider URI, and unRegisterObserver must be
 * called to stop the callbacks. getUserInfo loads a LoginInfo on first use and caches it. On each
 * change the observer reloads the record, compares it with the cached copy, posts a message code
 * to the supplied Handler and then replaces the cache. getLoginInfo is static and synchronized, so
 * it can be called without an instance.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

/**
 * 监听用户登录信息用户变化
 * 
 */
public class UserObserver {
	private static final String TAG = "UserObserver";
	private static final String CLIENT_ID = "clientId";
	private static final String URI = "content://com.gartalia.boxlauncher.userLoginInfoProvider/userLoginInfo";
	private static final String USER_ID = "userId";
	private static final String UC_TOKEN = "ucToken";
	private static final String SUPER_PROJECT_ID = "superProjectId";
	private static final String KEY = "com.gartalia.boxlauncher";
	private static final String MOBILE = "mobile";
	private static final String MSG = "msg";
	private Context mContext;
	private Handler mHandler;

	private LoginInfo mInfo;
	private Observer mObserver;

	public UserObserver(Context context, Handler handler) {
		this.mHandler = handler;
		this.mContext = context;
		mObserver = new Observer(handler);
		// notifyForDescendants is true, so changes to URIs below this path also fire onChange.
		// Passing the handler makes onChange run on that handler's thread.
		mContext.getContentResolver().registerContentObserver(Uri.parse(URI),
				true, mObserver);

	}

	public LoginInfo getUserInfo() {
		if (mInfo == null) {
			// Loaded lazily: once a non-null value is cached, later calls return it until the
			// observer replaces it. A null result is retried on the next call.
			mInfo = getLoginInfo(mContext);
		}

		return mInfo;
	}

	public void unRegisterObserver() {
		mContext.getContentResolver().unregisterContentObserver(mObserver);
	}

	public static synchronized LoginInfo getLoginInfo(Context context, String Key) {
		LoginInfo info;
		String[] projection = new String[] { MOBILE, MSG };
		Cursor c = context.getContentResolver().query(Uri.parse(URI),
				projection, null, null, null);

		// Rows are walked from last back to first and each row overwrites the same LoginInfo, so
		// the returned fields come from the first row. A null cursor or an empty result returns
		// null.
		if (c != null && c.moveToLast()) {
			info = new LoginInfo();
			int mobileColumn = c.getColumnIndex(MOBILE);
			int msgColumn = c.getColumnIndex(MSG);
			do {
				c.getString(mobileColumn);
				String msg = c.getString(msgColumn);

				// the provider's data is always decoded with the fixed key
				String decodeMsg = DESUtil.decode(KEY, msg);

				// The decoded text is a JSON object; its userid, token, superProjectId and
				// clientId values are copied into the result.
				JSONObject jsonObject = JSONObject.parseObject(decodeMsg);
				Log.d(TAG, "login info read");
				int userid = jsonObject.getIntValue("userid");
				info.setUserId(userid);
				String ucToken = jsonObject.getString("token");
				info.setUcToken(ucToken);
				String projectId = jsonObject.getString(SUPER_PROJECT_ID);
				info.setProjectId(projectId);
				String clientId = jsonObject.getString(CLIENT_ID);
				info.setClientId(clientId);

			} while (c.moveToPrevious());
		} else {
			info = null;
		}

		if (c != null) {
			c.close();
		}
		return info;
	}

	public static synchronized LoginInfo getLoginInfo(Context context) {
		return getLoginInfo(context,KEY);
	}

	private final class Observer extends ContentObserver {
		private Handler mHandler;

		public Observer(Handler handler) {
			super(handler);
			mHandler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			// The fresh record is compared with the cached one. 110 is sent when any of the four
			// fields differs, 109 when the record disappeared, and 111 when one appeared where
			// none was cached. Nothing is sent when both are null or all fields match.
			LoginInfo tmp = getLoginInfo(mContext);
			if (mInfo != null && tmp != null) {
				if (!mInfo.getClientId().equals(tmp.getClientId())
						|| !mInfo.getProjectId().equals(tmp.getProjectId())
						|| !mInfo.getUcToken().equals(tmp.getUcToken())
						|| mInfo.getUserId() != tmp.getUserId()) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(110);
					}
				}
			} else if (mInfo != null && tmp == null) {
				//监听到用户退出登录
				if (mHandler != null) {
					mHandler.sendEmptyMessage(109);
				}

			} else if (mInfo == null && tmp != null) {
				//监听到用户登录成功
				if (mHandler != null) {
					mHandler.sendEmptyMessage(111);
				}

			}
			// The cache is replaced even when no message was sent, so the next change is compared
			// against this state.
			mInfo = tmp;
		}
	}

}
