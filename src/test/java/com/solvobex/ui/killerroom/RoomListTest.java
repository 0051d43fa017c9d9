/*
 * Tests the home page's room lists and create tab. The app signs in through its screens while
 * other accounts act through Peer sessions. waitingTab finds the waiting-list fragment among the
 * pager fragment's children. enterFromList finds a room's row by id and taps it. The tests cover
 * listing and pull to refresh, entering and taking the free seat, an accepted invitation, the
 * search page, a twelve-seat room after a refused mic, and the spy and dixit types. @After closes
 * the home page between tests.
 */
package com.solvobex.ui.killerroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.ui.roomlist.FragmentRoomListViewPage;
import com.solvobex.ui.roomlist.FragmentRoomWaitingList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.Settings;

/** Room lists, entering from a list row, taking the free seat; another user owns the room. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class RoomListTest {
	@BeforeClass
	public static void server() throws Exception {
		Settings s = Settings.fromSystemProperties();
		// Short phases and six bots. In the first test, after the user takes the free seat, the
		// take-part button must disappear.
		s.phaseMillis = 1500;
		s.bots = 6;
		AppDriver.startServer(s);
	}

	/**
	 * Returns null until the pager and its waiting tab exist, so callers wait on it rather than
	 * reading it once.
	 */
	static FragmentRoomWaitingList waitingTab(ActivityHomePage home) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentRoomListViewPage) {
				// The waiting tab lives in the pager fragment's child manager, not in the
				// activity's manager.
				for (Fragment c : f.getChildFragmentManager().getFragments()) {
					if (c instanceof FragmentRoomWaitingList) {
						return (FragmentRoomWaitingList) c;
					}
				}
			}
		}
		return null;
	}

	/** Taps the row of roomId in list, with memory enough to skip the warning, and waits for the killer room. */
	static void enterFromList(ActivityHomePage home, ListView list, int roomId) {
		// Scans every row. If roomId appears twice, the last match wins. If it is absent, row
		// stays -1 and the wait below times out.
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((com.solvobex.data.RoomListInfo) list.getAdapter().getItem(i)).roomId == roomId) {
				row = i;
			}
		}
		final int r = row;
		// The adapter can hold an item before the ListView lays out its row, and performItemClick
		// needs the attached child view.
		AppDriver.waitFor("the row laid out", () -> list.getChildAt(r) != null);
		// 1L << 30 is 1 GiB of free memory reported for the device.
		RoomDriver.freeMemory(home, 1L << 30);
		list.performItemClick(list.getChildAt(r), r, list.getItemIdAtPosition(r));
		AppDriver.waitFor("the killer room", () -> RoomDriver.shown(home, R.id.gameRoomBackBtn));
	}

	@After
	public void leaveHome() {
		RoomDriver.closeHome();
	}

	@Test
	public void waitingTabListsRoomsAndARowTapEntersThenTakesTheFreeSeat() throws Exception {
		try (Peer owner = Peer.signIn("13800000711")) {
			int roomId = owner.createKillerRoom("peer room");
			ActivityHomePage home = RoomDriver.signIn("13800000712", "lister");
			AppDriver.waitFor("the waiting tab", () -> waitingTab(home) != null && waitingTab(home).getView() != null);
			ListView list = (ListView) waitingTab(home).getView().findViewById(R.id.listView);
			AppDriver.waitFor("the peer's room in the list", () -> list.getChildCount() > 0);

			// a second room shows after a pull to refresh
			owner.close();
			try (Peer other = Peer.signIn("13800000713")) {
				other.createKillerRoom("second room");
				// onRefresh is called directly, as a pull gesture would call it, instead of
				// waiting for the timed refresh.
				waitingTab(home).onRefresh();
				AppDriver.waitFor("two rooms", () -> list.getAdapter().getCount() == 2);
			}

			enterFromList(home, list, roomId);
			assertEquals(roomId, GameRoomDataMgr.getInstance().gameRoomData.roomID);
			// Entering from a list leaves the user without a seat until taking part is confirmed.
			assertTrue(GameRoomDataMgr.getInstance().gameRoomData.getMyInfo() == null);

			AppDriver.waitFor("the take-part button", () -> RoomDriver.shown(home, R.id.gameRoomTakePartInBtn));
			AppDriver.click(home, R.id.gameRoomTakePartInBtn);
			RoomDriver.confirm();
			AppDriver.waitFor("a seat of mine", () -> GameRoomDataMgr.getInstance().gameRoomData.getMyInfo() != null);
			// The take-part button must hide once the user's seat fills the room.
			AppDriver.waitFor("the full room", () -> !RoomDriver.shown(home, R.id.gameRoomTakePartInBtn));
			assertEquals(AppGlobal.account.uid, GameRoomDataMgr.getInstance().gameRoomData.getMyInfo().id);
		}
	}

	@Test
	public void acceptedInvitationEntersTheInvitersRoom() throws Exception {
		ActivityHomePage home = RoomDriver.signIn("13800000714", "invitee");
		try (Peer owner = Peer.signIn("13800000715")) {
			owner.setNick("invite-owner");
			int roomId = owner.createKillerRoom("inviting room");
			// The invite carries the room and the app user's uid and goes out from the owner's
			// session under its message code.
			Killer.cmsg_invite inv = new Killer.cmsg_invite();
			inv.roomId = roomId;
			inv.uids = new int[] {AppGlobal.account.uid};
			owner.send(12018, inv);
			// The invite arrives as a confirm alert naming the inviter, and accepting it must move
			// the app into the room.
			String msg = RoomDriver.confirm();
			assertTrue(msg, msg.contains("invite-owner"));
			AppDriver.waitFor("the inviter's room", () -> RoomDriver.shown(home, R.id.gameRoomBackBtn));
			assertEquals(roomId, GameRoomDataMgr.getInstance().gameRoomData.roomID);
		}
	}

	@Test
	public void searchButtonOpensSearch() {
		ActivityHomePage home = RoomDriver.signIn("13800000716", "seeker");
		AppDriver.click(home, R.id.roomSearchBtn);
		AppDriver.waitFor("the search page", () -> RoomDriver.shown(home, R.id.searchText));
	}

	@Test
	public void createTabOpensATwelveSeatRoomAndTipsWhenTheMicIsRefused() {
		ActivityHomePage home = RoomDriver.signIn("13800000717", "maker");
		// granted is static, so finally restores it even if an assertion fails. Otherwise later
		// steps would still see the mic refused.
		MicShadow.granted = false;
		try {
			AppDriver.click(home, R.id.homeTabCreate);
			AppDriver.click(home, R.id.createOkBtn);
			AppDriver.waitFor("the permission tip", () -> RoomDriver.openAlert() != null);
			String tip = String.valueOf(org.robolectric.Shadows.shadowOf(RoomDriver.openAlert()).getMessage());
			// Only the mic was refused, so the tip must name the mic permission and not the camera
			// one.
			assertTrue(tip, tip.contains(home.getString(R.string.abc_tips_permision_mic)));
			assertTrue(tip, !tip.contains(home.getString(R.string.abc_tips_permision_cam)));
			RoomDriver.confirm();
		} finally {
			MicShadow.granted = true;
		}
		// the tab is left and shown again before another try, as a user would
		AppDriver.click(home, R.id.homeTabRoomList);
		// The title is typed first. createKillerRoom then clicks the create tab, picks the seat
		// count and presses OK.
		AppDriver.type(home, R.id.createRoomTitleInput, "twelve");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType2);
		// With createRoomNumType2 both the data manager's player count and the grid's row count
		// must be 12.
		assertEquals(12, GameRoomDataMgr.getInstance().roomPlayerNum);
		AppDriver.waitFor("twelve seats", () -> RoomDriver.seats(home).getAdapter().getItemCount() == 12);
	}

	@Test
	public void createTabOpensASpyRoom() {
		ActivityHomePage home = RoomDriver.signIn("13800000718", "maker2");
		AppDriver.click(home, R.id.homeTabCreate);
		// Picks the room type before OK. The spy room's root layout marks the result.
		AppDriver.click(home, R.id.createRoomType2);
		AppDriver.click(home, R.id.createOkBtn);
		AppDriver.waitFor("the spy room", () -> RoomDriver.shown(home, R.id.spyRootLayout));
	}

	@Test
	public void createTabOpensADixitRoom() {
		ActivityHomePage home = RoomDriver.signIn("13800000719", "maker3");
		AppDriver.click(home, R.id.homeTabCreate);
		AppDriver.click(home, R.id.createRoomType3);
		AppDriver.click(home, R.id.createOkBtn);
		AppDriver.waitFor("the dixit room", () -> RoomDriver.shown(home, R.id.dixitRootLayout));
	}
}
