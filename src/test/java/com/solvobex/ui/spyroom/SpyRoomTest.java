package com.solvobex.ui.spyroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.spy.SpyDataMgr;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.Settings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAudioRecordFrames.class)
public class SpyRoomTest {
	@BeforeClass
	public static void server() throws Exception {
		Settings s = Settings.fromSystemProperties();
		s.phaseMillis = 1500;
		s.bots = 3;
		AppDriver.startServer(s);
	}

	static SpyRoomPan room(ActivityHomePage home) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof SpyRoomPan && f.isResumed()) {
				return (SpyRoomPan) f;
			}
		}
		return null;
	}

	@Test
	public void createSpyRoomFromCreateTab() {
		ActivityHomePage home = AppDriver.signInByPhone("13800000101");
		AppDriver.click(home, R.id.homeTabCreate);
		((RadioButton) home.findViewById(R.id.createRoomType2)).setChecked(true);
		AppDriver.click(home, R.id.createOkBtn);
		AppDriver.waitFor("the spy room", () -> room(home) != null && home.findViewById(R.id.spyRootLayout) != null
				&& home.findViewById(R.id.spyRootLayout).isShown());
		AppDriver.waitFor("start button", () -> home.findViewById(R.id.spyStartBtn).getVisibility() == View.VISIBLE);
		AppDriver.click(home, R.id.spyStartBtn);
		AppDriver.waitFor("my word", () -> SpyDataMgr.getInstance().myWord != null && home.findViewById(R.id.WordTxtCon).isShown());
	}
}
