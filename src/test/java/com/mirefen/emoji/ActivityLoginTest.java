/*
 * Robolectric tests for the login and graffiti-wall screens. A sign-in server process is launched
 * once for the whole class from stubs/SignInServer.java and polled on port 8765 until it accepts
 * connections. Each sign-in test fills the form, clicks the button and pumps the main looper while
 * the progress dialog shows. Results are checked through default SharedPreferences, the views, and
 * the next activity the screen started.
 */
package com.mirefen.emoji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

	/**
	 * All tests share this one process; it is started in startSignInServer and killed in
	 * stopSignInServer.
	 */
	static Process server;
	SharedPreferences prefs;

	@BeforeClass
	public static void startSignInServer() throws Exception {
		// This runs the current JDK's single-file source launcher, with inheritIO sending the
		// server's output to the test log. The relative path only resolves when the working
		// directory is the project root.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SignInServer.java").inheritIO().start();
		// The loop waits up to 300 × 100 ms, which is 30 s. If the port never opens, the loop
		// simply ends and the tests fail on their own assertions.
		for (int i = 0; i < 300; i++) {
			try {
				new Socket("127.0.0.1", 8765).close();
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopSignInServer() {
		server.destroy();
	}

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	ActivityLogin signIn(String email, String password) throws Exception {
		ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		((EditText) activity.findViewById(R.id.etLoginEmail)).setText(email);
		((EditText) activity.findViewById(R.id.etLoginPassword)).setText(password);
		activity.findViewById(R.id.btnSignIn1).performClick();
		// Sleeping lets the background request progress, and idling the main looper runs whatever
		// it posted back. The loop stops once pdialog is hidden or after 100 rounds, about 10 s.
		for (int i = 0; i < 100 && ActivityLogin.pdialog.isShowing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	@Test
	public void knownAccountSignsInAndReturns() throws Exception {
		ActivityLogin activity = signIn("dalbe@example.com", "secret");
		assertEquals("Dalbe", prefs.getString("username", null));
		assertEquals("7", prefs.getString("userid", null));
		// The profile picture must have been downloaded into a non-empty local file, and that
		// file's path must have been saved.
		assertTrue(new File(prefs.getString("profileImage", "")).length() > 0);
		assertNotNull(((ImageView) activity.findViewById(R.id.ivPicture)).getDrawable());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		ActivityLogin activity = signIn("dalbe@example.com", "wrong");
		// A refused sign-in must still dismiss the dialog, save no user and start nothing.
		assertFalse(ActivityLogin.pdialog.isShowing());
		assertFalse(prefs.contains("username"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAreRefused() throws Exception {
		ActivityLogin activity = signIn("", "");
		// Each empty field must carry its own error.
		assertNotNull(((EditText) activity.findViewById(R.id.etLoginEmail)).getError());
		assertNotNull(((EditText) activity.findViewById(R.id.etLoginPassword)).getError());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void signedInScreenSignsOut() {
		// Preloading a user makes the login screen open in its signed-in state instead of showing
		// the form.
		prefs.edit().putString("username", "Dalbe").putString("userid", "7").commit();
		ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		assertEquals("Signed as Dalbe", ((TextView) activity.findViewById(R.id.tvInfoString)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.layoutSigninContainer).getVisibility());
		activity.findViewById(R.id.btnSingOut).performClick();
		assertFalse(prefs.contains("username"));
		assertFalse(prefs.contains("userid"));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void graffitiWallTabsSwitchAndCloseReturns() {
		ActivityGrafitiWall activity = Robolectric.buildActivity(ActivityGrafitiWall.class).setup().get();
		View featured = activity.findViewById(R.id.btnFeatured), categories = activity.findViewById(R.id.btnCategories);
		// Featured is the active tab when the screen opens. Clicking Categories moves the
		// activation, so only one tab is active at a time.
		assertTrue(featured.isActivated());
		categories.performClick();
		assertTrue(categories.isActivated());
		assertFalse(featured.isActivated());
		activity.findViewById(R.id.btnGrafitiWallClose).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
