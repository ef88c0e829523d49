/*
 * Checks or obtains the user's login with a remote account service and reports the outcome to a
 * Handler as message codes. getUserInfo either posts a login for the test account or reads the
 * stored LoginInfo. With a token and no recorded login it starts a token check; otherwise it
 * answers at once with 0 when a token exists, or 109 when none does. Both tasks send 102 before
 * running and 200 when no response text arrives. Any other response goes to taskPostExecute, which
 * turns the JSON into 0 with the raw text, the returned code with its error message, or 400.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.loginsdk.utils.HttpUtilLib;
import com.valrador.loginsdk.utils.MD5Lib;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.CoreConnectionPNames;

@SuppressWarnings({ "boxing", "null" })
public class ConnectUC {
	public static final String TAG = "ConnectUC";


	private final String CHARSET = "UTF-8";
	// These fields are static. Each getUserInfo call replaces the handler that pending results
	// reach, and every request is built in the one params map.
	public static Context mContext;
	// Each request clears and refills this map, then hands its task a copy, so a later call cannot
	// change a request that is already queued.
	public static Map<String, Object> params = new HashMap<String, Object>();
	private String mToken;
	private String mClientId;
	private int mUserId;
	private String mProjectId;
	public static Handler mHandler;

	public void getUserInfo(Context context, Handler myHandler,
			boolean isTestAccount) {
		// The handler is stored before branching because taskPostExecute is static and reaches
		// only this field.
		mHandler = myHandler;
		mContext = context;
		if (isTestAccount) {
			login();
		} else {
			LoginInfo userInfoInfo = UserObserver.getLoginInfo(mContext);
			mToken = userInfoInfo.getUcToken();
			mClientId = userInfoInfo.getClientId();
			mUserId = userInfoInfo.getUserId();
			mProjectId = userInfoInfo.getProjectId();
			if (userInfoInfo.getUcToken() != null) {
				// When the application already records a successful login, no network call is
				// made.
				if (!Cam3dApp.getInstance().ismLoginSuccess()) {
					userCheck();
				} else {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(0);
					}
				}
			} else {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(109);
				}
			}

		}

	}

	private void userCheck() {
		params.clear();
		params.put("token", mToken);

		MyGetTask task = new MyGetTask(mContext, HttpUtilLib.getCheckUrl(),
				new HashMap<String, Object>(params), mClientId, mProjectId);
		task.execute();
	}

	// No null check on the handler here, so getUserInfo must have set it before any task finishes.
	// Results go to whichever handler the latest getUserInfo stored.
	public static void taskPostExecute(String result) {
		try {
			if (null != result) {
				JSONObject jsonObject = JSONObject.parseObject(result);
				if (jsonObject == null) {
					mHandler.sendEmptyMessage(400);
					return;
				}
				// fastjson's getIntValue returns 0 for a missing key, so a response without "rtn"
				// is treated as success.
				int rtnCode = jsonObject.getIntValue("rtn");
				String message = jsonObject.getString("errMsg");
				if (rtnCode == 0) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					// The server's own return code becomes the message code, so the handler must
					// tell these apart from the fixed codes sent elsewhere.
					msg.what = rtnCode;
					msg.obj = message;
					Log.d(TAG, "error happened in checking token, the msg is:"
							+ msg);
					mHandler.sendMessage(msg);
				}
			} else {
				mHandler.sendEmptyMessage(200);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(400);
		}
	}

	// Its own handler field hides the static one; it sends 102 and 200 itself, but parsed results
	// still go through taskPostExecute to the static handler.
	public class MyPostTask extends AsyncTask<Void, Void, String> {
		private String url;
		private Map<String, Object> params;
		private Context context;
		private Handler mHandler;

		public MyPostTask(String url, Map<String, Object> params,
				Context context, Handler handler) {
			this.url = url;
			this.params = params;
			this.context = context;
			this.mHandler = handler;
		}

		@Override
		protected void onPreExecute() {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(102);
			}
		}

		@Override
		protected String doInBackground(Void... param) {

			return post(url, params, context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(200);
				}
			} else {
				taskPostExecute(result);
			}
		}
	}

	private static void operationCheck(String result) {
		try {
			JSONObject.parseObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// onPreExecute calls the static handler without a null check, so it must be set before
	// execute.
	private class MyGetTask extends AsyncTask<Void, Void, String> {
		private String url;
		private Context context;
		private Map<String, Object> params;
		private String mClientId;
		private String mProjectId;

		public MyGetTask(Context context, String url,
				Map<String, Object> params, String clientId, String mProjectId) {
			this.url = url;
			this.context = context;
			this.params = params;
			this.mClientId = clientId;
			this.mProjectId = mProjectId;
		}

		@Override
		protected void onPreExecute() {
			mHandler.sendEmptyMessage(102);
		}

		@Override
		protected String doInBackground(Void... param) {
			return HttpUtilLib.doGet(url, params, context, mClientId,
					mProjectId);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(200);
				}
			} else {
				taskPostExecute(result);
			}
		}
	}

	// Fills the shared map with the fixed test-account values, then posts a copy of it.
	private void login() {
		setLoginParams("00000000000", "PASSWORD_PLACEHOLDER", params);
		MyPostTask task = new MyPostTask(HttpUtilLib.getLoginUrl(),
				new HashMap<String, Object>(params), mContext, mHandler);
		task.execute();
	}

	// Returns null when the url is blank or when any step throws. Otherwise it returns the body
	// text whatever the status code, so error bodies also reach taskPostExecute.
	private String post(String url, Map<String, Object> params, Context context) {
		String returnStr = null;
		if (TextUtils.isEmpty(url.trim())) {
			return returnStr;
		} else {
			try {
				// The browser-compatible verifier goes both into this client's https scheme and,
				// below, into the process-wide default for HttpsURLConnection, which affects other
				// connections in the process.
				HostnameVerifier hv = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

				DefaultHttpClient defaultClient = new DefaultHttpClient();

				SchemeRegistry reg = new SchemeRegistry();

				SSLSocketFactory ssl = SSLSocketFactory.getSocketFactory();

				ssl.setHostnameVerifier((X509HostnameVerifier) hv);

				reg.register(new Scheme("https", ssl, 443));

				// The single-connection manager is shut down in the finally block, so each call
				// builds a new client and connection.
				SingleClientConnManager mgr = new SingleClientConnManager(
						defaultClient.getParams(), reg);

				HttpsURLConnection
						.setDefaultHostnameVerifier(hv);

				HttpClient httpClient = new DefaultHttpClient(mgr,
						defaultClient.getParams());
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT,
						HttpUtilLib.TIME_WAIT);
				Log.d(TAG, "url===" + url);
				HttpPost httpPost = new HttpPost(url);
				httpPost.setHeader("Content-Type", "application/json");
				httpPost.setHeader("Accept", "application/json");
				// Sends the device language code, such as "en", as a header.
				Locale locate = context.getResources().getConfiguration().locale;
				String language = locate.getLanguage();
				httpPost.setHeader("language", language);
				httpPost.setHeader("superProjectId", ThriftClient.SUPER_PROJECT_ID);
				httpPost.setHeader("clientId", ThriftClient.CLIENT_ID);
				String gsonString = "";
				// Null or empty params give an empty body.
				if (params != null && !params.isEmpty()) {
					gsonString = new String(JSON.toJSONString(params)
							.getBytes(), CHARSET);
				}
				httpPost.setEntity(new StringEntity(gsonString, CHARSET));

				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					httpResponse.getStatusLine().getStatusCode();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent()));
					try {
						StringBuffer strBuffer = new StringBuffer();
						String result = null;
						// readLine drops line breaks, so a body of several lines comes back joined
						// into one string.
						while ((result = reader.readLine()) != null) {
							strBuffer.append(result);
						}
						returnStr = strBuffer.toString();
					} finally {
						reader.close();
					}
				} finally {
					mgr.shutdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
				returnStr = null;
			}
		}
		return returnStr;
	}

	// verifycode and verifytoken are null, and fastjson leaves null values out by default, so
	// these keys do not appear in the posted JSON.
	private void setLoginParams(String account, String password,
			Map<String, Object> params) {
		params.clear();
		params.put("account", account.trim());
		params.put("password", MD5Lib.getMD5(password.trim()));
		params.put("verifycode", null);
		params.put("verifytoken", null);
	}
}
