/*
 * Checks an update server for a newer build of this app and, if the user agrees, downloads the APK
 * and hands it to the system installer. checkUpdate reads the installed versionCode, fetches the
 * server's answer on a new thread and posts it through mHandler to onChecked on the main thread. A
 * newer versionCode opens showUpdateDialog; its Update button starts download, which streams the
 * file with save on another thread, posts progress and the result back, then offers
 * showInstallDialog. mProgressDialog exists only during a check started with showTip, and that
 * flag also decides whether failures and "already latest" are reported.
 */
package com.gartalia.libsdk.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gartalia.libsdk.R;
import com.nostra13.universalimageloader.utils.IoUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update server for the newest version of a client and, when it is newer than the
 * installed one, offers to download and install it. A check started by the user (showTip) shows
 * its progress and says when there is nothing newer; the check at start-up only speaks when there
 * is a new version.
 */
public class Update {

	/**
	 * Default base address; getHost returns it whenever the HOST_PROPERTY system property is
	 * unset.
	 */
	public static final String HOST = "https://api.example";
	/** System property that replaces HOST, as for the app's other requests. */
	public static final String HOST_PROPERTY = "vrcamera.api.host";
	/**
	 * Appended to the host and filled by String.format: clientId 7 and versionCode 12 give
	 * "/v1/update?clientId=7&versionCode=12".
	 */
	public static final String URL_CHECK = "/v1/update?clientId=%1$d&versionCode=%2$d";
	/**
	 * Milliseconds for both connecting and each read, in get and in save; a download that stalls
	 * longer than this between chunks fails.
	 */
	private static final int TIMEOUT = 5000;

	private final Context mContext;
	/**
	 * Bound to the main looper so results from the worker threads can touch dialogs and toasts.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ProgressDialog mProgressDialog;

	public Update(Context context) {
		mContext = context;
	}

	/**
	 * With showTip the check shows a cancelable progress dialog first, so it is meant to be called
	 * on the main thread.
	 */
	public void checkUpdate(final int clientId, final boolean showTip) {
		if (showTip) {
			mProgressDialog = new ProgressDialog(mContext, R.style.CustomProgressDialogStyle_Lib);
			mProgressDialog.setMessage(mContext.getString(R.string.update_fetching_msg));
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
		// Read once here and passed to onChecked, so the comparison uses the same code that was
		// sent to the server.
		final int versionCode = getVersionCode();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// get returns null for a non-200 reply or any exception, which onChecked treats as
				// a failed check.
				final String result = get(String.format(getHost() + URL_CHECK, clientId, versionCode));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onChecked(result, versionCode, showTip);
					}
				});
			}
		}).start();
	}

	/**
	 * Runs on the main thread; it always closes the check's progress dialog first, whatever the
	 * answer.
	 */
	private void onChecked(String result, int versionCode, boolean showTip) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (result == null) {
			if (showTip) {
				toast(R.string.update_failed);
			}
			return;
		}
		try {
			JSONObject obj = new JSONObject(result);
			JSONObject data = obj.optJSONObject("data");
			// rtn 0 with data: the newest version the server holds for this client.
			if (obj.getInt("rtn") != 0 || data == null) {
				if (showTip) {
					toast(R.string.no_found_new_ver);
				}
				return;
			}
			// Only a strictly higher code counts: server 13 against installed 12 opens the dialog,
			// while 12 against 12 is "latest" and shown only with showTip.
			if (data.getInt("versionCode") > versionCode) {
				// versionName and url are required, so a missing one throws and ends in
				// update_failed; info and fileSize are optional and fall back to an empty string
				// and 0.
				showUpdateDialog(data.getString("versionName"), data.optString("info"),
						data.optLong("fileSize"), data.getString("url"));
			} else if (showTip) {
				toast(R.string.is_lattest_ver);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (showTip) {
				toast(R.string.update_failed);
			}
		}
	}

	/**
	 * Fills the more_update_info layout with the notes and the formatted size; only the positive
	 * button acts, cancelling just closes the dialog.
	 */
	private void showUpdateDialog(final String versionName, String info, long fileSize, final String url) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.more_update_info, null);
		TextView tvInfo = (TextView) view.findViewById(R.id.tvInfo);
		TextView tvFileSize = (TextView) view.findViewById(R.id.tvFileSize);
		tvInfo.setText(mContext.getString(R.string.update_info) + "\n" + info);
		tvFileSize.setText(String.format(mContext.getString(R.string.update_download_filesize),
				Formatter.formatFileSize(mContext, fileSize)));
		new AlertDialog.Builder(mContext, R.style.AlertDialogWhiteStyleLib)
				.setTitle(R.string.update_tip_titile)
				.setMessage(String.format(mContext.getString(R.string.update_show_msg_f), versionName))
				.setView(view)
				.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(url, versionName);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void download(final String url, String versionName) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			toast(R.string.no_found_sdcard);
			return;
		}
		// The APK goes to <external storage>/download/<package>-<versionName>.apk, for example
		// download/com.example-2.1.apk, and an existing file of that name is overwritten.
		final File apk = new File(Environment.getExternalStorageDirectory(),
				"download/" + mContext.getPackageName() + "-" + versionName + ".apk");
		final ProgressDialog progress = new ProgressDialog(mContext, R.style.ProgressDialogDark);
		progress.setTitle(R.string.update_downloading);
		progress.setMessage(mContext.getString(R.string.update_loading));
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable, so it stays up until the posted result dismisses it.
		progress.setCancelable(false);
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocks this worker thread; save posts each progress step back through mHandler
				// itself.
				final boolean ok = save(url, apk, progress);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						if (ok) {
							showInstallDialog(apk);
						} else {
							toast(R.string.update_failed);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Opens the file with ACTION_VIEW and the APK MIME type so the system installer handles it;
	 * NEW_TASK is needed when mContext is not an Activity.
	 */
	private void showInstallDialog(final File apk) {
		new AlertDialog.Builder(mContext, R.style.AlertDialogWhiteStyleLib)
				.setTitle(R.string.app_name)
				.setIcon(R.drawable.ic_launcher)
				.setMessage(R.string.download_success_click_install)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * Returns true only after an HTTP 200 reply has been written out completely; any exception or
	 * other status gives false.
	 */
	private boolean save(String url, File target, final ProgressDialog progress) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// -1 when the server sends no length, in which case no progress is posted and the bar
			// stays at 0.
			final int total = conn.getContentLength();
			target.getParentFile().mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			int done = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					// The long multiplication keeps done * 100 from overflowing int past about 21
					// MB: 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50.
					final int percent = (int) (done * 100L / total);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							progress.setProgress(percent);
						}
					});
				}
			}
			// Closing here lets an error while flushing the file reach the catch and return false;
			// the finally then closes again quietly for the early-return and exception paths.
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			IoUtils.closeSilently(out);
			IoUtils.closeSilently(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads the whole reply body and decodes it as UTF-8; null for a non-200 status or any
	 * exception.
	 */
	private static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bout.write(buffer, 0, len);
			}
			in.close();
			return new String(bout.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 0 if the package cannot be found, so any positive server versionCode then counts as newer.
	 */
	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private static String getHost() {
		return System.getProperty(HOST_PROPERTY, HOST);
	}

	private void toast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}
}
