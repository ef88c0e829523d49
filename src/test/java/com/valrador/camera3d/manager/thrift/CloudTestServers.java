/*
 * Helpers shared by the cloud tests. start() brings up the sign-in and cloud servers in this JVM
 * on free ports, publishes their addresses through system properties and resets static app state;
 * signIn() registers and logs in over HTTP and keeps the token and user id; putInCloud() uploads a
 * file over thrift as that user. Calls must go in that order, because putInCloud reads cloudPort,
 * userId and token set by the other two, and stop() undoes start. openGrid, waitFor and settle
 * pump the main looper so background work can reach the UI.
 */
package com.valrador.camera3d.manager.thrift;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.os.Environment;
import android.os.Looper;

import com.gartalia.superdcloud.entity.thrift.FileChunkEntity;
import com.gartalia.superdcloud.entity.thrift.FileEntity;
import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.FileAPIService;
import com.gartalia.superdcloud.service.thrift.UserAPIService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.manager.imageitem.CloudImageItemActivity;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.loginsdk.utils.Constants;
import com.valrador.loginsdk.utils.HttpUtilLib;
import com.valrador.loginsdk.utils.MD5Lib;
import com.valrador.loginsdk.utils.PreferencesUtils;
import com.valrador.stubs.cloud.CloudServer;
import com.valrador.stubs.signin.SignInServer;
import com.valrador.vrcamera.R;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud tests' stand-ins: the sign-in server and the cloud server in this JVM, a signed-in
 * user, files put in the cloud over thrift as another device would, and waiting for the app.
 */
public class CloudTestServers {
	/**
	 * Set by start() and read by putInCloud(); userId and token are set by signIn().
	 */
	public static int cloudPort;
	public static int userId;
	public static String token;

	/** Starts both stand-ins, points the app at them and clears what earlier tests left behind. */
	public static void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the server pick a free port, which start returns; post() reads the base
		// address from this property.
		System.setProperty(HttpUtilLib.SERVER_PROPERTY, "http://127.0.0.1:" + SignInServer.start(0));
		cloudPort = CloudServer.start(0);
		System.setProperty(ThriftClient.HOST_PROPERTY, "127.0.0.1:" + cloudPort);
		// Dropping the existing thrift client keeps a client made for an earlier test's server
		// from being reused.
		ThriftClient.freeThriftClient();
		Cam3dApp.getInstance().setmLoginSuccess(false);
		BitmapUtil.selectViewMap.clear();
		BitmapUtil.selectTotal = 0;
		// Destroying and reinitialising the image loader gives each test a freshly configured
		// loader.
		ImageLoader.getInstance().destroy();
		Cam3dApp.initImageLoader(RuntimeEnvironment.getApplication());
	}

	public static void stop() {
		// Frees the client before stopping both servers, then removes both address properties.
		ThriftClient.freeThriftClient();
		CloudServer.stop();
		SignInServer.stop();
		System.clearProperty(ThriftClient.HOST_PROPERTY);
		System.clearProperty(HttpUtilLib.SERVER_PROPERTY);
	}

	/** Registers and logs in on the sign-in stand-in and keeps token and userInfo as the login screen does. */
	public static void signIn() throws Exception {
		String phone = "13800000001";
		String password = MD5Lib.getMD5("secret1");
		// Register needs a verify code, so one is requested first and then read straight from
		// SignInServer.
		post("/sms/verifycode", "{\"countrycode\":\"86\",\"phonenumber\":\"" + phone + "\"}");
		post("/user/register", "{\"account\":\"" + phone + "\",\"password\":\"" + password
				+ "\",\"verifycode\":\"" + SignInServer.getVerifyCode(phone) + "\"}");
		// The login reply is JSON with a token and a userInfo object that holds the userid.
		JSONObject login = new JSONObject(post("/user/login", "{\"account\":\"" + phone
				+ "\",\"password\":\"" + password + "\"}"));
		Application app = RuntimeEnvironment.getApplication();
		token = login.getString("token");
		userId = login.getJSONObject("userInfo").getInt("userid");
		// Both values go into preferences under the loginsdk Constants keys.
		PreferencesUtils.putString(app, Constants.TOKEN, token);
		PreferencesUtils.putString(app, Constants.USERINFO, login.getJSONObject("userInfo").toString());
	}

	private static String post(String path, String body) throws Exception {
		// The base address comes from the property set in start(), so post works only after start.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(HttpUtilLib.SERVER_PROPERTY)
				+ path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		// The \A delimiter makes next() return the whole stream as one token; an empty reply makes
		// next() throw NoSuchElementException.
		String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return reply;
	}

	/** Puts a picture in the signed-in user's cloud over thrift, stamped with time; returns its id. */
	public static int putInCloud(File picture, long time) throws Exception {
		// A framed transport with the compact protocol; both service clients share the one socket
		// through their multiplexed names.
		TTransport t = new TFramedTransport(new TSocket("127.0.0.1", cloudPort));
		t.open();
		UserAPIService.Client users = new UserAPIService.Client(
				new TMultiplexedProtocol(new TCompactProtocol(t), "userApiServiceHandler"));
		FileAPIService.Client files = new FileAPIService.Client(
				new TMultiplexedProtocol(new TCompactProtocol(t), "fileApiServiceHandler"));
		UserEntity u = new UserEntity();
		u.setId(userId);
		u.setToken(token);
		// The cloud token comes from getUser with the signed-in id and token, so signIn must have
		// run first.
		u.setCloudToken(users.getUser(u).getCloudToken());
		byte[] data = Files.readAllBytes(picture.toPath());
		FileEntity f = new FileEntity();
		// The file is placed under the app returned by getOrCreateApp for APP_NAME_TEMP, at an
		// empty directory path.
		f.setAppId(files.getOrCreateApp(ThriftClient.APP_NAME_TEMP, u).getObj());
		f.setDirPath("");
		f.setName(picture.getName());
		f.setSize(data.length);
		// The whole file is sent as one chunk, so the file and the chunk carry the same size and
		// the same MD5 hex sign.
		f.setSign(DigestUtils.md5Hex(data));
		f.setUpdatetime(time);
		f.setChunkTotalNum(1);
		// createFile returns the id that the chunk upload attaches to and that the caller gets
		// back.
		int id = files.createFile(f, u, 0).getObj();
		FileChunkEntity c = new FileChunkEntity();
		c.setFileId(id);
		c.setData(data);
		c.setSize(data.length);
		c.setSign(DigestUtils.md5Hex(data));
		files.uploadChunkFile(c, u);
		t.close();
		return id;
	}

	/** Opens the cloud grid with this intent and waits until it lists n pictures. */
	public static CloudImageItemActivity openGrid(Intent intent, final int n) throws Exception {
		final CloudImageItemActivity act = Robolectric.buildActivity(CloudImageItemActivity.class, intent).setup().get();
		final GridView grid = (GridView) act.findViewById(R.id.gv_image_album);
		// Waits on both adapter count and attached children, so callers can read cells right after
		// it returns.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == n && grid.getChildCount() == n);
		return act;
	}

	/** The picture a view shows, or null while it shows none. */
	public static Bitmap shown(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	/** Runs the main looper while background work goes on, until done is true (or 15 s pass). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// 600 rounds with 25 ms sleeps give the 15 s limit; the looper is idled before each check
		// so posted callbacks run first.
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	public static void settle() throws Exception {
		// Twenty rounds of idling with 20 ms pauses, at least 400 ms, for work with no condition
		// to poll.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	public static byte[] bytes(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}
}
