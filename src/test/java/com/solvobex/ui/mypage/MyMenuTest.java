/*
 * Walks through my page's menu entries while a Peer is following the user. The score page must
 * show zero totals. Binding a school waits for the five-school list, and pressing confirm with no
 * school chosen must give a toast. After the second school is picked and bound, a second bind
 * attempt is refused. The update check must answer that the version is current. The fans list
 * shows the peer, whose row opens their page, and eleven more followers then bring the list to
 * twelve for two refreshes, the second overlapped by a drag. drag builds a finger gesture from
 * single-point touch events.
 */
package com.solvobex.ui.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.ui.infopage.FmHomePageInfo;
import com.solvobex.ui.relations.FmFans;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MyMenuTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	/** My score, binding a school once, the update check, my fans, a fan's page and a refresh of my fans. */
	@Test
	public void scoreSchoolUpdateAndFans() throws Exception {
		Peer hua = Peer.signIn("13900000801");
		hua.setNick("阿花");
		ActivityHomePage home = Pages.signIn("13800000801", "小明");
		hua.follow(AppGlobal.account.uid);
		FragmentMyPage my = Pages.myPage(home);

		Pages.click(my, R.id.mpMenuMyScore);
		FragmentMyScore score = Pages.page(home, FragmentMyScore.class);
		assertEquals("0", Pages.text(score, R.id.totalScoreTv));
		assertEquals("0/0", Pages.text(score, R.id.killerCountTv));
		home.onBackPressed();
		AppDriver.waitFor("my page", () -> Pages.top(home) == null);

		// The school list must be loaded before the bind page opens, since the popup rows come
		// from it.
		AppDriver.waitFor("the school list", () -> AppGlobal.schoolList.size() == 5);
		Pages.click(my, R.id.mpMenuSetSchool);
		FragmentBindSchool bind = Pages.page(home, FragmentBindSchool.class);
		Pages.click(bind, R.id.selectSchoolTv);
		assertEquals("请选择学校", AppDriver.latestToast());
		Pages.click(bind, R.id.schoolNameTv);
		PopupWindow popup = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		RecyclerView schools = (RecyclerView) popup.getContentView().findViewById(R.id.popUpwindowRecycleView);
		Pages.layout(schools);
		// The recycler is laid out first so its rows exist; child 1 is the second school.
		Pages.click(schools.getChildAt(1).findViewById(R.id.schoolNameTv));
		assertEquals("南方大学", Pages.text(bind, R.id.schoolNameTv));
		Pages.click(bind, R.id.selectSchoolTv);
		AppDriver.waitFor("bound", () -> Pages.top(home) == null);
		assertEquals("绑定成功", AppDriver.latestToast());
		assertEquals("南方大学", AppGlobal.account.detailInfo.schoolName);
		Pages.click(my, R.id.mpMenuSetSchool);
		assertEquals("已绑定过，不能修改", AppDriver.latestToast());

		Pages.click(my, R.id.mpMenuUpdate);
		AppDriver.waitFor("the version answer", () -> AppDriver.latestAlert() != null
				&& "当前版本是新版本".equals(String.valueOf(Shadows.shadowOf(AppDriver.latestAlert()).getMessage())));

		Pages.click(my, R.id.fansBtn);
		FmFans fans = Pages.page(home, FmFans.class);
		ListView rows = (ListView) Pages.view(fans, R.id.listView);
		AppDriver.waitFor("阿花 in my fans", () -> Pages.hasText(rows, "阿花"));
		// My page's fans count has updated to one along with the list.
		assertEquals("粉丝(1)", Pages.text(my, R.id.fansBtn));
		Pages.click(Pages.row(rows, 0));
		FmHomePageInfo info = Pages.page(home, FmHomePageInfo.class);
		AppDriver.waitFor("her page", () -> Pages.text(info, R.id.playerUidTxt).equals("ID " + hua.uid));

		// more fans than the screen shows; a pull to refresh, and a drag up the list before the reply:
		// the list is told of the clear, so the drag has no rows to fetch
		home.onBackPressed();
		// i runs from 11 to 21, giving eleven new followers; with the first fan that makes twelve.
		for (int i = 11; i <= 21; i++) {
			try (Peer fan = Peer.signIn("139000008" + i)) {
				fan.follow(AppGlobal.account.uid);
			}
		}
		fans.onRefresh();
		AppDriver.waitFor("12 fans", () -> Pages.page(home, FmFans.class) == fans && rows.getAdapter().getCount() == 12);
		// laid out again by the window, at the screen's size
		rows.requestLayout();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Fewer than twelve rows fit on the screen, so the list really has rows below what is
		// shown.
		assertTrue(rows.getLastVisiblePosition() < 11);
		fans.onRefresh();
		drag(rows, 300, 60);
		AppDriver.waitFor("12 fans again", () -> rows.getAdapter().getCount() == 12);
	}

	/** A finger drag on v from fromY up to toY, in 20 px steps. */
	private static void drag(View v, int fromY, int toY) {
		touch(v, MotionEvent.ACTION_DOWN, fromY);
		// For drag(rows, 300, 60) the moves go to y = 280, 260 and so on down to 80, twelve in
		// all, then the finger lifts at 60.
		for (int y = fromY - 20; y > toY; y -= 20) {
			touch(v, MotionEvent.ACTION_MOVE, y);
		}
		touch(v, MotionEvent.ACTION_UP, toY);
	}

	private static void touch(View v, int action, int y) {
		long t = SystemClock.uptimeMillis();
		// Each event has the same down and event time, x fixed at 100 and no meta state.
		MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
