/*
 * Checks that the waiting list picks up rooms made by other accounts without a manual refresh. It
 * does so on first load, and again after the user has entered one of them and left. Each check
 * notes the adapter's row count and polls for up to 60 s for exactly one more row. That span
 * covers two 30 s refresh periods.
 */
package com.solvobex.ui.killerroom;

import android.widget.ListView;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The room lists refresh themselves every 30 s (real time: FrameUpdater reads the wall clock). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class RoomListRefreshTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	@Test
	public void aRoomOpenedLaterShowsWithinTheThirtySecondRefresh() throws Exception {
		ActivityHomePage home = RoomDriver.signIn("13800000821", "watcher");
		AppDriver.waitFor("the waiting tab", () -> RoomListTest.waitingTab(home) != null
				&& RoomListTest.waitingTab(home).getView() != null);
		ListView list = (ListView) RoomListTest.waitingTab(home).getView().findViewById(R.id.listView);
		AppDriver.waitFor("the first list", () -> list.getAdapter() != null);
		// Rows are counted before the peer's room exists, so a count of before + 1 means that room
		// has arrived.
		int before = list.getAdapter().getCount();
		try (Peer owner = Peer.signIn("13800000822")) {
			int roomId = owner.createKillerRoom("later");
			RoomDriver.waitLong("the refreshed list", 60000, () -> list.getAdapter().getCount() == before + 1);

			// entered from its row and left: the refresh goes on
			RoomListTest.enterFromList(home, list, roomId);
			AppDriver.click(home, R.id.gameRoomBackBtn);
			RoomDriver.confirm();
			// Leaving asks for confirmation. The lists must show again before anything is counted.
			AppDriver.waitFor("the room lists", () -> !RoomDriver.shown(home, R.id.gameRoomBackBtn) && RoomDriver.shown(home, R.id.viewPager));
			// The count is taken again after leaving, because entering and leaving can change the
			// list on their own.
			int shown = list.getAdapter().getCount();
			try (Peer other = Peer.signIn("13800000823")) {
				other.createKillerRoom("after");
				RoomDriver.waitLong("the list refreshed after the room", 60000, () -> list.getAdapter().getCount() == shown + 1);
			}
		}
	}
}
