/*
 * Taps the WeChat button on ActivityMain and expects WXEntryActivity and then ActivityHomePage to
 * start in turn. The signed-in account must end with a positive uid that matches its detail info.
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
import com.solvobex.wxapi.WXEntryActivity;
@RunWith(RobolectricTestRunner.class)
public class WeChatSignInTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	@Test
	public void weChatSignInReachesHomePage() {
		ActivityMain main = AppDriver.launch();
		AppDriver.click(main, R.id.weixin_btn);
		// Only reaching the entry activity is checked here, not its contents.
		AppDriver.next(WXEntryActivity.class);
		AppDriver.next(ActivityHomePage.class);
		assertTrue(AppGlobal.account.uid > 0);
		assertEquals(AppGlobal.account.uid, AppGlobal.account.detailInfo.uid);
	}
}
