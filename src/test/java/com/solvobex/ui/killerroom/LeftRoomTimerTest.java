package com.solvobex.ui.killerroom;

import static org.junit.Assert.assertEquals;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.dixitRoom.DixitVoiceVideoTest;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.ui.spyroom.SpyVoiceVideoTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * A spy room and a dixit room, entered and left as a spectator, leave no timer behind: the app's timers
 * (FrameUpdater) go on ticking, and a killer room opened next follows the WiFi signal. Alone in its JVM, as
 * FrameUpdater ticks only in a JVM's first test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class LeftRoomTimerTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	@Test
	public void afterASpyAndADixitRoomNoTimerThrowsAndTheKillerRoomsIconFollowsTheSignal() throws Exception {
		try (Peer spyOwner = Peer.signIn("13800000741"); Peer dixitOwner = Peer.signIn("13800000742")) {
			Killer.cmsg_create_spy_room c = new Killer.cmsg_create_spy_room();
			c.title = "spy";
			spyOwner.send(18000, c);
			DixitVoiceVideoTest.openRoom(dixitOwner, "dixit");
			ActivityHomePage home = SpyVoiceVideoTest.enterFromList("13800000743", spyOwner.uid);
			AppDriver.waitFor("the spy room", () -> RoomDriver.shown(home, R.id.spyRootLayout));
			AppDriver.click(home, R.id.spyExitBtn);
			RoomDriver.confirm();
			AppDriver.waitFor("the room lists", () -> RoomDriver.shown(home, R.id.viewPager));
			SpyVoiceVideoTest.tapRoomOf(home, dixitOwner.uid);
			AppDriver.waitFor("the dixit room", () -> RoomDriver.shown(home, R.id.dixitRootLayout));
			AppDriver.click(home, R.id.dixitExitBtn);
			RoomDriver.confirm();
			AppDriver.waitFor("the room lists", () -> RoomDriver.shown(home, R.id.viewPager));

			// a few seconds on the room lists: more than the rooms' 3 s signal check
			long end = System.currentTimeMillis() + 4000;
			while (System.currentTimeMillis() < end) {
				RoomDriver.step();
			}
			String thrown = null;
			int n = 0;
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("solvobex")) {
				if (item.msg.contains("FrameUpdater func(")) {
					thrown = thrown == null ? item.msg : thrown;
					n++;
				}
			}
			assertEquals("FrameUpdater errors, the first: " + thrown, 0, n);

			NetworkSignalTest.wifi(home, -50);
			RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
			AppDriver.waitFor("the full signal icon", () -> NetworkSignalTest.icon(home) == R.drawable.signal_3);
			NetworkSignalTest.wifi(home, -95);
			AppDriver.waitFor("the weak signal icon", () -> NetworkSignalTest.icon(home) == R.drawable.signal_1);
		}
	}
}
