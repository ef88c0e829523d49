/*
 * Builds request URLs for the picture endpoints and runs blocking GET requests that return the
 * response body as a string. Each URL joins a host to a fixed path; the host comes from the system
 * property when it is set, otherwise from HOST. doGet returns null for a blank path, any status
 * other than 200, or any exception, so callers must handle null. getNetworkState reports the
 * active network type, or -1 with a toast when no network is active.
 */
package com.valrador.camera3d.banner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valrador.vrcamera.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PictureWeeklyHttpUtil {
    private static String TAG = "PictureWeeklyHttpUtil";
    public static final String HOST = "http://api.example";
    /** System property that replaces HOST, e.g. http://127.0.0.1:8123 for the stand-in server. */
    public static final String HOST_PROPERTY = "vrcamera.api.host";
    
    /**
     * The %1$d and %2$d placeholders take the start offset and the row count, in that order, so
     * this path must go through String.format before use; start 0 and rows 20 gives
     * ?start=0&rows=20.
     */
    public static final String URL_PICTURE_LIST = "/v1/topics?start=%1$d&rows=%2$d";
    public static final String URL_GET_UPLOAD = "/v1/uploadTopicImage";
    public static final String URL_CONTRIBUTE = "/v1/userSubmit";
    public static String CHARSET = "UTF-8";
    public static Integer TIME_WAIT = 5000;
    
    /**
     * Created once, from the first context that reaches the no-network branch, and shown again on
     * each later failure.
     */
    public static Toast mToast;

    /**
     * Returns the ConnectivityManager type constant of the active network, or -1 when
     * getActiveNetworkInfo gives null.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        int type = -1;
        if (networkInfo != null) {
            type = networkInfo.getType();
        } else {
            if (mToast == null) {
                mToast = Toast.makeText(context, context.getString(R.string.connect_network_fail), Toast.LENGTH_SHORT);
            }
            mToast.show();
        }
        return type;
    }
    
    public static String doGet(String urlPath,Context context) {
        return doGet(urlPath, CHARSET,context);
    }
    
    public static String doGet(String urlPath, String charset,Context context) {
        String result = null;
        // A whitespace-only path returns null before any connection is opened.
        if (TextUtils.isEmpty(urlPath.trim())) {
            return result;
        }
        
        long start = System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // getResponseCode sends the request; only 200 reads the body, and any other code,
            // including 3xx or 204, leaves result null.
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
            	InputStream inputStream = conn.getInputStream();
                byte[] data = readStream(inputStream);
                // Decodes with the platform default charset.
                result = new String(data);
                Log.e(TAG, "result ==" + result);
            }
        } catch (Exception e) {
        	// Any failure, including a 5000 ms connect or read timeout, is logged with the elapsed
        	// time and swallowed, so the method still returns null.
        	long end = System.currentTimeMillis();
        	Log.e(TAG, "超时  ----  " + (end - start) + "   Exception = " + e.getClass().getName());
            e.printStackTrace();
        } finally {
            // conn stays null when the URL fails to parse or openConnection throws.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
    
    public static String getUrlPictureList() {
        return getHost() + URL_PICTURE_LIST;
    }
    
    public static String getUrlGetUpload() {
        return getHost() + URL_GET_UPLOAD;
    }
    
    public static String getUrlContribute() {
        return getHost() + URL_CONTRIBUTE;
    }
    
    public static String getHost() {
        return System.getProperty(HOST_PROPERTY, HOST);
    }
    
    /**
     * Copies in 1024-byte chunks until read returns -1, then closes the input stream itself, so
     * callers must not reuse it.
     */
    protected static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            bout.write(buffer, 0, len);
        }
        bout.close();
        inputStream.close();
        return bout.toByteArray();
    }
}
