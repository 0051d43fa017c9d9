package com.solvobex.ui.killerroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.data.RoomInfo;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.Settings;

/** A killer's own death: suicide in the day, then leaving the dead seat and the room. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class KillerSuicideTest {
	@BeforeClass
	public static void server() throws Exception {
		Settings s = Settings.fromSystemProperties();
		s.phaseMillis = 1500;
		s.bots = 7;
		// with this seed the one sign-in's token and then the deal make seat 1 (the owner) a killer
		s.seed = 7;
		AppDriver.startServer(s);
	}

	@Test
	public void killerSuicideThenDeadLeaveThenLeaveRoom() {
		ActivityHomePage home = RoomDriver.signIn("13800000731", "killer");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		RoomInfo room = GameRoomDataMgr.getInstance().gameRoomData;
		AppDriver.waitFor("the start button", () -> RoomDriver.shown(home, R.id.gameStartBtn));
		AppDriver.click(home, R.id.gameStartBtn);
		AppDriver.waitFor("the night", () -> room.roomInfo.status == 2);
		assertEquals(2, room.getPlayerCareer(AppGlobal.account.uid));
		assertFalse(RoomDriver.shown(home, R.id.killerRoomSuicideBtn));

		AppDriver.waitFor("the day speeches", () -> room.roomInfo.status == 5);
		AppDriver.waitFor("the suicide button", () -> RoomDriver.shown(home, R.id.killerRoomSuicideBtn));
		AppDriver.click(home, R.id.killerRoomSuicideBtn);
		RoomDriver.confirm();
		AppDriver.waitFor("my death", () -> !room.getMyInfo().isAlive);
		AppDriver.waitFor("the back button of the dead", () -> RoomDriver.shown(home, R.id.gameRoomBackBtn));

		AppDriver.click(home, R.id.gameRoomBackBtn);
		RoomDriver.confirm();
		AppDriver.waitFor("the dead seat left", () -> room.getMyInfo() == null || room.getMyInfo().isDeadLeave == 1);
		AppDriver.click(home, R.id.gameRoomBackBtn);
		RoomDriver.confirm();
		AppDriver.waitFor("the room lists", () -> !RoomDriver.shown(home, R.id.gameRoomBackBtn) && RoomDriver.shown(home, R.id.viewPager));
		assertTrue(RoomDriver.shown(home, R.id.homeBottomBar));
	}
}
