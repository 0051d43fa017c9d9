package com.solvobex.ui.killerroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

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
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.server.Settings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class KillerRoomTest {
	@BeforeClass
	public static void server() throws Exception {
		Settings s = Settings.fromSystemProperties();
		s.phaseMillis = 1500;
		s.bots = 7;
		AppDriver.startServer(s);
	}

	@Test
	public void ownerStartsAndPlaysToTheResult() {
		ActivityHomePage home = RoomDriver.signIn("13800000701", "owner");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		assertEquals(8, GameRoomDataMgr.getInstance().roomPlayerNum);
		AppDriver.waitFor("the start button", () -> RoomDriver.shown(home, R.id.gameStartBtn));
		AppDriver.click(home, R.id.gameStartBtn);
		FmGameRoomResult result = RoomDriver.playToResult(home, 90000);
		TextView title = (TextView) result.findViewById(R.id.resultTitleTxt);
		assertNotNull(title);
		assertTrue(title.getText().length() > 0);
		result.findViewById(R.id.resultOkBtn).performClick();
		AppDriver.waitFor("the reset room", () -> RoomDriver.shown(home, R.id.gameStartBtn));
	}

	@Test
	public void backLeavesTheSeatThenTheRoomAfterConfirms() {
		ActivityHomePage home = RoomDriver.signIn("13800000702", "leaver");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		AppDriver.waitFor("my seat", () -> GameRoomDataMgr.getInstance().gameRoomData.getMyInfo() != null);
		AppDriver.click(home, R.id.gameRoomBackBtn);
		RoomDriver.confirm();
		AppDriver.waitFor("the seat left", () -> GameRoomDataMgr.getInstance().gameRoomData.getMyInfo() == null);
		AppDriver.waitFor("the take-part button", () -> RoomDriver.shown(home, R.id.gameRoomTakePartInBtn));
		AppDriver.click(home, R.id.gameRoomBackBtn);
		RoomDriver.confirm();
		AppDriver.waitFor("the room lists", () -> RoomDriver.shown(home, R.id.viewPager) && !RoomDriver.shown(home, R.id.gameRoomBackBtn));
		assertTrue(RoomDriver.shown(home, R.id.homeBottomBar));
	}

	/** The live media SDK's requests so far, as its stand-in logs them. */
	static List<String> mediaRequests() {
		List<String> list = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("solvobex")) {
			if (item.msg.startsWith("YCMedia request ")) {
				list.add(item.msg.substring("YCMedia request ".length()));
			}
		}
		return list;
	}

	static String lastLogin() {
		String last = null;
		for (String r : mediaRequests()) {
			if (r.startsWith("YCLogin{")) {
				last = r;
			}
		}
		return last;
	}

	@Test
	public void ownerJoinsVoiceWithMicOpenAndTheNightTakesKillersAndPoliceToTheirOwnChannel() {
		ActivityHomePage home = RoomDriver.signIn("13800000703", "voice");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		RoomInfo room = GameRoomDataMgr.getInstance().gameRoomData;
		AppDriver.waitFor("the audio link", () -> AppGlobal.audioConnected);
		AppDriver.waitFor("the open mic", () -> mediaRequests().contains("YCOpenMic{}"));
		assertTrue(lastLogin(), lastLogin().contains("sid=" + room.tokenCom.sid + ","));
		assertTrue(room.tokenKiller.sid != room.tokenCom.sid && room.tokenCop.sid != room.tokenCom.sid);

		AppDriver.waitFor("the start button", () -> RoomDriver.shown(home, R.id.gameStartBtn));
		AppDriver.click(home, R.id.gameStartBtn);
		AppDriver.waitFor("the night", () -> room.roomInfo.status == 2);
		int career = room.getPlayerCareer(AppGlobal.account.uid);
		int nightSid = career == 2 ? room.tokenKiller.sid : career == 3 ? room.tokenCop.sid : room.tokenCom.sid;
		if (career == 2 || career == 3) {
			AppDriver.waitFor("the night channel", () -> mediaRequests().stream().anyMatch(r -> r.startsWith("YCLogin{") && r.contains("sid=" + nightSid + ",")));
			AppDriver.waitFor("the morning", () -> room.roomInfo.status > 2);
			AppDriver.waitFor("the room channel again", () -> lastLogin().contains("sid=" + room.tokenCom.sid + ","));
		} else {
			AppDriver.waitFor("the morning", () -> room.roomInfo.status > 2);
			for (String r : mediaRequests()) {
				assertTrue(r, !r.contains("sid=" + room.tokenKiller.sid + ",") && !r.contains("sid=" + room.tokenCop.sid + ","));
			}
		}
	}

	/** Texts of the TextViews directly inside v, in order. */
	static List<String> texts(android.view.ViewGroup v) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < v.getChildCount(); i++) {
			if (v.getChildAt(i) instanceof TextView) {
				list.add(String.valueOf(((TextView) v.getChildAt(i)).getText()));
			}
		}
		return list;
	}

	@Test
	public void helpPanelShowsTheDaysVoteTallyWithMyVote() {
		ActivityHomePage home = RoomDriver.signIn("13800000704", "voter");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		RoomInfo room = GameRoomDataMgr.getInstance().gameRoomData;
		AppDriver.waitFor("the start button", () -> RoomDriver.shown(home, R.id.gameStartBtn));
		AppDriver.click(home, R.id.gameStartBtn);
		String[] voted = new String[1];
		RoomDriver.waitLong("my day vote", 30000, () -> {
			int phase = room.roomInfo.status;
			String done = RoomDriver.act(home);
			if (phase == 6 && done != null && !done.equals("pass")) {
				voted[0] = done;
			}
			return voted[0] != null;
		});
		AppDriver.waitFor("the vote over", () -> room.roomInfo.status != 6);
		String myPos = "" + room.getMyInfo().pos;

		AppDriver.click(home, R.id.gameRoomHelpBtn);
		GameHelpPan help = null;
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d instanceof GameHelpPan && d.isShowing()) {
				help = (GameHelpPan) d;
			}
		}
		assertNotNull(help);
		help.findViewById(R.id.roomHelpPanTab0VoteRec).performClick();
		android.view.ViewGroup list = (android.view.ViewGroup) help.findViewById(R.id.helpVoteList);
		AppDriver.waitFor("the vote records", () -> list.getChildCount() >= 2);
		String dayOne = String.format(home.getString(R.string.abc_tipsPan_vote_1), 1);
		HelpPanVoteDayList day = null;
		for (int i = 0; i + 1 < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof TextView && dayOne.equals(String.valueOf(((TextView) list.getChildAt(i)).getText()))) {
				day = (HelpPanVoteDayList) list.getChildAt(i + 1);
			}
		}
		assertNotNull(dayOne, day);
		int marks = 0;
		boolean mineFound = false;
		for (int i = 0; i < day.getChildCount(); i++) {
			List<String> t = texts((android.view.ViewGroup) day.getChildAt(i));
			marks += t.size() - 1;
			if (t.get(0).equals(voted[0])) {
				mineFound = t.subList(1, t.size()).contains(myPos);
			}
		}
		assertTrue("my vote for seat " + voted[0] + " in the tally", mineFound);
		// everyone alive on day 1 voted: 8 seats less the night's kill
		assertEquals(7, marks);
	}
}
