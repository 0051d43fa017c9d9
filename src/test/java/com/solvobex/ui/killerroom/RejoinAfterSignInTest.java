/*
 * Checks that signing in with an account still seated in a room takes the client straight back
 * into that room. A peer session on the same phone creates the room and is closed, and then the
 * app signs in and must show that room's id.
 */
package com.solvobex.ui.killerroom;

import static org.junit.Assert.assertEquals;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class RejoinAfterSignInTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	/** An account still in a room (it went elsewhere, its socket gone) is taken back into that room on sign-in. */
	@Test
	public void signInTakesTheUserBackIntoTheRoomTheyWereIn() throws Exception {
		int roomId;
		// Closing the peer drops its connection but, as this test expects, leaves the account in
		// its room.
		try (Peer earlier = Peer.signIn("13800000801")) {
			roomId = earlier.createKillerRoom("还在");
		}
		ActivityHomePage home = AppDriver.signInByPhone("13800000801");
		AppDriver.waitFor("the killer room", () -> RoomDriver.shown(home, R.id.gameRoomBackBtn));
		assertEquals(roomId, GameRoomDataMgr.getInstance().gameRoomData.roomID);
	}
}
