/*
 * Robolectric tests of where LauncherActivity routes. launch() builds it and reads which activity
 * it started. On a first run that is VRGuideActivity, whose close button leads to VRMainActivity,
 * and the next launch skips the guide. With Cam3dApp's 3D-phone flag forced on, the launcher opens
 * GuideActivity until the guide preference is false, then MainActivity.
 */
package com.valrador.camera3d;

import android.app.Application;
import android.content.Intent;

import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * Returns the class name of the first activity queued after LauncherActivity is created and
	 * resumed; if none was queued, getNextStartedActivity gives null and this throws
	 * NullPointerException.
	 */
	private String launch() {
		Robolectric.buildActivity(LauncherActivity.class).setup();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	@Test
	public void firstRunOpensGuideThenTheGuideLeadsHome() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(VRGuideActivity.class.getName(), launch());
		Robolectric.buildActivity(VRGuideActivity.class).setup().get().findViewById(com.valrador.vrcamera.R.id.closeGuide).performClick();
		assertEquals(VRMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// This second launch passes only if the close click was remembered, so the guide is
		// skipped.
		assertEquals(VRMainActivity.class.getName(), launch());
	}

	@Test
	public void a3DPhoneGetsTheMainHomeAndItsGuide() throws Exception {
		// Sets the private field by reflection on the Cam3dApp singleton, so the launcher takes
		// the 3D-phone branch.
		Field f = Cam3dApp.class.getDeclaredField("mIs3DPhone");
		f.setAccessible(true);
		f.setBoolean(Cam3dApp.getInstance(), true);
		assertEquals(GuideActivity.class.getName(), launch());
		// With this preference false, the next launch skips GuideActivity.
		PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "pref_show_guide_key", false);
		assertEquals(MainActivity.class.getName(), launch());
		// Also builds the home, so the test fails if MainActivity cannot start on a 3D phone.
		Robolectric.buildActivity(MainActivity.class).setup();
	}
}
