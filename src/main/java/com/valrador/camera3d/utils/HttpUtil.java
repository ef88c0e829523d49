package com.valrador.camera3d.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valrador.camera3d.banner.PictureWeeklyHttpUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's HTTP calls. The network check with its toast, and TIME_WAIT, are the ones of
 * PictureWeeklyHttpUtil.
 */
public class HttpUtil extends PictureWeeklyHttpUtil {

	/** The active network's type, or -1 when there is none; shows no toast. */
	public static int getNetworkStateNoToast(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		return networkInfo != null ? networkInfo.getType() : -1;
	}

	public static final String URL_PICTURE_WEEKLY = "/v1/pictureWeekly";
	public static final String URL_FEEDBACK = "/v1/feedback";

	/** The weekly banner: {rtn, data: {url, linkout, bigImgUrl}}; callers append "?lang=". */
	public static String getUrlPictureWeekly() {
		return getHost() + URL_PICTURE_WEEKLY;
	}

	public static String getUrlFeedback() {
		return getHost() + URL_FEEDBACK;
	}

	/** The body of a GET of url, or null when it fails or does not answer 200. */
	public static String getPictureWeekly(String url) {
		return doGet(url, CHARSET, null);
	}

	/** POSTs body as JSON to url; the reply's body, or null when it fails or does not answer 200. */
	public static String sendPostMessage(String body, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(TIME_WAIT);
			conn.setReadTimeout(TIME_WAIT);
			conn.setRequestProperty("Content-Type", "application/json; charset=" + CHARSET);
			conn.setRequestProperty("Accept", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(CHARSET));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(readStream(conn.getInputStream()), CHARSET);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
