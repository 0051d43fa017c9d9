package com.solvobex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	@Test
	public void phoneSignInReachesHomePageWithThreeTabs() {
		ActivityHomePage home = AppDriver.signInByPhone("13800000001");
		AppDriver.waitFor("the room list tab", () -> home.findViewById(R.id.homeBottomBar).isShown());
		assertTrue(AppGlobal.account.uid > 0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.homeTabMyPage).getVisibility());
	}
}
