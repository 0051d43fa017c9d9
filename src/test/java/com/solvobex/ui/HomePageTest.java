/*
 * Checks how the home page's overlays interact with its bottom bar. A first sign-in covers the
 * tabs with the nickname page, and the back key closes it while ActivityHomePage stays
 * AppGlobal.appCurActivity. The search fragment, tagged with its class name, hides the bar. A back
 * press removes that fragment and shows the bar again.
 */
package com.solvobex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.View;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.ui.homesearch.FmHomeSearch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	/** A page over the tabs hides the bottom bar; the back key closes it and the bar shows again. */
	@Test
	public void bottomBarHidesUnderAPageAndBackKeyReturnsToTheTabs() {
		ActivityHomePage home = AppDriver.signInByPhone("13800000011");
		// The number has not signed in before in these tests, so the nickname page appears.
		AppDriver.waitFor("the nickname page", () -> home.findViewById(R.id.infoSettingNickInputTxt) != null);
		// The key is sent to onKeyDown directly, the path through which ActivityHomePage handles
		// the back key here.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.waitFor("the tabs", () -> home.findViewById(R.id.infoSettingNickInputTxt) == null);
		assertEquals(home, AppGlobal.appCurActivity);

		AppDriver.click(home, R.id.homeTabCreate);
		AppDriver.click(home, R.id.homeTabRoomList);
		AppDriver.click(home, R.id.roomSearchBtn);
		AppDriver.waitFor("the search page", () -> home.getSupportFragmentManager()
				.findFragmentByTag(FmHomeSearch.class.getName()) != null);
		AppDriver.waitFor("the bar to hide", () -> home.findViewById(R.id.homeBottomBar).getVisibility() == View.GONE);
		// Uses onBackPressed rather than the key event, so the fragment is closed through the
		// back-press path.
		home.onBackPressed();
		AppDriver.waitFor("the bar to show", () -> home.findViewById(R.id.homeBottomBar).getVisibility() == View.VISIBLE);
		assertNull(home.getSupportFragmentManager().findFragmentByTag(FmHomeSearch.class.getName()));
	}
}
