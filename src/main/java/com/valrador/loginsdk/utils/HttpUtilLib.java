/*
 * Builds the sign-in service URLs from a base address and sends GET, JSON POST and multipart
 * upload requests over HttpURLConnection. Each send method prepares its connection through open,
 * which sets the method, timeouts and the Accept, language, clientId and superProjectId headers.
 * It then reads the answer through readReply, which picks the error stream for statuses 400 and up
 * and disconnects. Exceptions are logged and come back to the caller as null. getNetworkState is a
 * separate check that shows a toast when the device is offline.
 */
package com.valrador.loginsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valrador.loginsdk.R;
import com.valrador.loginsdk.widget.MyToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP calls of the login SDK to the sign-in service. Requests carry JSON bodies (POST) or query
 * parameters (GET); every reply body is JSON with at least "rtn" and "errMsg". All calls return the
 * reply body whatever the HTTP status, or null when the service cannot be reached.
 */
public class HttpUtilLib {
    public static final String TAG = "HttpUtilLib";
    public static final String CHARSET = "UTF-8";
    /** Connection and read timeout in milliseconds. */
    public static final int TIME_WAIT = 10000;

    /** System property naming the sign-in service, e.g. http://127.0.0.1:8090 for the stand-in. */
    public static final String SERVER_PROPERTY = "loginsdk.server";
    private static final String DEFAULT_SERVER = "http://login.example";
    private static final String DEFAULT_CLIENT_ID = "8";

    /**
     * Read on every call, so setting the property at runtime changes every URL built afterwards.
     */
    private static String server() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    public static String getLoginUrl() {
        return server() + "/user/login";
    }

    public static String getCheckUrl() {
        return server() + "/user/check";
    }

    public static String getLogoutUrl() {
        return server() + "/user/logout";
    }

    public static String getVerifyCodeUrl() {
        return server() + "/sms/verifycode";
    }

    public static String getRegisterUrl() {
        return server() + "/user/register";
    }

    public static String getFindPasswordUrl() {
        return server() + "/user/findpassword";
    }

    public static String getUpdatePasswordUrl() {
        return server() + "/user/updatepassword";
    }

    /** The caller appends the token. */
    public static String getUpdateUseInfoUrl() {
        return server() + "/user/update?token=";
    }

    /** The caller appends the token. */
    public static String getUploadPicUrl() {
        return server() + "/file/upload?token=";
    }

    /**
     * -1 with a toast when there is no connected network, else the ConnectivityManager type of the
     * active network.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is handled like having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            MyToast.makeTextAndIcon(context, R.string.lib_network_error,
                    R.drawable.login_icon_cry, Toast.LENGTH_SHORT).show();
            return -1;
        }
        // A ConnectivityManager network type such as TYPE_WIFI is never negative, so -1 cannot be
        // confused with a real type.
        return info.getType();
    }

    public static String doGet(String url, Map<String, Object> params, Context context) {
        // The same default value goes into both the clientId and superProjectId headers.
        return doGet(url, params, context, DEFAULT_CLIENT_ID, DEFAULT_CLIENT_ID);
    }

    /** Parameters with a null value are left out of the query. */
    public static String doGet(String url, Map<String, Object> params, Context context,
                               String clientId, String projectId) {
        try {
            StringBuilder full = new StringBuilder(url);
            if (params != null) {
                // If the URL already has a query, e.g. the upload URL ending in "?token=abc", the
                // first pair joins it with '&'. Example: "/user/check" with {token: "a b"} gives
                // "/user/check?token=a+b".
                char sep = url.contains("?") ? '&' : '?';
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    if (e.getValue() == null) continue;
                    full.append(sep).append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), CHARSET));
                    // Once one pair is written, every later pair must be joined with '&'.
                    sep = '&';
                }
            }
            HttpURLConnection conn = open(full.toString(), "GET", context, clientId, projectId);
            return readReply(conn);
        } catch (Exception e) {
            Log.e(TAG, "GET " + url + " failed: " + e);
            return null;
        }
    }

    /** The parameters go as a JSON body; null values are left out. */
    public static String doPost(String url, Map<String, Object> params, Context context) {
        try {
            HttpURLConnection conn = open(url, "POST", context, DEFAULT_CLIENT_ID, DEFAULT_CLIENT_ID);
            conn.setRequestProperty("Content-Type", "application/json");
            // A null or empty map sends an empty body rather than "{}".
            String body = (params == null || params.isEmpty()) ? "" : JSON.toJSONString(params);
            // Output has to be enabled before getOutputStream is called.
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(CHARSET));
            // Closing the stream completes the request body before readReply asks for the status.
            out.close();
            return readReply(conn);
        } catch (Exception e) {
            Log.e(TAG, "POST " + url + " failed: " + e);
            return null;
        }
    }

    /** Sends the file at path as the multipart/form-data part "headImage". */
    public static String doPostPicture(String url, String path, String charset, Context context) {
        HttpURLConnection conn = null;
        try {
            File file = new File(path);
            // The timestamp makes the boundary differ between uploads. The same string must be
            // used in the header and in both boundary lines below.
            String boundary = "----loginsdk" + System.currentTimeMillis();
            conn = open(url, "POST", context, DEFAULT_CLIENT_ID, DEFAULT_CLIENT_ID);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            // The part header is the boundary line, then a disposition naming the field and the
            // file name, then a content type, then a blank line that ends the headers.
            String head = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"headImage\"; filename=\""
                    + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n";
            // The charset argument only encodes this framing text; the file bytes are copied
            // unchanged.
            out.write(head.getBytes(charset));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            // The CRLF ends the file data, and the boundary followed by "--" closes the multipart
            // body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(charset));
            out.close();
            return readReply(conn);
        } catch (Exception e) {
            Log.e(TAG, "upload " + path + " to " + url + " failed: " + e);
            // conn is null when open itself failed; on success readReply has already disconnected.
            if (conn != null) conn.disconnect();
            return null;
        }
    }

    /**
     * Only configures the connection and sends nothing yet, so callers can still add headers until
     * they write or ask for the status.
     */
    private static HttpURLConnection open(String url, String method, Context context,
                                          String clientId, String projectId) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIME_WAIT);
        conn.setReadTimeout(TIME_WAIT);
        conn.setRequestProperty("Accept", "application/json");
        // Sends the device locale's language code, e.g. "en".
        conn.setRequestProperty("language",
                context.getResources().getConfiguration().locale.getLanguage());
        // A null id leaves that header out.
        if (clientId != null) conn.setRequestProperty("clientId", clientId);
        if (projectId != null) conn.setRequestProperty("superProjectId", projectId);
        return conn;
    }

    private static String readReply(HttpURLConnection conn) throws IOException {
        // This sends the request if it hasn't been sent yet and waits for the status line.
        int status = conn.getResponseCode();
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The error stream can be null when the reply has no body; the result is then "" rather
        // than null.
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
        }
        conn.disconnect();
        // The body is decoded as UTF-8 whatever charset the reply declares.
        return bytes.toString(CHARSET);
    }
}
