/*
 * Checks that a private line from a friend shows up in the message list opened from inside a
 * killer room, and that its row leads to the chat. A Peer becomes a friend through an accepted
 * request and sends one line before any room exists. The user then creates a room and opens its
 * message list. The row holding that line must carry the friend's nick, and clicking the row must
 * open a chat that holds only that line. The class runs with MicShadow installed.
 */
package com.solvobex.ui.msg;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.RadioButton;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.killerroom.MicShadow;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.ui.mypage.Pages;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class MessageListTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	/** A friend's private line waits in the message list opened from the room; its row opens the chat. */
	@Test
	public void friendsLineShowsInTheMessageListAndItsRowOpensTheChat() throws Exception {
		Peer hua = Peer.signIn("13900000601");
		hua.setNick("阿花");
		ActivityHomePage home = Pages.signIn("13800000601", "小明");
		int me = AppGlobal.account.uid;
		Killer.cmsg_add_friend ask = new Killer.cmsg_add_friend();
		ask.uid = me;
		hua.send(15006, ask);
		// Unlike the chat test, this wait only needs a showing alert, not its exact text.
		AppDriver.waitFor("the friend request", () -> AppDriver.latestAlert() != null && AppDriver.latestAlert().isShowing());
		AppDriver.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		hua.await(15011, new Killer.smsg_friend_change_notice());
		// The line is sent while the user is still on the home page, so the room's message list
		// has to hold it from before the room was opened.
		hua.say(me, "晚上好");

		AppDriver.click(home, R.id.homeTabCreate);
		((RadioButton) home.findViewById(R.id.createRoomType1)).setChecked(true);
		AppDriver.click(home, R.id.createOkBtn);
		// The message button being shown is what marks the room page as open.
		AppDriver.waitFor("the killer room", () -> home.findViewById(R.id.openMsgBtn) != null
				&& home.findViewById(R.id.openMsgBtn).isShown());
		AppDriver.click(home, R.id.openMsgBtn);
		// The checks short-circuit, so texts runs only once the list exists and has an adapter.
		AppDriver.waitFor("the message list", () -> home.findViewById(R.id.msgListView) != null
				&& ((ListView) home.findViewById(R.id.msgListView)).getAdapter() != null
				&& Pages.texts((ListView) home.findViewById(R.id.msgListView), R.id.curMsgTxt).contains("晚上好"));
		ListView list = (ListView) home.findViewById(R.id.msgListView);
		// The row is found by its text and not by position, because the list may hold other rows;
		// the nick is then read from that same row index.
		int row = Pages.texts(list, R.id.curMsgTxt).indexOf("晚上好");
		assertEquals("阿花", Pages.texts(list, R.id.nickTxt).get(row));
		Pages.click(Pages.row(list, row));
		ListView chat = (ListView) Pages.view(Pages.page(home, FmFriendMsg.class), R.id.friendMsgListView);
		// The chat must hold exactly the one line, with nothing else before or after it.
		AppDriver.waitFor("the chat", () -> Pages.texts(chat, R.id.friendMsgTxt).equals(Arrays.asList("晚上好")));
	}
}
