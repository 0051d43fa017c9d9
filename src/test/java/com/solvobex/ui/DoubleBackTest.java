/*
 * Tests the double back press on ActivityMain. A first press shows the tip toast and keeps the
 * activity open. A press more than 2 s later only shows the tip again. A press soon after a tip
 * finishes the activity and calls System.exit(0). A temporary SecurityManager records the exit
 * status and throws, so the JVM keeps running.
 */
package com.solvobex.ui;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solvobex.ActivityMain;
import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DoubleBackTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	@Test
	public void doubleBackPressLeavesTheApp() throws Exception {
		ActivityMain main = AppDriver.launch();
		main.onBackPressed();
		assertFalse(main.isFinishing());
		AppDriver.waitFor("the tip", () -> main.getString(R.string.abc_al_back).equals(AppDriver.latestToast()));
		SecurityManager old = System.getSecurityManager();
		final int[] exit = {-1};
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			// a second press more than 2 s after the first (the app reads the wall clock) only shows the tip again
			ShadowToast.reset();
			Thread.sleep(2100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			press(main);
			assertFalse("a press 2 s after the tip left the app", main.isFinishing());
			assertEquals(-1, exit[0]);
			AppDriver.waitFor("the tip again", () -> main.getString(R.string.abc_al_back).equals(AppDriver.latestToast()));
			// This press comes soon after the repeated tip, so it finishes the activity and
			// reaches System.exit, which sets exit[0] to 0.
			press(main);
		} finally {
			// Restored in finally, so a failed assertion does not leave exit blocked for the rest
			// of the JVM.
			System.setSecurityManager(old);
		}
		assertTrue(main.isFinishing());
		assertEquals(0, exit[0]);
	}

	private static void press(ActivityMain main) {
		try {
			main.onBackPressed();
		} catch (SecurityException expected) {
			// System.exit reached
		}
	}
}
