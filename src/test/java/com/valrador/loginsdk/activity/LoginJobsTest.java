/*
 * Drives each account job of the login SDK through its screens: registering and logging in,
 * editing and keeping the profile, logging out, and resetting a password. A sign-in server is
 * started before each test and stopped after it. The LoginSteps helpers build each screen from the
 * intent the previous one started, and the results of screens opened for a result are fed back
 * with receiveResult. What each job leaves behind is checked both on screen and in the stored
 * preferences and user info.
 */
package com.valrador.loginsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.valrador.camera3d.VRMainActivity;
import com.valrador.loginsdk.R;
import com.valrador.stubs.signin.SignInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.valrador.loginsdk.activity.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login SDK's jobs, each driven through its screens against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginJobsTest {

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@After
	public void tearDown() {
		stopServer();
	}

	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception {
		// With nobody logged in, the home's login icon leads to LoginActivity, whose register link
		// starts RegisterActivity.
		click(open(VRMainActivity.class, null), R.id.loginIcon);
		click(open(LoginActivity.class, nextStarted()), R.id.tvRegister);
		assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
		// register returns the intent that brings the login screen back, and that screen already
		// shows the new account.
		Intent back = register("13800000001", "secret1");
		LoginActivity login = open(LoginActivity.class, back);
		assertEquals("13800000001", text(login, R.id.consumer));
		login(back, "13800000001", "secret1");
		// A successful login opens the profile and stores the account, the user info and a
		// non-empty token.
		assertEquals(UserInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("13800000001", pref("account"));
		assertEquals("13800000001", userInfo().getString("account"));
		assertTrue(pref("token").length() > 0);
	}

	@Test
	public void profileChangesStayAndLogoutClearsThem() throws Exception {
		login(register("13800000002", "secret2"), "13800000002", "secret2");
		// Discards the profile start the login left behind, so the next nextStarted reads the one
		// from the home icon.
		nextStarted();
		click(open(VRMainActivity.class, null), R.id.loginIcon);
		UserInfoActivity info = open(UserInfoActivity.class, nextStarted());
		settle();
		// With no region set, the location text is empty.
		assertEquals("", text(info, R.id.tvLocation)); // no region yet: no country shown

		click(info, R.id.nickNameLayout);
		Intent toNick = shadowOf(info).getNextStartedActivityForResult().intent;
		SetNicknameActivity nick = open(SetNicknameActivity.class, toNick);
		type(nick, R.id.etNickname, "Stereo Fan");
		click(nick, R.id.btnSave);
		// The nickname screen's result code and data go back to the profile for it to take up.
		shadowOf(info).receiveResult(toNick, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
		settle();

		click(info, R.id.genderLayout);
		Intent toGender = shadowOf(info).getNextStartedActivityForResult().intent;
		SetGenderActivity gender = open(SetGenderActivity.class, toGender);
		click(gender, R.id.btnWoman);
		shadowOf(info).receiveResult(toGender, shadowOf(gender).getResultCode(), null);
		settle();
		// leaving the gender screen with the back key keeps the gender
		click(info, R.id.genderLayout);
		toGender = shadowOf(info).getNextStartedActivityForResult().intent;
		gender = open(SetGenderActivity.class, toGender);
		// Leaving the gender screen with back must keep the gender chosen before; the stored
		// gender is still 1 below.
		gender.onBackPressed();
		shadowOf(info).receiveResult(toGender, shadowOf(gender).getResultCode(), null);
		settle();

		click(info, R.id.headLayout);
		Intent toPic = shadowOf(info).getNextStartedActivityForResult().intent;
		SelectPicActivity pic = open(SelectPicActivity.class, toPic);
		click(pic, R.id.btnPickPhoto);
		ShadowActivity.IntentForResult album = shadowOf(pic).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		File png = File.createTempFile("avatar", ".png");
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		// Fills a 16 × 16 PNG with 0xFF00FF, opaque magenta, written by the JVM's ImageIO for the
		// picked album result.
		for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, 0xFF00FF);
		ImageIO.write(image, "png", png);
		// The album result reaches the picture screen first, and its own result then reaches the
		// profile.
		shadowOf(pic).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		shadowOf(info).receiveResult(toPic, shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());
		settle();
		settle();

		assertEquals("Stereo Fan", userInfo().getString("nickname"));
		assertEquals(1, userInfo().getInt("gender"));
		String avatar = userInfo().getString("headposter");
		// The stored avatar address points at the local server, so the picture was uploaded rather
		// than kept as a local file.
		assertTrue(avatar, avatar.startsWith("http://127.0.0.1:"));

		// After a restart the home shows the uploaded avatar and the profile reads the stored values.
		VRMainActivity home = open(VRMainActivity.class, null);
		final ImageView icon = (ImageView) home.findViewById(R.id.loginIcon);
		// The home icon loads its picture asynchronously, so the test polls until the pixel at (4,
		// 4) is the magenta of the uploaded avatar.
		waitUntil(() -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(4, 4) == Color.MAGENTA);
		click(home, R.id.loginIcon);
		UserInfoActivity again = open(UserInfoActivity.class, nextStarted());
		settle();
		assertEquals("Stereo Fan", text(again, R.id.tvNickName));
		assertEquals(str(R.string.lib_woman), text(again, R.id.tvGender));
		assertEquals(avatar, userInfo().getString("headposter"));

		click(again, R.id.btnLogout);
		settle();
		assertTrue(again.isFinishing());
		// Logout finishes the profile and removes the token and user info from the preferences.
		assertNull(pref("token"));
		assertNull(pref("userInfo"));
		click(open(VRMainActivity.class, null), R.id.loginIcon);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void resetPasswordThenLogInWithTheNewOne() throws Exception {
		LoginActivity login = open(LoginActivity.class, register("13800000003", "oldpass1"));
		click(login, R.id.tvRetrievePassword);
		FindPasswordActivity find = open(FindPasswordActivity.class, nextStarted());
		type(find, R.id.consumer, "13800000003");
		click(find, R.id.btnNext);
		FindPwVerifyCodeActivity verify = open(FindPwVerifyCodeActivity.class, nextStarted());
		// The server reports the verification code it issued for that account.
		type(verify, R.id.etVerifyCode, SignInServer.getVerifyCode("13800000003"));
		type(verify, R.id.etNewPassword, "newpass1");
		click(verify, R.id.btnSubmit);
		// Logging in with the new password must reach the profile.
		login(nextStarted(), "13800000003", "newpass1");
		assertEquals(UserInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("13800000003", pref("account"));
	}
}
