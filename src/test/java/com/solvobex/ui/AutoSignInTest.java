/*
 * Signs in once by phone, then stops the socket and clears the account's uid and details before
 * launching again. The relaunch must reach the home page with the same uid and must never start
 * ActivityLogin, so only what the first sign-in saved can sign the user in.
 */
package com.solvobex.ui;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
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

import standin.server.StandInServer;
import com.solvobex.net.GameSocketMgr;
@RunWith(RobolectricTestRunner.class)
public class AutoSignInTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	@Test
	public void nextStartSignsInFromSavedAccount() {
		AppDriver.signInByPhone("13800000003");
		int uid = AppGlobal.account.uid;
		GameSocketMgr.getInstance().stop();
		AppGlobal.account.uid = 0;
		AppGlobal.account.detailInfo = null;
		AppDriver.launch();
		AppDriver.next(ActivityHomePage.class);
		assertEquals(uid, AppGlobal.account.detailInfo.uid);
		Intent i;
		// Drains the queue of activities started since the relaunch; every entry is checked.
		while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			assertNotEquals(ActivityLogin.class.getName(), i.getComponent().getClassName());
		}
	}
}
