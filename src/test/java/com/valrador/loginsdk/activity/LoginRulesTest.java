/*
 * Robolectric tests of the login SDK screens against a local SignInServer, which setUp starts and
 * tearDown stops around each test. Each test drives screens through the LoginSteps helpers: type
 * and click, then settle or nextStarted to wait for server requests and started activities. It
 * then checks the toast, the intents started and the stored "token" and "userInfo" preferences.
 * Each test uses its own phone number.
 */
package com.valrador.loginsdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.valrador.loginsdk.R;
import com.valrador.loginsdk.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.valrador.loginsdk.activity.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules the login jobs rest on: input checks, server refusals and an expired login. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@After
	public void tearDown() {
		stopServer();
	}

	@Test
	public void tooShortPasswordIsRefusedBeforeAskingAndWrongOneByTheServer() {
		// register() returns the login intent with the phone filled in, and the five-character
		// password then gets the password-rule toast.
		login(register("13800000011", "secret11"), "13800000011", "12345");
		assertEquals(str(R.string.lib_password_regular), toast());
		// A fresh login screen, opened without an intent, gets the server's login-error message
		// for the wrong password.
		login(null, "13800000011", "wrong-pass");
		assertEquals(str(R.string.lib_rtn_code_login_error), toast());
		// A failed login starts no screen and stores no token.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(pref("token"));
	}

	@Test
	public void phoneLengthFollowsTheChosenCountry() {
		RegisterActivity reg = open(RegisterActivity.class, null);
		click(reg, R.id.locationLayout);
		Intent toLocation = nextStarted();
		SetLocationActivity location = open(SetLocationActivity.class, toLocation);
		ListView list = (ListView) location.findViewById(R.id.lvLocation);
		// Picking row 1 of the country list sets the code that the register screen shows.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Activities built one by one get no results from each other, so the location screen's
		// result is passed back by hand.
		shadowOf(reg).receiveResult(toLocation, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
		assertEquals("+886", text(reg, R.id.tvCountrycode));

		type(reg, R.id.consumer, "13800000012");
		type(reg, R.id.password, "secret12");
		((CheckBox) reg.findViewById(R.id.checkBox)).setChecked(true);
		click(reg, R.id.btnNext);
		// Under +886 the 11-digit number is refused for its length, while the 9-digit one below
		// reaches the verify screen with both extras.
		assertEquals(str(R.string.lib_phone_length_err), toast());
		type(reg, R.id.consumer, "912345678");
		click(reg, R.id.btnNext);
		Intent verify = nextStarted();
		assertEquals("+886", verify.getStringExtra("countrycode"));
		assertEquals("912345678", verify.getStringExtra("account"));
	}

	@Test
	public void registeringAKnownPhoneOffersToLogIn() {
		register("13800000013", "secret13");
		RegisterActivity reg = open(RegisterActivity.class, null);
		type(reg, R.id.consumer, "13800000013");
		type(reg, R.id.password, "secret13");
		((CheckBox) reg.findViewById(R.id.checkBox)).setChecked(true);
		click(reg, R.id.btnNext);
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirming label is on the negative button, so that button is the one clicked to log
		// in with the known account.
		assertEquals(str(R.string.lib_ok), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(UserInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(pref("userInfo").contains("13800000013"));
	}

	@Test
	public void anExpiredLoginSendsTheProfileBackToLogin() {
		// Stores a login with the token "expired". Once the profile screen's request settles, the
		// screen returns to login, clears both entries and shows the expiry toast.
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "token", "expired");
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "userInfo",
				"{\"userid\":1,\"account\":\"13800000014\",\"nickname\":null,\"headposter\":null,\"gender\":null,\"location\":null}");
		UserInfoActivity info = open(UserInfoActivity.class, null);
		settle();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(info.isFinishing());
		assertNull(pref("token"));
		assertNull(pref("userInfo"));
		assertEquals(str(R.string.lib_token_time_expired), toast());
	}

	@Test
	public void aNicknameNeedsFourCharactersBesidesSpaces() {
		SetNicknameActivity nick = open(SetNicknameActivity.class, null);
		// Three characters besides the trailing space are too few, so the screen stays open.
		type(nick, R.id.etNickname, "abc ");
		click(nick, R.id.btnSave);
		assertEquals(str(R.string.lib_nickname_regular_error), toast());
		assertTrue(!nick.isFinishing());
	}
}
