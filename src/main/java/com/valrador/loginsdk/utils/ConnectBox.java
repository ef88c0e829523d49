/*
 * Keeps the signed-in session and checks it with the server. getUserInfo reads the stored token
 * and user info from preferences and saves the handler and context in static fields. If a value is
 * missing it opens LoginActivity; otherwise userCheck starts MyGetTask. The task sends
 * WAITING_SHOW and WAITING_DISMISS to that handler around the request, then passes the reply to
 * taskPostExecute, which saves the new session, reopens the login screen or forwards a code. All
 * state is static, so userCheck and the task depend on getUserInfo having set mContext and
 * mHandler first.
 */
package com.valrador.loginsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valrador.loginsdk.activity.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.valrador.loginsdk.utils.Constants.*;

public class ConnectBox {
    public static final String TAG = "ConnectBox";
    /**
     * Set by getUserInfo and reused later to start LoginActivity, build the task and write
     * preferences.
     */
    public static Context mContext;
    public static String userInfo;
    public static String token;
    /**
     * Receives every outcome: WAITING_SHOW, WAITING_DISMISS, RTN_CODE_OK with the raw reply, a
     * server code with its errMsg, or RTN_CODE_NO_RESULT.
     */
    public static Handler mHandler;
    /**
     * Shared scratch map; userCheck clears it on each call and hands the task a copy, so a later
     * clear cannot change a request already queued.
     */
    public static Map<String, Object> params = new HashMap<>();

    /**
     * If either stored value is null, this opens LoginActivity. Otherwise the stored token is
     * checked with the server and the outcome goes to the handler.
     */
    public static void getUserInfo(Context context, Handler handler) {
        userInfo = PreferencesUtils.getString(context, USERINFO);
        token = PreferencesUtils.getString(context, TOKEN);

        // Both fields are stored before branching because the login launch and the later task
        // callbacks read the static copies, not the parameters.
        mHandler = handler;
        mContext = context;
        if (userInfo == null || token == null) {
            Intent intent = new Intent();
            intent.setClass(mContext,LoginActivity.class);
            intent.putExtra("ConnectBox","ConnectBox");
            // Android rejects startActivity from a non-Activity context, such as an application
            // context, unless FLAG_ACTIVITY_NEW_TASK is set.
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        } else {
            userCheck(token);
        }
    }

    /**
     * 使用token登录，没有登录不应进入
     */
    public static void userCheck(String token) {
        params.clear();
        params.put("token", token);
        // When started from the main thread, doInBackground runs on AsyncTask's worker thread,
        // while onPreExecute, onPostExecute and so taskPostExecute run on the main thread.
        new MyGetTask(mContext, HttpUtilLib.getCheckUrl(), new HashMap<>(params)).execute();
    }

    /**
     * A null reply, malformed JSON or a missing "rtn" all end as RTN_CODE_NO_RESULT. For example,
     * {"rtn":400,"errMsg":"user login time expired loginToken null."} reopens login, while
     * {"rtn":400,"errMsg":"busy"} sends what=400 with obj="busy".
     */
    public static void taskPostExecute(String result) {
        try {
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                int rtnCode = jsonObject.getInt("rtn");
                // optString yields "" when errMsg is absent, so the contains checks below get a
                // string rather than null.
                String message = jsonObject.optString("errMsg");
                if (rtnCode == RTN_CODE_OK) {
                    // The new session is persisted before the handler hears of success, so code
                    // reacting to the message reads the new values from preferences.
                    operationCheck(result);
                    Message msg = new Message();
                    msg.what = RTN_CODE_OK;

                    msg.obj = result;
                    mHandler.sendMessage(msg);
                } else if(rtnCode == RTN_CODE_ERROR&&(
                        message.contains("user check fail, cache value : ")||
                                message.contains("user login time expired loginToken null.")||
                                message.contains("user login time expired userLoginEntity null."))){
                    Intent intent = new Intent();
                    intent.setClass(mContext,LoginActivity.class);
                    intent.putExtra("ConnectBox","ConnectBox");
                    if (!(mContext instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    mContext.startActivity(intent);
                } else {
                    Message msg = new Message();
                    msg.what = rtnCode;
                    msg.obj = message;
                    mHandler.sendMessage(msg);
                }
            } else {
                mHandler.sendEmptyMessage(RTN_CODE_NO_RESULT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(RTN_CODE_NO_RESULT);
        }
    }

    /**
     * Replaces the stored token and userInfo with the reply's "token" and "userInfo" strings. A
     * JSONException is only logged, so taskPostExecute still sends RTN_CODE_OK afterwards.
     */
    private static void operationCheck(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            PreferencesUtils.remove(mContext, TOKEN);
            PreferencesUtils.remove(mContext, USERINFO);

            token = jsonObject.getString("token");
            userInfo = jsonObject.getString("userInfo");

            PreferencesUtils.putString(mContext, TOKEN, token);
            PreferencesUtils.putString(mContext, USERINFO, userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the presence of stored user info counts here; the token is not read and the server is
     * not asked.
     */
    public static boolean isLogin(Context context) {
        String info = PreferencesUtils.getString(context, USERINFO);
        return info != null;
    }
    /**
     * Runs one GET through HttpUtilLib.doGet and sends the reply to the static taskPostExecute, so
     * all results go to the shared mHandler.
     */
    public static class MyGetTask extends AsyncTask<Void, Void, String> {
        private String url;
        private Context context;
        private Map<String, Object> params;

        public MyGetTask(Context context, String url, Map<String, Object> params) {
            this.url = url;
            this.context = context;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            mHandler.sendEmptyMessage(WAITING_SHOW);

        }

        @Override
        protected String doInBackground(Void... param) {
            return HttpUtilLib.doGet(url, params, context);
        }

        @Override
        protected void onPostExecute(String result) {
            // The waiting indicator is dismissed before the result is handled, including when the
            // handler gets no further message because the login screen opens instead.
            mHandler.sendEmptyMessage(WAITING_DISMISS);
            taskPostExecute(result);
        }
    }
}
