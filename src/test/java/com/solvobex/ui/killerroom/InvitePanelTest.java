/*
 * Has a second account befriend the owner of a new killer room, then invites that friend from the
 * invite panel that opens from an empty seat. The friend's connection must receive an invite
 * carrying the room id and the owner's uid. The second half closes the panel and checks that the
 * friends tab's updateWait registration with FrameUpdater is removed. Server setup is borrowed
 * from KillerRoomPeerTest.
 */
package com.solvobex.ui.killerroom;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.data.RoomInfo;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.ui.killerroom.invite.GameInvitePan;
import com.solvobex.ui.killerroom.invite.GameInviteTabFm;
import com.solvobex.utils.FrameUpdater;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The owner invites a friend from the invite panel, and closing the panel stops its countdown. Alone in
 * its JVM, as FrameUpdater ticks only in a JVM's first test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class InvitePanelTest {
	@BeforeClass
	public static void server() throws Exception {
		// Reuses KillerRoomPeerTest's settings: phases of 4000 ms and six bots.
		KillerRoomPeerTest.server();
	}

	@Test
	public void ownerInvitesAFriendFromTheInvitePanel() throws Exception {
		ActivityHomePage home = RoomDriver.signIn("13800000734", "inviter");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		RoomInfo room = GameRoomDataMgr.getInstance().gameRoomData;
		// try-with-resources closes the friend's connection even when an assert fails.
		try (Peer friend = Peer.signIn("13800000735")) {
			Killer.cmsg_add_friend add = new Killer.cmsg_add_friend();
			// The request targets the owner's uid; it is sent under 15006 and its reply, awaited
			// under the same id, must carry code 0.
			add.uid = AppGlobal.account.uid;
			friend.send(15006, add);
			assertEquals(0, friend.await(15006, new Killer.smsg_add_friend()).code);
			// Confirms the dialog the request raised on the owner's side.
			RoomDriver.confirm();
			// Tapping the seat with an empty label opens the invite panel, which is awaited next.
			RoomDriver.tapSeat(home, "");
			AppDriver.waitFor("the invite panel", () -> KillerRoomPeerTest.dialogFragment(home, GameInvitePan.class) != null);
			View pan = KillerRoomPeerTest.dialogFragment(home, GameInvitePan.class).getDialog().getWindow().getDecorView();
			// Exactly one row is expected: the friend just added.
			AppDriver.waitFor("the friend in the list", () -> {
				ListView l = (ListView) pan.findViewById(R.id.inviteListView);
				return l != null && l.getChildCount() == 1;
			});
			((ListView) pan.findViewById(R.id.inviteListView)).getChildAt(0).findViewById(R.id.inviteBtn).performClick();
			// The invite reaches the friend under 12018, the id the panel's invite button sends
			// on.
			Killer.smsg_invite inv = friend.await(12018, new Killer.smsg_invite());
			assertEquals(room.roomID, inv.roomId);
			assertEquals(AppGlobal.account.uid, inv.uid);

			// Closing the panel stops the friends tab's countdown.
			GameInvitePan invitePan = KillerRoomPeerTest.dialogFragment(home, GameInvitePan.class);
			// get() throws if no GameInviteTabFm child exists, which fails the test.
			Fragment tab = invitePan.getChildFragmentManager().getFragments().stream()
					.filter(f -> f instanceof GameInviteTabFm).findFirst().get();
			// Waiting for the registration first means the later check for its removal cannot pass
			// before the countdown ever started.
			AppDriver.waitFor("the countdown", () -> FrameUpdater.isReged(tab, "updateWait"));
			pan.findViewById(R.id.backBtn).performClick();
			AppDriver.waitFor("the countdown stopped", () -> !FrameUpdater.isReged(tab, "updateWait"));
		}
	}
}
