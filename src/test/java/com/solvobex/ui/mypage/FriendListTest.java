/*
 * Builds three friendships over the protocol before the app starts: each of three Peers sends a
 * request to a fourth Peer playing "me", which accepts it, and all four are then closed. The app
 * then signs in as that account and opens the friend list from my page. The test deletes one
 * friend through the list's confirm dialog and uses another peer's friend query to check that the
 * server also lists two. Two rounds then go list to chat and back to my page, the first using the
 * hardware back key through back() and the second using each page's back button. At the end the
 * back key must finish the home page, and the log under the "solvobex" tag must hold no line
 * starting with a specific error text.
 */
package com.solvobex.ui.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.ui.msg.FmFriendMsg;
import com.solvobex.ui.relations.FmFriend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FriendListTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	/** My page's 好友: two friends listed, one deleted (also on the server), back to my page; a row opens the chat, and back from it (key or 返回) shows the list, then my page. */
	@Test
	public void friendsListDeleteAndChat() throws Exception {
		int meUid;
		// try-with-resources closes all four peers once the friendships are made, before the app
		// signs in as the same account.
		try (Peer me = Peer.signIn("13800000901"); Peer hua = Peer.signIn("13900000901"); Peer qiang = Peer.signIn("13900000902");
				Peer liang = Peer.signIn("13900000904")) {
			meUid = me.uid;
			hua.setNick("阿花");
			qiang.setNick("阿强");
			liang.setNick("阿亮");
			// Each request and its answer are awaited before the next peer starts, so the three
			// friendships are made one at a time; isAgree 1 accepts, naming the requesting peer's
			// uid.
			for (Peer p : new Peer[] {hua, qiang, liang}) {
				Killer.cmsg_add_friend ask = new Killer.cmsg_add_friend();
				ask.uid = me.uid;
				p.send(15006, ask);
				p.await(15006, new Killer.smsg_add_friend());
				Killer.cmsg_response_add_friend yes = new Killer.cmsg_response_add_friend();
				yes.uid = p.uid;
				yes.isAgree = 1;
				me.send(15009, yes);
				me.await(15009, new Killer.smsg_response_add_friend());
			}
		}
		ActivityHomePage home = Pages.signIn("13800000901", "小明");
		FragmentMyPage my = Pages.myPage(home);
		Pages.click(my, R.id.friendBtn);
		FmFriend friends = Pages.page(home, FmFriend.class);
		ListView rows = (ListView) Pages.view(friends, R.id.listView);
		AppDriver.waitFor("three friends", () -> Pages.hasText(rows, "阿花") && Pages.hasText(rows, "阿强") && Pages.hasText(rows, "阿亮"));
		assertEquals(3, rows.getAdapter().getCount());

		// The nick is taken from whichever friend row is first, since the test does not fix the
		// list order.
		String gone = Pages.texts(rows, R.id.nickTxt).get(0);
		Pages.click(Pages.row(rows, 0).findViewById(R.id.delBtn));
		AppDriver.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor("two friends left", () -> rows.getAdapter().getCount() == 2 && !Pages.hasText(rows, gone));
		// The query is resent on each poll with a fresh await. The IOException is rethrown as an
		// AssertionError because the wait's lambda cannot throw checked exceptions.
		try (Peer other = Peer.signIn("13900000903")) {
			Killer.cmsg_friends q = new Killer.cmsg_friends();
			q.uid = meUid;
			q.pageNum = 1;
			AppDriver.waitFor("the server's friends", () -> {
				try {
					other.send(15003, q);
					return other.await(15003, new Killer.smsg_friends()).users.length == 2;
				} catch (java.io.IOException e) {
					throw new AssertionError(e);
				}
			});
		}

		Pages.click(friends, R.id.backBtn);
		AppDriver.waitFor("my page again", () -> Pages.top(home) == null && my.isVisible());
		Pages.click(my, R.id.friendBtn);
		Pages.page(home, FmFriend.class);
		AppDriver.waitFor("the friends left", () -> rows.getAdapter().getCount() == 2);
		// The two remaining nicks, in the order shown, are what each round's list must match.
		java.util.List<String> left = Pages.texts(rows, R.id.nickTxt);
		// list -> chat -> back -> list -> back -> my page, with the back key and the first friend, then with each
		// page's 返回 and the second friend, whose chat doesn't hold the line said to the first
		for (int row = 0; row < 2; row++) {
			// Round 0 uses the back key and sends a line; round 1 uses the pages' back buttons.
			boolean key = row == 0;
			FmFriend list = Pages.page(home, FmFriend.class);
			ListView shown = (ListView) Pages.view(list, R.id.listView);
			AppDriver.waitFor("the friends listed", () -> Pages.texts(shown, R.id.nickTxt).equals(left));
			// performItemClick is given the row's own view along with the same value as both
			// position and id.
			shown.performItemClick(Pages.row(shown, row), row, row);
			FmFriendMsg chat = Pages.page(home, FmFriendMsg.class);
			assertEquals(left.get(row), Pages.text(chat, R.id.friendMsgNickTxt));
			View said = Pages.view(chat, R.id.friendMsgListView);
			// In round 0 this holds before any line is sent; in round 1 it shows the second
			// friend's chat does not carry the line said to the first.
			assertFalse(Pages.hasText(said, "你好"));
			if (key) {
				Pages.type(chat, R.id.friendMsgInput, "你好");
				Pages.view(chat, R.id.friendMsgInput).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
				AppDriver.waitFor("the line said", () -> Pages.hasText(said, "你好"));
				back(home);
			} else {
				Pages.click(chat, R.id.friendMsgBackBtn);
			}
			// Going back from the chat must return the same list fragment instance, not a new one.
			assertSame(list, Pages.page(home, FmFriend.class));
			ListView again = (ListView) Pages.view(list, R.id.listView);
			AppDriver.waitFor("the list again", () -> Pages.texts(again, R.id.nickTxt).equals(left));
			if (key) {
				back(home);
			} else {
				Pages.click(list, R.id.backBtn);
			}
			AppDriver.waitFor("my page again", () -> Pages.top(home) == null && my.isVisible());
			// Only round 0 reopens the list; round 1 ends on my page, ready for the final back
			// key.
			if (key) {
				Pages.click(my, R.id.friendBtn);
			}
		}
		// the closed list left no back-key handler: the key ends the home page, and nothing was thrown
		back(home);
		assertTrue(home.isFinishing());
		// A line starting with that text under the app's tag would fail the test, with the line
		// itself as the failure message.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("solvobex")) {
			assertFalse(item.msg, item.msg.startsWith("事件回调有误"));
		}
	}

	/** The hardware back key, down and up. */
	private static void back(ActivityHomePage home) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling the main looper runs the work the key handling posted before the caller checks
		// the result.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
