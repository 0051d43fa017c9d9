/*
 * Runs one game against a test server with seven bots and seed 1, which makes the signed-in owner
 * a civilian, and checks which seats the grid offers an action on in each phase. The server
 * settings from @BeforeClass apply to the whole class. @After closes the home page, so a later
 * sign-in does not start inside a room left open. offered scans the attached seat rows for a
 * visible operate button. The single test compares that list before the start, during the
 * speeches, during the vote and after the vote is cast.
 */
package com.solvobex.ui.killerroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.data.PlayerInfo;
import com.solvobex.data.RoomInfo;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.Settings;

/** Who may act in which phase, as the seat grid offers it to a civilian. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class PhaseRulesTest {
	@BeforeClass
	public static void server() throws Exception {
		Settings s = Settings.fromSystemProperties();
		// Five seconds per phase, so the polling below can see the owner's own speaking turn and
		// the vote while each phase lasts.
		s.phaseMillis = 5000;
		// The 7 - 1 in the vote assertion below depends on this bot count together with the seed.
		s.bots = 7;
		// with this seed the owner is a civilian and the game goes on after the first day
		s.seed = 1;
		AppDriver.startServer(s);
	}

	@After
	public void leaveHome() {
		RoomDriver.closeHome();
	}

	/** Seat numbers of the rows that show the kill/check/vote button. */
	static java.util.List<String> offered(ActivityHomePage home) {
		java.util.List<String> list = new java.util.ArrayList<String>();
		// seats lays the grid out 10000 px tall, so that every row is attached before getChildAt
		// walks it.
		RecyclerView rv = RoomDriver.seats(home);
		for (int i = 0; i < rv.getChildCount(); i++) {
			View b = rv.getChildAt(i).findViewById(R.id.killerPlayerOperBtn);
			// Only visibility is checked, and there is no null check here, so every row must carry
			// the button. A GONE or INVISIBLE button leaves its seat out.
			if (b.getVisibility() == View.VISIBLE) {
				list.add(RoomDriver.seatNumber(b));
			}
		}
		return list;
	}

	@Test
	public void aCivilianVotesOnlyInTheVotePhaseForEveryLivingSeatButItsOwn() {
		ActivityHomePage home = RoomDriver.signIn("13800000741", "civilian");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		RoomInfo room = GameRoomDataMgr.getInstance().gameRoomData;
		AppDriver.waitFor("the start button", () -> RoomDriver.shown(home, R.id.gameStartBtn));
		// Before the start no phase runs, so no seat may offer an action.
		assertTrue(offered(home).isEmpty());
		AppDriver.click(home, R.id.gameStartBtn);
		// The career stays 0 until the deal reaches the client. With this seed it must then be 1,
		// the civilian.
		AppDriver.waitFor("my career", () -> room.getPlayerCareer(AppGlobal.account.uid) != 0);
		assertEquals(1, room.getPlayerCareer(AppGlobal.account.uid));

		// speeches: nothing to act on; the pass button only in my own turn
		RoomDriver.waitLong("my turn to speak", 20000, () -> room.roomInfo.status == 5 && room.speakerUID == AppGlobal.account.uid
				&& RoomDriver.shown(home, R.id.gameRoomPassBtn));
		// Even in my own turn the speech phase offers no seat; only the pass button shows.
		assertTrue(offered(home).isEmpty());
		AppDriver.click(home, R.id.gameRoomPassBtn);
		// Passing opens a confirm alert, and only pressing OK ends the turn.
		RoomDriver.confirm();
		// Both status 6 and a non-empty list are awaited, because the grid can update after the
		// status has changed.
		AppDriver.waitFor("the vote", () -> room.roomInfo.status == 6 && !offered(home).isEmpty());
		assertTrue(!RoomDriver.shown(home, R.id.gameRoomPassBtn));

		// Expected seats are every living player except me, kept as strings to match the texts
		// read from the rows. Null entries are empty seats.
		java.util.List<String> expected = new java.util.ArrayList<String>();
		for (PlayerInfo p : room.playerList) {
			if (p != null && p.isAlive && p.id != AppGlobal.account.uid) {
				expected.add("" + p.pos);
			}
		}
		// Both lists are sorted as strings, so "10" comes before "2". Only equality of the two
		// lists matters.
		java.util.Collections.sort(expected);
		java.util.List<String> shown = offered(home);
		java.util.Collections.sort(shown);
		assertEquals(7 - 1, expected.size());
		assertEquals(expected, shown);

		// Votes for the first offered seat and confirms. Once the vote is cast, no seat may offer
		// a vote any more.
		View first = RoomDriver.operateButton(home);
		first.performClick();
		RoomDriver.confirm();
		AppDriver.waitFor("the vote cast", () -> offered(home).isEmpty());
		// operateButton returns null when no row shows a visible button.
		assertNull(RoomDriver.operateButton(home));
	}
}
