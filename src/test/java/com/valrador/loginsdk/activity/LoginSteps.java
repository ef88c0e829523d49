package com.valrador.loginsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.loginsdk.R;
import com.valrador.loginsdk.utils.HttpUtilLib;
import com.valrador.loginsdk.utils.PreferencesUtils;
import com.valrador.stubs.signin.SignInServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps the login tests share: the sign-in stand-in, waiting for requests, typing and clicking. */
class LoginSteps {

	/** AsyncTasks run one after another on this thread; pending counts those not yet finished. */
	private static final ExecutorService tasks = Executors.newSingleThreadExecutor();
	private static final AtomicInteger pending = new AtomicInteger();

	static void startServer() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			pending.incrementAndGet();
			tasks.execute(() -> {
				try {
					r.run();
				} finally {
					pending.decrementAndGet();
				}
			});
		});
		int port = SignInServer.start(0);
		System.setProperty(HttpUtilLib.SERVER_PROPERTY, "http://127.0.0.1:" + port);
	}

	static void stopServer() {
		SignInServer.stop();
		System.clearProperty(HttpUtilLib.SERVER_PROPERTY);
	}

	/** Runs the main looper until the condition holds (requests run on AsyncTask threads). */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until every AsyncTask has run and the main looper has handled the results. */
	static void settle() {
		waitUntil(() -> pending.get() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app started (from any screen), once it has been started. */
	static Intent nextStarted() {
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		if (intent != null) assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Text of the latest toast, plain or MyToast. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) return null;
		if (t.getView() != null) return ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String pref(String key) {
		return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), key);
	}

	static JSONObject userInfo() throws Exception {
		return new JSONObject(pref("userInfo"));
	}

	/**
	 * Register screen → SMS code from the stand-in → verify screen; returns the intent of the
	 * login screen it opens (phone filled in).
	 */
	static Intent register(String phone, String password) {
		RegisterActivity reg = open(RegisterActivity.class, null);
		type(reg, R.id.consumer, phone);
		type(reg, R.id.password, password);
		((CheckBox) reg.findViewById(R.id.checkBox)).setChecked(true);
		click(reg, R.id.btnNext);
		RegisterVerifyCodeActivity verify = open(RegisterVerifyCodeActivity.class, nextStarted());
		type(verify, R.id.etVerifyCode, SignInServer.getVerifyCode(phone));
		click(verify, R.id.btnSubmit);
		return nextStarted();
	}

	/** Logs in on the login screen opened with this intent; returns the screen. */
	static LoginActivity login(Intent intent, String phone, String password) {
		LoginActivity login = open(LoginActivity.class, intent);
		type(login, R.id.consumer, phone);
		type(login, R.id.password, password);
		click(login, R.id.btnLogin);
		settle();
		return login;
	}
}
