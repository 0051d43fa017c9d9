/*
 * Drives the app under Robolectric against a server started once for the class, with a signed-in
 * Peer acting as the friend on the other end. The test accepts a friend request pushed by the
 * peer, then exchanges six chat lines in both directions. It checks the chat rows while the chat
 * is open, after reopening it in the same session, and after logging out and signing in again.
 * openChat and closeChat bracket each visit: a visit goes in through the home search page and back
 * out to a home page with an empty back stack, so each later openChat starts from the same place.
 * newProcess runs between log-out and the new sign-in and empties the in-memory message state, so
 * the restored chat is not just what the first session left in those structures.
 */
package com.solvobex.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.solvobex.ActivityMain;
import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.controller.ChatMsgCacheFileConrtroller;
import com.solvobex.data.RelationMsgInfo;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.ui.homesearch.FmHomeSearch;
import com.solvobex.ui.mypage.FragmentMyPage;
import com.solvobex.ui.mypage.Pages;
import com.solvobex.utils.SDCardUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	/** The chat with 阿花, opened from her search row (she is a friend). */
	private static ListView openChat(ActivityHomePage home) {
		AppDriver.click(home, R.id.roomSearchBtn);
		FmHomeSearch search = Pages.page(home, FmHomeSearch.class);
		Pages.type(search, R.id.searchText, "阿花");
		Pages.click(search, R.id.searchButton);
		ListView list = (ListView) Pages.view(search, R.id.listview);
		// The search must show exactly one row, and that row's state text must be the
		// mutual-follow label, before row 0 is clicked; otherwise the click could land on a
		// missing or wrong row.
		AppDriver.waitFor("a friend", () -> list.getAdapter().getCount() == 1
				&& Pages.texts(list, R.id.stateTex).equals(Arrays.asList("(互相关注)")));
		// Clicking the state image of a friend's row opens the chat page, which the return line
		// waits for through Pages.page before fetching its list.
		Pages.click(Pages.row(list, 0).findViewById(R.id.stateImg));
		return (ListView) Pages.view(Pages.page(home, FmFriendMsg.class), R.id.friendMsgListView);
	}

	private static void closeChat(ActivityHomePage home) {
		Pages.click(Pages.page(home, FmFriendMsg.class), R.id.friendMsgBackBtn);
		// Waiting for the search page to be on top again makes sure the back press below pops the
		// search page and not the chat.
		Pages.page(home, FmHomeSearch.class);
		home.onBackPressed();
		AppDriver.waitFor("the home page", () -> Pages.top(home) == null);
	}

	/** What a new process starts with: no messages in memory, no history read yet. */
	private static void newProcess() throws Exception {
		RelationMsgInfo.cleanAllFriendMsg();
		for (String name : new String[] {"friendMsgsCacheTable", "fileUid"}) {
			// Both fields are private statics of the cache controller, so they are read with
			// get(null) after setAccessible, and each is cast to a Map and cleared.
			Field f = ChatMsgCacheFileConrtroller.class.getDeclaredField(name);
			f.setAccessible(true);
			((Map<?, ?>) f.get(null)).clear();
		}
	}

	/**
	 * A friend request pushed to me and accepted; a private chat both ways; the history in order when
	 * the chat is opened again, and its newest five after logging out and a new start.
	 */
	@Test
	public void friendRequestPrivateChatAndItsHistoryAcrossLogOutAndRestart() throws Exception {
		Peer hua = Peer.signIn("13900000501");
		hua.setNick("阿花");
		ActivityHomePage home = Pages.signIn("13800000501", "小明");
		// Read after sign-in, because the sign-in is what fills AppGlobal.account; the same uid is
		// checked again after the new start.
		int me = AppGlobal.account.uid;

		Killer.cmsg_add_friend ask = new Killer.cmsg_add_friend();
		ask.uid = me;
		hua.send(15006, ask);
		// The message is compared exactly; String.valueOf turns a null message into "null", so an
		// alert without text never matches.
		AppDriver.waitFor("the friend request", () -> AppDriver.latestAlert() != null
				&& ("[阿花]想和你成为好友。").equals(String.valueOf(Shadows.shadowOf(AppDriver.latestAlert()).getMessage())));
		AppDriver.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The peer waits for the friend-change notice that follows the accept and checks that it
		// names this account.
		assertEquals(me, hua.await(15011, new Killer.smsg_friend_change_notice()).user.uid);

		ListView rows = openChat(home);
		EditText input = (EditText) Pages.view(Pages.page(home, FmFriendMsg.class), R.id.friendMsgInput);
		input.setText("你好");
		// A key-down Enter on the input sends its text; the peer then receives it with this
		// account's uid as the sender.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Killer.smsg_chat got = hua.await(11000, new Killer.smsg_chat());
		assertEquals("你好", got.content);
		assertEquals(me, got.uid);
		// Five lines from the peer plus the one sent above give six, which the wait below expects
		// in sending order with this side's line first.
		for (String t : new String[] {"在吗", "一", "二", "三", "四"}) {
			hua.say(me, t);
		}
		AppDriver.waitFor("her answers", () -> Pages.texts(rows, R.id.friendMsgTxt).equals(Arrays.asList("你好", "在吗", "一", "二", "三", "四")));
		closeChat(home);
		// The history file is named after the friend's uid in the cache directory, and it is
		// polled for once the chat is closed.
		File history = new File(SDCardUtil.getInstance().getCacheDirectory(), String.valueOf(hua.uid));
		AppDriver.waitFor("the history file", history::isFile);

		ListView again = openChat(home);
		// In the same session the reopened chat shows all six lines.
		assertEquals(Arrays.asList("你好", "在吗", "一", "二", "三", "四"), Pages.texts(again, R.id.friendMsgTxt));
		closeChat(home);

		FragmentMyPage my = Pages.myPage(home);
		Pages.click(my, R.id.mpMenuExit);
		// Confirming the exit dialog takes the app to ActivityMain and finishes the home activity,
		// which the next two lines check.
		AppDriver.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ActivityMain main = AppDriver.next(ActivityMain.class);
		assertTrue(home.isFinishing());
		// Called before signing in again, so the new session finds no messages in memory.
		newProcess();
		ActivityHomePage home2 = Pages.signInFrom(main, "13800000501");
		assertEquals(me, AppGlobal.account.uid);
		// Six lines were exchanged, so keeping five drops only the oldest, the line this side sent
		// first.
		ListView restored = openChat(home2);
		// the newest five are kept, in their order
		assertEquals(Arrays.asList("在吗", "一", "二", "三", "四"), Pages.texts(restored, R.id.friendMsgTxt));
	}
}
