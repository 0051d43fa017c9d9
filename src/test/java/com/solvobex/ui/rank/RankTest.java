/*
 * Drives the signed-in app under Robolectric against a test server and checks the rank pages
 * reached from My page: the three role-rank tabs, the charm tab's daily hearts, and the school and
 * activity tabs. One server is started for the whole class with phaseMillis 2000 and dailyHearts
 * 2, and each test signs in with a different phone number. The static helpers open a rank page
 * through a My page menu entry and return its tab pager. They also read the tab titles, the view
 * of one pager page, and that page's shown rows as "rank|nick|score" strings, which the assertions
 * compare against.
 */
package com.solvobex.ui.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.Settings;

@RunWith(RobolectricTestRunner.class)
public class RankTest {
	@BeforeClass
	public static void server() throws Exception {
		// The server settings come from system properties and are then overridden; dailyHearts = 2
		// is the starting count that the charm test expects to see in heartCountTv.
		Settings s = Settings.fromSystemProperties();
		s.phaseMillis = 2000;
		s.dailyHearts = 2;
		AppDriver.startServer(s);
	}

	/** My page's menu entry (mpMenuRank or mpMenuMatch), up to the rank page's tab pager. */
	static ViewPager openRanks(final ActivityHomePage home, int menuId) {
		// Each click is followed by a wait for the view the next step needs, so the menu entry is
		// never clicked, and the indicator never read, before it is shown.
		AppDriver.click(home, R.id.homeTabMyPage);
		AppDriver.waitFor("my page", () -> home.findViewById(menuId) != null && home.findViewById(menuId).isShown());
		AppDriver.click(home, menuId);
		AppDriver.waitFor("the rank page", () -> home.findViewById(R.id.indicator) != null && home.findViewById(R.id.indicator).isShown());
		// The pager is looked up under the indicator's parent, so only the rank page's own subtree
		// is searched for R.id.viewPager.
		return (ViewPager) ((View) home.findViewById(R.id.indicator).getParent()).findViewById(R.id.viewPager);
	}

