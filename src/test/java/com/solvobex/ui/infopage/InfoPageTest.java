/*
 * Checks another user's profile page against state built beforehand from two extra connections.
 * Those two follow each other, one gives the other a gift and a heart, and the donate rank is
 * confirmed to hold one user before the app signs in. The app then opens the profile from search
 * and checks the counts on the follow and fan tabs. It follows, unfollows and follows again, sends
 * a heart, and opens the top fan's page and the donor ranking. It backs out to the home page and
 * unfollows from my followings list.
 */
package com.solvobex.ui.infopage;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.ui.homesearch.FmHomeSearch;
import com.solvobex.ui.mypage.FragmentMyPage;
import com.solvobex.ui.mypage.Pages;
import com.solvobex.ui.relations.FmFollow;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Wallet;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoPageTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	private static String tab(FmHomePageInfo info, int i) {
		return ((TabLayout) Pages.view(info, R.id.id_stickynavlayout_indicator)).getTabAt(i).getText().toString();
	}

	/** Another user's page: profile, its follows tab, follow/unfollow, a heart, its top fan, the fan donation rank; then my followings with unfollow. */
	@Test
	public void otherUsersPageAndMyFollowings() throws Exception {
		Peer hua = Peer.signIn("13900000401");
		hua.setNick("阿花");
		Peer qiang = Peer.signIn("13900000402");
		qiang.setNick("阿强");
		// A mutual follow gives 阿花 one following and one fan.
		qiang.follow(hua.uid);
		hua.follow(qiang.uid);
		Killer.cmsg_send_gift gift = new Killer.cmsg_send_gift();
		gift.toUid = hua.uid;
		gift.itemId = 1;
		gift.count = 3;
		// The giver is credited 27 before sending 3 of item 1.
		Wallet.credit(AppDriver.server, qiang.uid, 27);
		qiang.send(14001, gift);
		Killer.cmsg_send_charm_heart heart = new Killer.cmsg_send_charm_heart();
		heart.uid = hua.uid;
		qiang.send(13003, heart);
		// Awaiting the reply makes sure the heart is counted before the app reads the page.
		qiang.await(13003, new Killer.smsg_send_charm_heart());
		Killer.cmsg_user_donate_rank rank = new Killer.cmsg_user_donate_rank();
		rank.uid = hua.uid;
		rank.pageNum = 1;
		qiang.send(17000, rank);
		// The gift must already appear in the donate rank as exactly one donor.
		assertEquals(1, qiang.await(17000, new Killer.smsg_user_donate_rank()).users.length);

		ActivityHomePage home = Pages.signIn("13800000401", "小明");
		AppDriver.click(home, R.id.roomSearchBtn);
		FmHomeSearch search = Pages.page(home, FmHomeSearch.class);
		Pages.type(search, R.id.searchText, "阿花");
		Pages.click(search, R.id.searchButton);
		ListView list = (ListView) Pages.view(search, R.id.listview);
		AppDriver.waitFor("a result", () -> list.getAdapter().getCount() == 1);
		Pages.click(Pages.row(list, 0).findViewById(R.id.topView));

		FmHomePageInfo info = Pages.page(home, FmHomePageInfo.class);
		// Waits on the fan count because the tab labels fill in only once the profile reply
		// arrives.
		AppDriver.waitFor("the profile", () -> tab(info, 1).equals("粉丝 1"));
		assertEquals("阿花", Pages.text(info, R.id.playerNickTxt));
		assertEquals("ID " + hua.uid, Pages.text(info, R.id.playerUidTxt));
		assertEquals("关注 1", tab(info, 0));
		assertEquals("1", Pages.text(info, R.id.heartCountTv));
		AppDriver.waitFor("the follows tab", () -> Pages.hasText(Pages.view(info, R.id.id_stickynavlayout_viewpager), "阿强"));

		assertEquals("未关注", Pages.text(info, R.id.followBtn));
		Pages.click(info, R.id.followBtn);
		// My follow raises her fan count from 1 to 2; unfollowing returns it to 1.
		AppDriver.waitFor("followed", () -> tab(info, 1).equals("粉丝 2"));
		assertEquals("已关注", Pages.text(info, R.id.followBtn));
		Pages.click(info, R.id.followBtn);
		AppDriver.waitFor("unfollowed", () -> tab(info, 1).equals("粉丝 1"));
		assertEquals("未关注", Pages.text(info, R.id.followBtn));
		Pages.click(info, R.id.followBtn);
		AppDriver.waitFor("followed again", () -> tab(info, 1).equals("粉丝 2"));

		Pages.click(info, R.id.sendRedHeartBtn);
		// My heart raises her count from 1 to 2.
		AppDriver.waitFor("a heart", () -> Pages.text(info, R.id.heartCountTv).equals("2"));

		// The first fan icon opens the top fan's own profile page.
		Pages.click(info, R.id.playerIconView1);
		FmHomePageInfo fan = Pages.page(home, FmHomePageInfo.class);
		AppDriver.waitFor("the top fan's page", () -> Pages.text(fan, R.id.playerUidTxt).equals("ID " + qiang.uid));
		home.onBackPressed();
		AppDriver.waitFor("her page again", () -> Pages.top(home) == info);

		Pages.click(info, R.id.fansListBtn);
		FmFansDonateRank donors = Pages.page(home, FmFansDonateRank.class);
		AppDriver.waitFor("the donor", () -> Pages.hasText(donors.getView(), "阿强"));
		ListView ranks = (ListView) Pages.view(donors, R.id.msgListView);
		// Row 1 is the donor with the 3 given; row 0 is the total row, also 3 with a single donor.
		assertEquals("3", ((android.widget.TextView) Pages.row(ranks, 1).findViewById(R.id.votesNumTv)).getText().toString());
		assertEquals("the total row", "3", ((android.widget.TextView) Pages.row(ranks, 0).findViewById(R.id.votesNumTv)).getText().toString());

		// Three backs unwind the ranking page, the profile page and the search page, in that
		// order.
		home.onBackPressed();
		Pages.page(home, FmHomePageInfo.class);
		home.onBackPressed();
		Pages.page(home, FmHomeSearch.class);
		home.onBackPressed();
		AppDriver.waitFor("the home page", () -> Pages.top(home) == null);

		FragmentMyPage my = Pages.myPage(home);
		AppDriver.waitFor("one following", () -> Pages.text(my, R.id.followBtn).equals("关注(1)"));
		Pages.click(my, R.id.followBtn);
		FmFollow follow = Pages.page(home, FmFollow.class);
		ListView rows = (ListView) Pages.view(follow, R.id.listView);
		AppDriver.waitFor("阿花 in my followings", () -> Pages.hasText(rows, "阿花"));
		Pages.click(Pages.row(rows, 0).findViewById(R.id.delBtn));
		// Deleting a following asks for confirmation; the positive button unfollows.
		AppDriver.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor("no followings", () -> rows.getAdapter().getCount() == 0);
		// After my unfollow she has one fan again, the other connection.
		hua.send(15002, fans(hua.uid));
		assertEquals(1, hua.await(15002, new Killer.smsg_fans()).users.length);
	}

	private static Killer.cmsg_fans fans(int uid) {
		Killer.cmsg_fans m = new Killer.cmsg_fans();
		m.uid = uid;
		m.pageNum = 1;
		return m;
	}
}
