package com.solvobex.ui.killerroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * Reconnecting inside a room. Alone in its JVM: the app's timers (FrameUpdater) tick on the main looper
 * from the first start on, and Robolectric empties that looper between tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class ReconnectTest {
	@BeforeClass
	public static void server() throws Exception {
		RoomDriver.startServerWithFullRooms();
	}

	@After
	public void leaveHome() {
		RoomDriver.closeHome();
	}

	@Test
	public void afterTheConnectionDropsTheRoomIsJoinedAgain() throws Exception {
		ActivityHomePage home = RoomDriver.signIn("13800000705", "returner");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		int roomId = GameRoomDataMgr.getInstance().gameRoomData.roomID;
		int enters = enterReplies();
		RoomDriver.dropConnection();
		// reconnected 3 s later, signed in again, and the room entered again with the id the server gives
		RoomDriver.waitLong("the room entered again", 20000, () -> enterReplies() > enters);
		assertEquals(roomId, GameRoomDataMgr.getInstance().gameRoomData.roomID);
		assertTrue(RoomDriver.shown(home, R.id.gameRoomBackBtn));
		AppDriver.waitFor("my seat", () -> GameRoomDataMgr.getInstance().gameRoomData.getMyInfo() != null);
	}

	/** Enter replies with code 0 the app has logged. */
	static int enterReplies() {
		int n = 0;
		for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("solvobex")) {
			n += item.msg.equals("进入房间协议返回，code=0") ? 1 : 0;
		}
		return n;
	}
}
