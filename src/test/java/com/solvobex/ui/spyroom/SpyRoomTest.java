/*
 * Plays spy-room games through the app's UI against a test server set to phaseMillis 4000 and
 * three bots. createRoom signs in, creates a spy room from the create tab and waits until the
 * expected number of seats is filled. startAndVote then drives one round: start, pass my own
 * speaking turn, wait for status 3 and vote for seat 2 with a confirm. The tests read game state
 * from the SpyDataMgr singleton and views from the room fragment; the static helpers are also used
 * by the other spy-room test classes.
 */
package com.solvobex.ui.spyroom;

import com.solvobex.ui.killerroom.MicShadow;
import com.solvobex.ui.killerroom.RoomDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.controller.SpyReportController;
import com.solvobex.data.PlayerInfo;
import com.solvobex.data.spy.SpyDataMgr;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.Settings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class SpyRoomTest {
	@BeforeClass
	public static void server() throws Exception {
		Settings s = Settings.fromSystemProperties();
		s.phaseMillis = 4000;
		s.bots = 3;
		AppDriver.startServer(s);
	}

	/**
	 * Each test starts the app afresh; Robolectric empties the main looper between tests, which drops the report
	 * queue's timer of a game before and would leave its lines waiting.
	 */
	@Before
	public void freshReportQueue() {
		ReflectionHelpers.setStaticField(SpyReportController.class, "_instance", null);
	}

	/**
	 * Returns the first resumed SpyRoomPan, or null when none is resumed; the leave test uses null
	 * to know the room has closed.
	 */
	static SpyRoomPan room(ActivityHomePage home) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof SpyRoomPan && f.isResumed()) {
				return (SpyRoomPan) f;
			}
		}
		return null;
	}

	/**
	 * Status 3 is the value every test here waits on as the vote.
	 */
	static int status() {
		return SpyDataMgr.getInstance().gameRoomData.roomInfo.status;
	}

	/** The seat view at pos (1-based) in the room's player list. */
	static SpyPlayerView seat(ActivityHomePage home, int pos) {
		ScrollView sv = (ScrollView) home.findViewById(R.id.spyPlayerListSV);
		SpyPlayerListViewG list = (SpyPlayerListViewG) sv.getChildAt(0);
		return (SpyPlayerView) list.getChildAt(pos - 1);
	}

	/**
	 * After the positive button is pressed, the main looper is idled so the work the click posts
	 * runs before the caller goes on.
	 */
	static void confirm() {
		AppDriver.waitFor("a confirm alert", () -> AppDriver.latestAlert() != null && AppDriver.latestAlert().isShowing());
		AppDriver.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Signs in and creates a spy room from the create tab; the stand-in seats its players beside the owner. */
	static ActivityHomePage createRoom(String phone) {
		// The default of 4 is the owner plus the three bots this class's server seats;
		// SpyForcePassTest passes 2 for its single bot.
		return createRoom(phone, 4);
	}

	static ActivityHomePage createRoom(String phone, int seated) {
		ActivityHomePage home = AppDriver.signInByPhone(phone);
		AppDriver.click(home, R.id.homeTabCreate);
		((RadioButton) home.findViewById(R.id.createRoomType2)).setChecked(true);
		// createRoomType2 is checked before the OK button, and the wait below requires the
		// SpyRoomPan that the app then opens.
		AppDriver.click(home, R.id.createOkBtn);
		AppDriver.waitFor("the spy room", () -> room(home) != null && home.findViewById(R.id.spyRootLayout).isShown());
		// The wait is on the exact player count, so callers get a room whose seats are all filled
		// before the start button is used.
		AppDriver.waitFor("the seated players", () -> SpyDataMgr.getInstance().getPlayerNum() == seated);
		return home;
	}

	/** From the start button to my vote on seat 2 (the stand-in players vote seat 1, me, out). */
	static void startAndVote(ActivityHomePage home) {
		int me = AppGlobal.account.uid;
		AppDriver.waitFor("start button", () -> home.findViewById(R.id.spyStartBtn).getVisibility() == View.VISIBLE);
		AppDriver.click(home, R.id.spyStartBtn);
		AppDriver.waitFor("my turn", () -> SpyDataMgr.getInstance().gameRoomData.speakerUID == me
				&& home.findViewById(R.id.spyPassBtn).getVisibility() == View.VISIBLE);
		AppDriver.click(home, R.id.spyPassBtn);
		AppDriver.waitFor("the vote", () -> status() == 3);
		// operateImg is a private field of seat 2's view, read by reflection; it serves as that
		// seat's vote button during the vote.
		View voteBtn = ReflectionHelpers.getField(seat(home, 2), "operateImg");
		AppDriver.waitFor("seat 2's vote button", () -> voteBtn.getVisibility() == View.VISIBLE);
		voteBtn.performClick();
		confirm();
	}

	/**
	 * Only the latest dialog is looked at, so this returns null if the result panel has been
	 * dismissed or another dialog opened after it.
	 */
	static SpyResultPan shownResult() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof SpyResultPan && d.isShowing() ? (SpyResultPan) d : null;
	}

	@Test
	public void ownerStartsAndAGameIsPlayedToTheResult() {
		ActivityHomePage home = createRoom("13800000101");
		int me = AppGlobal.account.uid;
		AppDriver.waitFor("start button", () -> home.findViewById(R.id.spyStartBtn).getVisibility() == View.VISIBLE);
		AppDriver.click(home, R.id.spyStartBtn);

		// my secret word, and my speaking turn with its pass button and count-down
		AppDriver.waitFor("my word", () -> home.findViewById(R.id.WordTxtCon).isShown());
		// The word shown on screen must equal the myWord that SpyDataMgr holds.
		assertEquals(SpyDataMgr.getInstance().myWord, ((TextView) home.findViewById(R.id.spyWordTxt)).getText().toString());
		AppDriver.waitFor("my turn", () -> SpyDataMgr.getInstance().gameRoomData.speakerUID == me
				&& home.findViewById(R.id.spyPassBtn).getVisibility() == View.VISIBLE);
		assertTrue(home.findViewById(R.id.spyCdText).isShown());
		AppDriver.click(home, R.id.spyPassBtn);

		// the vote, from my seat on seat 2's vote button; my vote shows on seat 2
		AppDriver.waitFor("the vote", () -> status() == 3);
		View voteBtn = ReflectionHelpers.getField(seat(home, 2), "operateImg");
		AppDriver.waitFor("seat 2's vote button", () -> voteBtn.getVisibility() == View.VISIBLE);
		voteBtn.performClick();
		confirm();
		// the report bar above the seats shows the line of my speaking turn in its turn
		View rpt = home.findViewById(R.id.spyRptTxtCon);
		TextView rptTxt = (TextView) home.findViewById(R.id.spyRptTxt);
		// The expected report line is the speak string formatted with my seat position, as
		// SpyDataMgr gives it.
		String myLine = String.format(home.getString(R.string.abc_report_speak), SpyDataMgr.getInstance().getPlayerPosByID(me));
		AppDriver.waitFor("my speaking line", () -> rptTxt.isShown() && myLine.equals(rptTxt.getText().toString()));

		AppDriver.waitFor("the result panel", () -> shownResult() != null);
		Dialog result = shownResult();
		int win = SpyDataMgr.getInstance().resultData.winCareer;
		// A winCareer of 2 expects the spy-win title; any other value expects the civilian-win
		// title.
		assertEquals(win == 2 ? "卧底胜利" : "平民胜利", ((TextView) result.findViewById(R.id.resultTitleTxt)).getText().toString());

		// closing the panel reaches the room, which redraws: the owner's start button is back
		home.findViewById(R.id.spyStartBtn).setVisibility(View.INVISIBLE);
		result.findViewById(R.id.resultOkBtn).performClick();
		AppDriver.waitFor("the room redrawn", () -> home.findViewById(R.id.spyStartBtn).getVisibility() == View.VISIBLE);
		// the report bar hides after the game's last line (up to two rounds of lines, 2 s each)
		RoomDriver.waitLong("the report bar hidden", 60000, () -> !rpt.isShown());
	}

	@Test
	public void votedOutPlayerLeavesDeadThenLeavesTheRoom() {
		ActivityHomePage home = createRoom("13800000102");
		// when I am the spy my death ends the game: play again until I am a civilian
		for (int game = 0; ; game++) {
			assertTrue("a civilian in 10 games", game < 10);
			startAndVote(home);
			AppDriver.waitFor("my death or the result", () -> shownResult() != null
					|| (SpyDataMgr.getInstance().getMyInfo() != null && !SpyDataMgr.getInstance().getMyInfo().isAlive));
			if (shownResult() == null) {
				break;
			}
			shownResult().dismiss();
		}
		assertEquals(1, SpyDataMgr.getInstance().getMyInfo().career);
		AppDriver.waitFor("the exit button", () -> home.findViewById(R.id.spyExitBtn).getVisibility() == View.VISIBLE);
		// The first exit during the game only marks my seat as a dead leave. The wait also accepts
		// that my info is gone, in case the seat has already been freed.
		AppDriver.click(home, R.id.spyExitBtn);
		confirm();
		// the seat is marked left; at the game's end the stand-in frees it
		AppDriver.waitFor("my dead leave", () -> SpyDataMgr.getInstance().getMyInfo() == null
				|| SpyDataMgr.getInstance().getMyInfo().isDeadLeave == 1);
		// The second exit leaves the room, and the home bottom bar must then show with no resumed
		// room.
		AppDriver.click(home, R.id.spyExitBtn);
		confirm();
		AppDriver.waitFor("the room list", () -> room(home) == null && home.findViewById(R.id.homeBottomBar).isShown());
	}

	@Test
	public void ownerLeavesSeatAndTakesItAgain() {
		ActivityHomePage home = createRoom("13800000103");
		// Before a game, leaving the seat drops my player info and shows the take-part button;
		// taking the seat again brings my info back and hides the button.
		AppDriver.click(home, R.id.spyExitBtn);
		confirm();
		AppDriver.waitFor("my seat left", () -> SpyDataMgr.getInstance().getMyInfo() == null
				&& home.findViewById(R.id.spyTakePartInBtn).getVisibility() == View.VISIBLE);
		AppDriver.click(home, R.id.spyTakePartInBtn);
		confirm();
		AppDriver.waitFor("my seat taken", () -> SpyDataMgr.getInstance().getMyInfo() != null
				&& home.findViewById(R.id.spyTakePartInBtn).getVisibility() != View.VISIBLE);
	}

	/**
	 * Searches the view tree depth first for a TextView whose text contains the given string, and
	 * returns true at the first match.
	 */
	public static boolean hasText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (hasText(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void helpPanelShowsTipsAndTheVoteRecords() {
		// The help panel is looked up by its tag in the room's child fragment manager. Its vote
		// list must show the first round's heading, formatted from the vote-day string with 1.
		ActivityHomePage home = createRoom("13800000104");
		startAndVote(home);
		AppDriver.waitFor("the result panel", () -> shownResult() != null);
		shownResult().findViewById(R.id.resultOkBtn).performClick();
		AppDriver.click(home, R.id.spyHelpBtn);
		SpyHelpPanel help = (SpyHelpPanel) room(home).getChildFragmentManager().findFragmentByTag("SpyHelpPanel");
		assertNotNull(help);
		AppDriver.waitFor("the first round's votes", () -> help.getDialog().findViewById(R.id.helpVoteList) != null
				&& hasText(help.getDialog().findViewById(R.id.helpVoteList), String.format(home.getString(R.string.spy_game_votePan_day), 1)));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) help.getDialog().findViewById(R.id.spyHelpPanViewPage);
		pager.setCurrentItem(1);
		// Idling after setCurrentItem lets the pager settle before its adapter is checked for two
		// tabs and the second tab's title.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(home.getString(R.string.spy_game_votePan_tab2), pager.getAdapter().getPageTitle(1).toString());
		help.getDialog().findViewById(R.id.spyHelpPanBackBtn).performClick();
	}

	@Test
	public void playerCardFollowsOpensProfileAndKicks() {
		ActivityHomePage home = createRoom("13800000105");
		// The card for seat 2 must name this player, so the test takes playerList index 2 to be
		// seat 2. After the kick, the same index must become null.
		PlayerInfo bot = SpyDataMgr.getInstance().gameRoomData.playerList.get(2);
		View seat2 = ReflectionHelpers.getField(seat(home, 2), "clickView");
		seat2.performClick();
		AppDriver.waitFor("the player card", () -> ShadowDialog.getLatestDialog() instanceof SpyPlayerInfoPan
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog card = ShadowDialog.getLatestDialog();
		assertEquals("2号位:" + bot.nick, ((TextView) card.findViewById(R.id.infoPanNameTxt)).getText().toString());

		card.findViewById(R.id.followBtn).performClick();
		// The follow button's own text changing to the followed label shows that the follow went
		// through.
		AppDriver.waitFor("the follow", () -> "已关注".equals(((TextView) card.findViewById(R.id.followBtn)).getText().toString()));

		// the owner kicks the player out of seat 2 before the game
		assertEquals(View.VISIBLE, card.findViewById(R.id.kitOutBtn).getVisibility());
		card.findViewById(R.id.kitOutBtn).performClick();
		confirm();
		AppDriver.waitFor("seat 2 freed", () -> SpyDataMgr.getInstance().gameRoomData.playerList.get(2) == null);

		// a seated player's card opens the profile page
		View seat3 = ReflectionHelpers.getField(seat(home, 3), "clickView");
		seat3.performClick();
		Dialog card3 = ShadowDialog.getLatestDialog();
		// The profile button of seat 3's card must bring up a resumed FmHomePageInfo in the
		// activity's fragments.
		card3.findViewById(R.id.homePageBtn).performClick();
		AppDriver.waitFor("the profile page", () -> {
			for (Fragment f : home.getSupportFragmentManager().getFragments()) {
				if (f instanceof com.solvobex.ui.infopage.FmHomePageInfo && f.isResumed()) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void roomChatReachesTheChatList() {
		ActivityHomePage home = createRoom("13800000106");
		AppDriver.click(home, R.id.spyOpenChatBtn);
		Dialog chat = ShadowDialog.getLatestDialog();
		assertTrue(chat.isShowing());
		android.widget.EditText txt = (android.widget.EditText) chat.findViewById(R.id.chatTxt);
		txt.performClick();
		// The text box is tapped before typing, and the message must then appear somewhere under
		// the room's root layout.
		txt.setText("谁是卧底");
		chat.findViewById(R.id.sendBtn).performClick();
		AppDriver.waitFor("my message in the room", () -> hasText(home.findViewById(R.id.spyRootLayout), "谁是卧底"));
	}
}
