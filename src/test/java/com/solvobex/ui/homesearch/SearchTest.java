/*
 * Searches for another user by nick and follows the search row's relation label through stranger,
 * following, fan and mutual follow. The app user's taps drive these changes, and so does a follow
 * sent from a second connection. Each state change is awaited on the first row's label via the
 * state helper. A tap on a mutual follow opens a chat, and the row's top area opens the user's
 * profile.
 */
package com.solvobex.ui.homesearch;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.ui.infopage.FmHomePageInfo;
import com.solvobex.ui.msg.FmFriendMsg;
import com.solvobex.ui.mypage.Pages;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	/**
	 * The relation label of the first result row.
	 */
	private static String state(ListView list) {
		return ((TextView) Pages.row(list, 0).findViewById(R.id.stateTex)).getText().toString();
	}

	/** Search by nick, the row's relation as it changes, follow and unfollow from the row, chat with a mutual follow, the user's page. */
	@Test
	public void searchFollowUnfollowChatAndOpenPage() throws Exception {
		Peer hua = Peer.signIn("13900000301");
		hua.setNick("阿花");
		ActivityHomePage home = Pages.signIn("13800000301", "小明");
		AppDriver.click(home, R.id.roomSearchBtn);
		FmHomeSearch search = Pages.page(home, FmHomeSearch.class);
		Pages.click(search, R.id.searchButton);
		// An empty search term is refused with this toast.
		assertEquals("请输入搜索词", AppDriver.latestToast());

		Pages.type(search, R.id.searchText, "阿花");
		Pages.click(search, R.id.searchButton);
		ListView list = (ListView) Pages.view(search, R.id.listview);
		AppDriver.waitFor("a result", () -> list.getAdapter().getCount() == 1);
		assertEquals("阿花", ((TextView) Pages.row(list, 0).findViewById(R.id.playerName)).getText().toString());
		assertEquals("(陌生人)", state(list));

		// From stranger, a tap on the state icon follows at once.
		Pages.click(Pages.row(list, 0).findViewById(R.id.stateImg));
		AppDriver.waitFor("following", () -> state(list).equals("(已关注)"));
		// From following, the same tap asks for confirmation first, and the positive button
		// unfollows.
		Pages.click(Pages.row(list, 0).findViewById(R.id.stateImg));
		AppDriver.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor("unfollowed", () -> state(list).equals("(陌生人)"));

		// Once the other user follows me, a repeated search is needed to show the new fan label.
		hua.follow(com.solvobex.consts.AppGlobal.account.uid);
		Pages.click(search, R.id.searchButton);
		AppDriver.waitFor("a fan", () -> state(list).equals("(粉丝)"));
		Pages.click(Pages.row(list, 0).findViewById(R.id.stateImg));
		AppDriver.waitFor("mutual follow", () -> state(list).equals("(互相关注)"));
		// Tapping the state icon of a mutual follow opens a chat with that user instead of
		// changing the relation.
		Pages.click(Pages.row(list, 0).findViewById(R.id.stateImg));
		FmFriendMsg chat = Pages.page(home, FmFriendMsg.class);
		assertEquals("阿花", Pages.text(chat, R.id.friendMsgNickTxt));
		// Back from the chat returns to the search page with its results.
		Pages.click(chat, R.id.friendMsgBackBtn);
		Pages.page(home, FmHomeSearch.class);

		View top = Pages.row(list, 0).findViewById(R.id.topView);
		Pages.click(top);
		FmHomePageInfo info = Pages.page(home, FmHomePageInfo.class);
		AppDriver.waitFor("the profile", () -> Pages.text(info, R.id.playerUidTxt).equals("ID " + hua.uid));
		assertEquals("阿花", Pages.text(info, R.id.playerNickTxt));
		assertEquals("已关注", Pages.text(info, R.id.followBtn));
	}
}
