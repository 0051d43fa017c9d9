/*
 * Plays a killer room against seven bots up to the end of the first day's vote, then opens the
 * help panel and checks its vote records. The static setup fixes phase length, bot count and seed
 * before the test runs. While driving the game, the test keeps the seat the user voted for and
 * waits for the vote phase to end. It then switches the panel's tabs and reads the day-one tally,
 * where each row's first text is a voted seat and the rest are that seat's voters.
 */
package com.solvobex.ui.killerroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.data.RoomInfo;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.server.Settings;

/** The help panel's vote records after the first day's vote. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class HelpPanelTest {
	/**
	 * Runs once before the class's test, so every phase of the game uses these settings.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Settings s = Settings.fromSystemProperties();
		s.phaseMillis = 5000;
		// Seven bots plus the owner fill the eight seats, which the final count of 7 voters
		// depends on.
		s.bots = 7;
		// with this seed the owner is a civilian and the game goes on after the first day
		s.seed = 1;
		// All fields are set before the server is started with them.
		AppDriver.startServer(s);
	}

	@Test
	public void helpPanelShowsTheDaysVoteTallyWithMyVote() {
		ActivityHomePage home = RoomDriver.signIn("13800000704", "voter");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		// The waits below poll fields of this one object rather than fetching the room again.
		RoomInfo room = GameRoomDataMgr.getInstance().gameRoomData;
		AppDriver.waitFor("the start button", () -> RoomDriver.shown(home, R.id.gameStartBtn));
		AppDriver.click(home, R.id.gameStartBtn);
		// A one-element array, because a lambda cannot assign a local variable; it ends up holding
		// the seat the user voted for.
		String[] voted = new String[1];
		// Each poll lets the driver act for the user. It stops once an action taken in phase 6
		// returned neither null nor "pass", for example "3" for a vote on seat 3.
		RoomDriver.waitLong("my day vote", 30000, () -> {
			// The phase is read before acting, so a vote counts only if phase 6 was current when
			// the action began.
			int phase = room.roomInfo.status;
			String done = RoomDriver.act(home);
			if (phase == 6 && done != null && !done.equals("pass")) {
				voted[0] = done;
			}
			return voted[0] != null;
		});
		AppDriver.waitFor("the vote over", () -> room.roomInfo.status != 6);
		// The own seat as a string, the form in which tally rows list voters.
		String myPos = "" + room.getMyInfo().pos;

		AppDriver.click(home, R.id.gameRoomHelpBtn);
		GameHelpPan help = null;
		// Keeps the last showing GameHelpPan among the dialogs Robolectric recorded; if none is
		// showing, help stays null and the next assert fails.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d instanceof GameHelpPan && d.isShowing()) {
				help = (GameHelpPan) d;
			}
		}
		assertNotNull(help);
		AppDriver.waitFor("the records", () -> room.voteRecords != null);
		// the help tab and back to the vote records, as the user switches tabs
		help.findViewById(R.id.roomHelpPanTab1Help).performClick();
		help.findViewById(R.id.roomHelpPanTab0VoteRec).performClick();
		android.view.ViewGroup list = (android.view.ViewGroup) help.findViewById(R.id.helpVoteList);
		final GameHelpPan pan = help;
		// Needs at least two children, a day header and its list. The second lambda builds the
		// status, record count, visibility, listener and attachment details shown if the wait
		// times out.
		RoomDriver.waitLong("the vote records", 15000, () -> list.getChildCount() >= 2, () -> "status " + room.roomInfo.status
				+ ", records " + (room.voteRecords == null ? null : room.voteRecords.length) + ", shown " + pan.isShowing()
				+ ", vote panel " + pan.findViewById(R.id.helpVotePan).getVisibility()
				+ ", listener " + com.solvobex.utils.EventMgr.hasListener(com.solvobex.consts.EventMsg.GAME_GET_VOTE_REC)
				+ ", attached " + pan.findViewById(R.id.helpVotePan).isAttachedToWindow());
		// The expected day-one header, built from the format resource with day 1.
		String dayOne = String.format(home.getString(R.string.abc_tipsPan_vote_1), 1);
		HelpPanVoteDayList day = null;
		// The bound i + 1 keeps the last child from being taken as a header, since each header's
		// list is the child after it; the last match wins.
		for (int i = 0; i + 1 < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof TextView && dayOne.equals(String.valueOf(((TextView) list.getChildAt(i)).getText()))) {
				day = (HelpPanVoteDayList) list.getChildAt(i + 1);
			}
		}
		assertNotNull(dayOne, day);
		int marks = 0;
		boolean mineFound = false;
		// Each row lists the target seat followed by one text per voter, so size - 1 adds that
		// row's voters; a row "3", "1", "5" adds 2 marks.
		for (int i = 0; i < day.getChildCount(); i++) {
			List<String> t = RoomDriver.texts((android.view.ViewGroup) day.getChildAt(i));
			marks += t.size() - 1;
			// If two rows share the target, the later row's result replaces the earlier one.
			if (t.get(0).equals(voted[0])) {
				mineFound = t.subList(1, t.size()).contains(myPos);
			}
		}
		assertTrue("my vote for seat " + voted[0] + " in the tally", mineFound);
		// everyone alive on day 1 voted: 8 seats less the night's kill
		assertEquals(7, marks);
	}
}
