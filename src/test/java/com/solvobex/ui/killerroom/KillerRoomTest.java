/*
 * Plays a full killer room from start to result and back to its start button, and walks a user out
 * of a seat and then out of the room. The server comes from RoomDriver.startServerWithFullRooms,
 * and leaveHome closes the home activity after each test.
 */
package com.solvobex.ui.killerroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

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



@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class KillerRoomTest {
	@BeforeClass
	public static void server() throws Exception {
		RoomDriver.startServerWithFullRooms();
	}

	@After
	public void leaveHome() {
		RoomDriver.closeHome();
	}

	@Test
	public void ownerStartsAndPlaysToTheResult() {
		ActivityHomePage home = RoomDriver.signIn("13800000701", "owner");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		// The room made with createRoomNumType1 has eight seats.
		assertEquals(8, GameRoomDataMgr.getInstance().roomPlayerNum);
		AppDriver.waitFor("the start button", () -> RoomDriver.shown(home, R.id.gameStartBtn));
		AppDriver.click(home, R.id.gameStartBtn);
		// Drives the game until the result fragment shows, with a limit of 90 s.
		FmGameRoomResult result = RoomDriver.playToResult(home, 90000);
		TextView title = (TextView) result.findViewById(R.id.resultTitleTxt);
		assertNotNull(title);
		assertTrue(title.getText().length() > 0);
		// OK brings the room back to the start button for a new game.
		result.findViewById(R.id.resultOkBtn).performClick();
		AppDriver.waitFor("the reset room", () -> RoomDriver.shown(home, R.id.gameStartBtn));
	}

	@Test
	public void backLeavesTheSeatThenTheRoomAfterConfirms() {
		ActivityHomePage home = RoomDriver.signIn("13800000702", "leaver");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		AppDriver.waitFor("my seat", () -> GameRoomDataMgr.getInstance().gameRoomData.getMyInfo() != null);
		// The first back, once confirmed, leaves only the seat; the room stays, offering the
		// take-part button.
		AppDriver.click(home, R.id.gameRoomBackBtn);
		RoomDriver.confirm();
		AppDriver.waitFor("the seat left", () -> GameRoomDataMgr.getInstance().gameRoomData.getMyInfo() == null);
		AppDriver.waitFor("the take-part button", () -> RoomDriver.shown(home, R.id.gameRoomTakePartInBtn));
		// The second back leaves the room, back to the lists and the bottom bar.
		AppDriver.click(home, R.id.gameRoomBackBtn);
		RoomDriver.confirm();
		AppDriver.waitFor("the room lists", () -> RoomDriver.shown(home, R.id.viewPager) && !RoomDriver.shown(home, R.id.gameRoomBackBtn));
		assertTrue(RoomDriver.shown(home, R.id.homeBottomBar));
	}
}
