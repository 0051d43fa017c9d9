/*
 * Plays dixit rooms end to end against a test server that seats one bot. Each test creates its own
 * room through the create page and waits until two players are seated. The static helpers find the
 * resumed room fragment, read the game phase from the shared data manager, and force layout so
 * that rows scrolled off screen get view holders. They also tap list items and confirm alerts,
 * then idle the main looper so that posted work runs. The game test relies on the phase numbers
 * moving 2 → 3 → 4 → 6 → 9 in round one and 4 → 7 → 8 → 9 in round two.
 */
package com.solvobex.ui.dixitRoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.controller.dixitController.DixitReportController;
import com.solvobex.data.dixit.DixitDataMgr;
import com.solvobex.data.dixit.MsgCard;
import com.solvobex.data.dixit.MsgDixitUser;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.ui.killerroom.MicShadow;
import com.solvobex.ui.spyroom.SpyResultPan;
import com.solvobex.utils.SDCardUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import standin.server.Settings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class DixitRoomTest {
	/** Robolectric empties the main looper between tests, which drops the report queue's timer of a game before. */
	@Before
	public void freshReportQueue() {
		// Clearing the singleton makes the next lookup build a new controller with a live timer.
		ReflectionHelpers.setStaticField(DixitReportController.class, "_instance", null);
	}

	@BeforeClass
	public static void server() throws Exception {
		Settings s = Settings.fromSystemProperties();
		// Five-second phases leave time for the UI steps within each phase.
		s.phaseMillis = 5000;
		// One bot, so a new room holds two players: the creator and the bot, which createRoom
		// waits for.
		s.bots = 1;
		AppDriver.startServer(s);
	}

	/**
	 * Returns the first resumed dixit room fragment, or null when none is resumed; the tests use
	 * null as "not in a room".
	 */
	static DixitRoomPan room(ActivityHomePage home) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof DixitRoomPan && f.isResumed()) {
				return (DixitRoomPan) f;
			}
		}
		return null;
	}

	static int status() {
		// The current game phase as the data manager last stored it.
		return DixitDataMgr.getInstance().gameRoomData.status;
	}

	static void idle() {
		// Runs all tasks posted to the main looper, so that the effects of a click show in the
		// views before the next assertion.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static void layout(RecyclerView rv) {
		// Re-measures and lays out the list at its current bounds, so a pending scroll binds view
		// holders for the newly visible positions.
		rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
		rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
	}

	/** The item view at pos, scrolled into the list. */
	static View item(RecyclerView rv, int pos) {
		rv.scrollToPosition(pos);
		layout(rv);
		RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
		// Fails with the position when the row still has no holder after the scroll and layout.
		assertNotNull("item " + pos, h);
		return h.itemView;
	}

	static void clickItem(RecyclerView rv, int pos) {
		item(rv, pos).performClick();
		idle();
	}

	static void confirm() {
		AppDriver.waitFor("a confirm alert", () -> AppDriver.latestAlert() != null && AppDriver.latestAlert().isShowing());
		// Presses the positive button of the latest alert, which all confirmations in these tests
		// use.
		AppDriver.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static ActivityHomePage createRoom(String phone) {
		ActivityHomePage home = AppDriver.signInByPhone(phone);
		AppDriver.click(home, R.id.homeTabCreate);
		((RadioButton) home.findViewById(R.id.createRoomType3)).setChecked(true);
		AppDriver.click(home, R.id.createOkBtn);
		AppDriver.waitFor("the dixit room", () -> room(home) != null && home.findViewById(R.id.dixitRootLayout).isShown());
		// Two players means the creator plus the server's single bot.
		AppDriver.waitFor("the seated player", () -> DixitDataMgr.getInstance().checkRoomPlayerCount() == 2);
		return home;
	}

	static RecyclerView handList(ActivityHomePage home) {
		DixitHandCardPan pan = (DixitHandCardPan) room(home).getChildFragmentManager().findFragmentByTag("DixitHandCardPan");
		// The hand panel is a dialog fragment, so its list can only be looked up once its dialog
		// is showing.
		AppDriver.waitFor("the hand-card panel", () -> pan.getDialog() != null && pan.getDialog().isShowing());
		return (RecyclerView) pan.getDialog().findViewById(R.id.dixitHandCardList);
	}

	/** Taps the first picture card of my hand and sends it from the big-card view. */
	static int playPicture(ActivityHomePage home) {
		List<Integer> hand = DixitDataMgr.getInstance().dixitHandCard.cardList;
		int pic = 0;
		// Card ids below 10000 are chance cards; the loop stops at the first id of 10000 or more.
		// For example, hand [3, 12, 10005] gives pic = 2 and card 10005. With no such card, get()
		// throws when the index runs past the end.
		while (hand.get(pic) < 10000) {
			pic++;
		}
		int card = hand.get(pic);
		clickItem(handList(home), pic);
		// Tapping a hand card opens the big-card view, which holds the send button.
		assertTrue(home.findViewById(R.id.dixitBigHandCardLayout).isShown());
		AppDriver.click(home, R.id.sendHandCardBtn);
		return card;
	}

	/** The points shown on the seat of uid. */
	static String shownPoints(ActivityHomePage home, int uid) {
		List<MsgDixitUser> users = DixitDataMgr.getInstance().gameRoomData.userList;
		RecyclerView list = (RecyclerView) home.findViewById(R.id.dixitPlayerList);
		// A seat's index in userList is its row in the player list; null entries are empty seats
		// and are skipped.
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i) != null && users.get(i).uid == uid) {
				return ((TextView) item(list, i).findViewById(R.id.dixitPoint)).getText().toString();
			}
		}
		// Returns null when uid holds no seat.
		return null;
	}

	static int botUid() {
		for (MsgDixitUser u : DixitDataMgr.getInstance().gameRoomData.userList) {
			// uid > 0 skips unset entries; the first other seated player is the bot, and 0 means
			// none was found.
			if (u != null && u.uid > 0 && u.uid != AppGlobal.account.uid) {
				return u.uid;
			}
		}
		return 0;
	}

	@Test
	public void aGameIsPlayedToTheResultWithTheRoundScores() {
		ActivityHomePage home = createRoom("13800000201");
		int me = AppGlobal.account.uid;
		int bot = botUid();
		AppDriver.waitFor("start button", () -> home.findViewById(R.id.dixitStartBtn).getVisibility() == View.VISIBLE);
		AppDriver.click(home, R.id.dixitStartBtn);

		// phase 2: pick the chance cards; a sixth is refused, a tap on a picked one takes it back
		AppDriver.waitFor("the chance cards", () -> status() == 2 && home.findViewById(R.id.selectChanceCardNumLayout).isShown());
		// the report bar shows the phase's line, then hides
		TextView rpt = (TextView) home.findViewById(R.id.dixitRptTxt);
		AppDriver.waitFor("the phase line", () -> rpt.isShown() && rpt.getText().toString().equals("所有玩家选择机会卡"));
		AppDriver.waitFor("the report bar hidden", () -> !home.findViewById(R.id.dixitRptTxtCon).isShown());
		RecyclerView desk = (RecyclerView) home.findViewById(R.id.dixitDesktopCardList);
		// Taps cards 0 to 5; the sixth tap is refused because at most five can be picked.
		for (int i = 0; i < 6; i++) {
			clickItem(desk, i);
		}
		assertEquals("每个玩家最多只能选5个机会卡哦~", ShadowToast.getTextOfLatestToast());
		// Tapping picked card 4 takes it back, leaving 4 picked; picking 5 then makes it 5 again,
		// so the label reads 5/5.
		clickItem(desk, 4);
		clickItem(desk, 5);
		assertEquals("请选择5张机会卡进场(5/5)", ((TextView) home.findViewById(R.id.chanceCardNum)).getText().toString());
		AppDriver.click(home, R.id.sendChanceCardNumTv);

		// round 1, I narrate: the prompt to draw a system chance card, which goes on the desk
		AppDriver.waitFor("the draw prompt", () -> status() == 3 && AppDriver.latestAlert() != null && AppDriver.latestAlert().isShowing());
		confirm();
		AppDriver.waitFor("the drawn card on the desk", () -> DixitDataMgr.getInstance().gameRoomData.currentOpCardList.size() == 1);
		// phase 4 closes the prompt
		AppDriver.waitFor("phase 6", () -> status() == 6);
		// Entering phase 4 dismissed the draw prompt on its own.
		assertTrue(!AppDriver.latestAlert().isShowing());
		int told = playPicture(home);

		// phase 9: the round's points on the seats and on the desk cards; the narrator's card is marked
		AppDriver.waitFor("the discussion", () -> status() == 9 && DixitDataMgr.getInstance().dixitRoundResults.size() == 1);
		// After round one, the narrator (me) shows 0 points and the bot shows 2.
		assertEquals("0", shownPoints(home, me));
		assertEquals("2", shownPoints(home, bot));
		List<MsgCard> cards = DixitDataMgr.getInstance().gameRoomData.cardList;
		for (int i = 0; i < cards.size(); i++) {
			if (cards.get(i) != null) {
				View v = item(desk, i);
				assertEquals(cards.get(i).cardId == told, v.findViewById(R.id.dixitCurrentResultTv).getVisibility() == View.VISIBLE);
				// Each desk card shows its owner's round points: 0 for mine and 2 for the bot's.
				assertEquals(cards.get(i).uid == me ? "0" : "2", ((TextView) v.findViewById(R.id.dixitCardSelectedPoint)).getText().toString());
			}
		}
		// the desk-card button folds the desk away and back while the round is discussed
		AppDriver.click(home, R.id.dixitDesktopCardBtn);
		assertEquals(View.GONE, desk.getVisibility());
		AppDriver.click(home, R.id.dixitDesktopCardBtn);
		assertEquals(View.VISIBLE, desk.getVisibility());
		// The pass button appears only for the owner, and pressing it ends the discussion.
		AppDriver.waitFor("the owner's pass button", () -> home.findViewById(R.id.dixitPassBtn).getVisibility() == View.VISIBLE);
		AppDriver.click(home, R.id.dixitPassBtn);

		// round 2, the stand-in narrates: my chance card on the desk, my decoy, then my guess on the
		// card that is not mine
		AppDriver.waitFor("phase 4", () -> status() == 4 && DixitDataMgr.getInstance().gameRoomData.day == 2);
		int chance = DixitDataMgr.getInstance().dixitHandCard.cardList.get(0);
		assertTrue(chance < 10000);
		clickItem(handList(home), 0);
		AppDriver.click(home, R.id.sendHandCardBtn);
		AppDriver.waitFor("my chance card on the desk", () -> DixitDataMgr.getInstance().gameRoomData.currentOpCardList.size() == 1
				&& DixitDataMgr.getInstance().gameRoomData.currentOpCardList.get(0).cardId == chance);
		AppDriver.waitFor("phase 7", () -> status() == 7);
		int mine = playPicture(home);
		AppDriver.waitFor("phase 8", () -> status() == 8);
		// Every desk card except my own decoy shows a vote button; the loop keeps the last visible
		// one, which is the card to guess.
		View voteBtn = null;
		for (int i = 0; i < cards.size(); i++) {
			if (cards.get(i) != null) {
				View b = item(desk, i).findViewById(R.id.voteBtn);
				assertEquals(cards.get(i).cardId != mine, b.getVisibility() == View.VISIBLE);
				if (b.getVisibility() == View.VISIBLE) {
					voteBtn = b;
				}
			}
		}
		// This throws if no vote button was visible.
		voteBtn.performClick();
		AppDriver.waitFor("the discussion", () -> status() == 9 && DixitDataMgr.getInstance().dixitRoundResults.size() == 2);
		// After round two, both seats total 2 points.
		assertEquals("2", shownPoints(home, me));
		assertEquals("2", shownPoints(home, bot));
		AppDriver.click(home, R.id.dixitPassBtn);

		// game over: the result names the best score; closing it reaches the room
		AppDriver.waitFor("the result", () -> ShadowDialog.getLatestDialog() instanceof SpyResultPan
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog result = ShadowDialog.getLatestDialog();
		String title = ((TextView) result.findViewById(R.id.resultTitleTxt)).getText().toString();
		// The title ends with the best score, 2 points.
		assertTrue(title, title.endsWith("胜利 (2分)"));
		// Hiding the start button first means the wait below only succeeds once closing the result
		// has redrawn the room.
		home.findViewById(R.id.dixitStartBtn).setVisibility(View.GONE);
		result.findViewById(R.id.resultOkBtn).performClick();
		AppDriver.waitFor("the room redrawn", () -> home.findViewById(R.id.dixitStartBtn).getVisibility() == View.VISIBLE);
	}

	@Test
	public void roomChatReachesTheChatList() {
		ActivityHomePage home = createRoom("13800000203");
		AppDriver.click(home, R.id.dixitOpenChatBtn);
		Dialog chat = ShadowDialog.getLatestDialog();
		assertTrue(chat.isShowing());
		android.widget.EditText txt = (android.widget.EditText) chat.findViewById(R.id.chatTxt);
		txt.performClick();
		txt.setText("只言片语");
		chat.findViewById(R.id.sendBtn).performClick();
		// Searches the room's view tree for the sent text.
		AppDriver.waitFor("my message in the room", () -> com.solvobex.ui.spyroom.SpyRoomTest.hasText(home.findViewById(R.id.dixitRootLayout), "只言片语"));
	}

	@Test
	public void seatLeftAndTakenHandPanelAndRoomLeft() {
		ActivityHomePage home = createRoom("13800000202");
		// the card pictures are where the cards load them from
		assertTrue(new File(SDCardUtil.dixitImgPath + "1.jpg").isFile());
		assertTrue(new File(SDCardUtil.dixitBigImgPath + "84.jpg").isFile());

		AppDriver.click(home, R.id.dixitHandCardBtn);
		assertNotNull(handList(home));

		AppDriver.click(home, R.id.dixitExitBtn);
		confirm();
		AppDriver.waitFor("my seat left", () -> DixitDataMgr.getInstance().getMyInfo() == null
				&& home.findViewById(R.id.dixitTakePartInBtn).getVisibility() == View.VISIBLE);
		AppDriver.click(home, R.id.dixitTakePartInBtn);
		confirm();
		AppDriver.waitFor("my seat taken", () -> DixitDataMgr.getInstance().getMyInfo() != null);

		AppDriver.click(home, R.id.dixitExitBtn);
		confirm();
		AppDriver.waitFor("my seat left", () -> DixitDataMgr.getInstance().getMyInfo() == null);
		// A second exit, with no seat held, leaves the room and returns to the home page.
		AppDriver.click(home, R.id.dixitExitBtn);
		confirm();
		AppDriver.waitFor("the room list", () -> room(home) == null && home.findViewById(R.id.homeBottomBar).isShown());
	}
}
