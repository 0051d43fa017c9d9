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

/** The room lists refresh themselves every 30 s (real time: FrameUpdater reads the wall clock). */
@RunWith(RobolectricTestRunner.class)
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
		int before = list.getAdapter().getCount();
		try (Peer owner = Peer.signIn("13800000822")) {
			owner.createKillerRoom("later");
			RoomDriver.waitLong("the refreshed list", 60000, () -> list.getAdapter().getCount() == before + 1);
		}
	}
}