	/**
	 * Returns the tab texts in tab order, which the tests compare against a fixed list of titles.
	 */
	static List<String> tabs(ActivityHomePage home) {
		TabLayout t = (TabLayout) home.findViewById(R.id.indicator);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < t.getTabCount(); i++) {
			out.add(t.getTabAt(i).getText().toString());
		}
		return out;
	}

	/**
	 * Returns null while the fragment at i has not created its view yet, which is why every caller
	 * waits on page(...) != null before reading rows.
	 */
	static View page(ViewPager pager, int i) {
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The shown rows of a tab's list: rank text, nick and score. */
	static List<String> rows(View page) {
		RecyclerView list = (RecyclerView) page.findViewById(R.id.msgListView);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.accountNameTv) != null) {
				out.add(text(row, R.id.rankTv) + "|" + text(row, R.id.accountNameTv) + "|" + text(row, R.id.scoreTv));
			}
		}
		return out;
	}

	@Test
	public void roleRankShowsPoliceKillerAndCivilianTabsWithMyOwnRank() {
		final ActivityHomePage home = AppDriver.signInByPhone("13800000041");
		final ViewPager pager = openRanks(home, R.id.mpMenuRank);
		assertEquals(java.util.Arrays.asList("警察", "杀手", "平民"), tabs(home));
		// A new account's nick is the fixed prefix plus its uid, and both the list row and the
		// bottom bar are matched against it.
		final String me = "玩家" + AppGlobal.account.uid;
		for (int i = 0; i < 3; i++) {
			final int tab = i;
			pager.setCurrentItem(tab);
			AppDriver.waitFor("the list of tab " + tab, () -> page(pager, tab) != null && rows(page(pager, tab)).size() > 0);
			View p = page(pager, tab);
			// the first three ranks show a medal instead of the number; the bottom bar has my own rank
			View self = p.findViewById(R.id.bottomBar);
			// The bottom bar's rank text is a plain number even when the list shows a medal, so it
			// is parsed to find my row in the list.
			int mine = Integer.parseInt(text(self, R.id.rankTv));
			// Worked case: a bottom-bar rank of 5 expects row index 4 to be "5|me|0分", while a
			// rank of 2 expects row index 1 to be "|me|0分" because of the medal. The row must be
			// among the laid-out children.
			assertEquals((mine > 3 ? String.valueOf(mine) : "") + "|" + me + "|0分", rows(p).get(mine - 1));
			assertEquals(me, text(self, R.id.accountNameTv));
			assertEquals("0分", text(self, R.id.scoreTv));
		}
	}

	@Test
	public void charmRankGivesHeartsUntilTheDayIsUsedUpAndOrdersByCharm() throws Exception {
		final ActivityHomePage home = AppDriver.signInByPhone("13800000042");
		// Two more accounts are signed in and closed, so the charm list holds at least three
		// players; the later check needs size() >= 3. The last of these accounts is the one given
		// hearts.
		Peer.signIn("13800000043").close();
		Peer other = Peer.signIn("13800000044");
		other.close();
		final String target = "玩家" + other.uid;
		final ViewPager pager = openRanks(home, R.id.mpMenuMatch);
		assertEquals(java.util.Arrays.asList("魅力榜", "学校赛", "精英赛"), tabs(home));
		// The wait ends only when the target's row is shown with 0 points, which means its row has
		// been laid out and can be searched below.
		AppDriver.waitFor("the charm list", () -> page(pager, 0) != null && rows(page(pager, 0)).stream().anyMatch(r -> r.endsWith("|" + target + "|0分")));
		final View charm = page(pager, 0);
		assertEquals("今日可送心2", text(charm, R.id.heartCountTv));
		RecyclerView list = (RecyclerView) charm.findViewById(R.id.msgListView);
		View row = null;
		// The loop keeps the last laid-out row whose nick equals the target; row stays null if
		// that row is not laid out.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), R.id.accountNameTv).equals(target)) {
				row = list.getChildAt(i);
			}
		}
		// Each tap lowers the shown count by one, from 2 to 1 and then to 0. The third tap, with
		// none left, only brings up the used-up toast and leaves the count at 0.
		row.findViewById(R.id.redHeartImg).performClick();
		AppDriver.waitFor("one heart given", () -> text(charm, R.id.heartCountTv).equals("今日可送心1"));
		assertEquals("送心成功", AppDriver.latestToast());
		row.findViewById(R.id.redHeartImg).performClick();
		AppDriver.waitFor("two hearts given", () -> text(charm, R.id.heartCountTv).equals("今日可送心0"));
		row.findViewById(R.id.redHeartImg).performClick();
		AppDriver.waitFor("the used-up tip", () -> "今日已送完，请明天再来".equals(AppDriver.latestToast()));
		assertEquals("今日可送心0", text(charm, R.id.heartCountTv));

		// Going back and opening the page again reloads the list. The two hearts have given the
		// target 2 points, which puts it at index 0 with empty rank text because of the medal.
		home.onBackPressed();
		final ViewPager again = openRanks(home, R.id.mpMenuMatch);
		AppDriver.waitFor("the charm list again", () -> page(again, 0) != null && rows(page(again, 0)).size() >= 3);
		assertEquals("|" + target + "|2分", rows(page(again, 0)).get(0));
	}

	@Test
	public void schoolAndActivityTabsListSchoolsAndPlayersThatOpenOnATap() {
		final ActivityHomePage home = AppDriver.signInByPhone("13800000045");
		final ViewPager pager = openRanks(home, R.id.mpMenuMatch);
		// Tab 1 lists schools. The server's five schools all have 0 points and appear in id order;
		// index 0 has a medal, so its rank text is empty, and index 3 shows "4".
		pager.setCurrentItem(1);
		AppDriver.waitFor("the school list", () -> page(pager, 1) != null && rows(page(pager, 1)).size() == 5);
		// the stand-in's five schools, all at 0 points, in id order
		assertEquals("|北方大学|0分", rows(page(pager, 1)).get(0));
		assertEquals("4|西山理工|0分", rows(page(pager, 1)).get(3));
		// the bottom bar: me, without a school bound
		View self = page(pager, 1).findViewById(R.id.bottomBar);
		assertEquals("玩家" + AppGlobal.account.uid, text(self, R.id.accountNameTv));
		// For an account with no school bound, the bottom bar's score field shows a text saying so
		// instead of a score.
		assertEquals("未绑定学校", text(self, R.id.scoreTv));
		View school = ((RecyclerView) page(pager, 1).findViewById(R.id.msgListView)).getChildAt(0);
		// Tapping a row's topLayout expands it, and its devoteLayout becomes visible.
		school.findViewById(R.id.topLayout).performClick();
		assertEquals(View.VISIBLE, school.findViewById(R.id.devoteLayout).getVisibility());

		pager.setCurrentItem(2);
		String me = "玩家" + AppGlobal.account.uid;
		AppDriver.waitFor("the activity list", () -> page(pager, 2) != null && rows(page(pager, 2)).size() > 0);
		RecyclerView players = (RecyclerView) page(pager, 2).findViewById(R.id.msgListView);
		View mine = null;
		for (int i = 0; i < players.getChildCount(); i++) {
			// Tab 2 lists players. My row is matched by suffix, so any text before the nick is
			// allowed; the last match is kept.
			if (text(players.getChildAt(i), R.id.accountNameTv).endsWith(me)) {
				mine = players.getChildAt(i);
			}
		}
		mine.findViewById(R.id.topLayout).performClick();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.devoteLayout).getVisibility());
		// A fresh account has played no games, so its police count reads 0 of 0.
		assertEquals("0/0场", text(mine, R.id.policeCountTv));
	}
}
