package com.solvobex.ui.mypage;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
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

@RunWith(RobolectricTestRunner.class)
public class FriendListTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	/** My page's 好友: two friends listed, one deleted (also on the server), a row opens the chat, back to my page. */
	@Test
	public void friendsListDeleteAndChat() throws Exception {
		int meUid;
		try (Peer me = Peer.signIn("13800000901"); Peer hua = Peer.signIn("13900000901"); Peer qiang = Peer.signIn("13900000902")) {
			meUid = me.uid;
			hua.setNick("阿花");
			qiang.setNick("阿强");
			for (Peer p : new Peer[] {hua, qiang}) {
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
		AppDriver.waitFor("two friends", () -> Pages.hasText(rows, "阿花") && Pages.hasText(rows, "阿强"));
		assertEquals(2, rows.getAdapter().getCount());

		String gone = Pages.texts(rows, R.id.nickTxt).get(0);
		Pages.click(Pages.row(rows, 0).findViewById(R.id.delBtn));
		AppDriver.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor("one friend left", () -> rows.getAdapter().getCount() == 1 && !Pages.hasText(rows, gone));
		try (Peer other = Peer.signIn("13900000903")) {
			Killer.cmsg_friends q = new Killer.cmsg_friends();
			q.uid = meUid;
			q.pageNum = 1;
			AppDriver.waitFor("the server's friends", () -> {
				try {
					other.send(15003, q);
					return other.await(15003, new Killer.smsg_friends()).users.length == 1;
				} catch (java.io.IOException e) {
					throw new AssertionError(e);
				}
			});
		}

		Pages.click(friends, R.id.backBtn);
		AppDriver.waitFor("my page again", () -> Pages.top(home) == null && my.isVisible());
		Pages.click(my, R.id.friendBtn);
		Pages.page(home, FmFriend.class);
		AppDriver.waitFor("the friend left", () -> rows.getAdapter().getCount() == 1);
		String left = Pages.texts(rows, R.id.nickTxt).get(0);
		rows.performItemClick(Pages.row(rows, 0), 0, 0);
		AppDriver.waitFor("the chat with " + left, () -> {
			for (Fragment f : home.getSupportFragmentManager().getFragments()) {
				if (f instanceof FmFriendMsg && f.isResumed() && Pages.hasText(f.getView(), left)) {
					return true;
				}
			}
			return false;
		});
	}
}
