/*
 * Drives the owner's side of a killer room on a server with six bots and 4000 ms phases, while
 * Peer accounts act as other players over their own connections. Each test signs in its own
 * number, creates or enters a room, acts through the UI, then checks the room data and the
 * messages the peer receives. dialogFragment, also used by InvitePanelTest, finds the showing
 * dialog that tests poll for, and enterByInvite brings the user into a peer's room. leaveHome
 * closes the home activity after each test.
 */
package com.solvobex.ui.killerroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.data.RoomInfo;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.Settings;

/** The owner's tools on other players: the player card, seat requests, force pass; and being asked to guard. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class KillerRoomPeerTest {
	@BeforeClass
	public static void server() throws Exception {
		// Six bots plus the owner seat seven in an eight-seat room, leaving one seat free for the
		// peers and for the match test.
		Settings s = Settings.fromSystemProperties();
		s.phaseMillis = 4000;
		s.bots = 6;
		AppDriver.startServer(s);
	}

	/**
	 * Returns the first top-level fragment of the given class whose dialog exists and is showing,
	 * or null; callers poll it in waitFor until it is not null.
	 */
	static <T extends DialogFragment> T dialogFragment(ActivityHomePage home, Class<T> cls) {
		for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
			// getDialog is checked for null before isShowing, since a dialog fragment can exist
			// without its dialog.
			if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
				return cls.cast(f);
			}
		}
		return null;
	}

	@After
	public void leaveHome() {
		// Runs after every test, including failed ones.
		RoomDriver.closeHome();
	}

	@Test
	public void playerCardFollowsAndTheOwnerKicks() {
		ActivityHomePage home = RoomDriver.signIn("13800000721", "carder");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		RoomInfo room = GameRoomDataMgr.getInstance().gameRoomData;
		AppDriver.waitFor("seven seated", () -> room.getPlayerNum() == 7);
		// The card for seat 2; its name text is checked to start with the seat number.
		RoomDriver.tapSeat(home, "2");
		AppDriver.waitFor("the player card", () -> dialogFragment(home, KillerPlayerInfoPan.class) != null);
		View card = dialogFragment(home, KillerPlayerInfoPan.class).getDialog().getWindow().getDecorView();
		assertTrue(String.valueOf(((TextView) card.findViewById(R.id.infoPanNameTxt)).getText()).startsWith("2"));
		Button follow = (Button) card.findViewById(R.id.followBtn);
		follow.performClick();
		// Waits for the button's label to change once the server answers the follow.
		AppDriver.waitFor("followed", () -> "已关注".contentEquals(follow.getText()));
		assertEquals(View.VISIBLE, card.findViewById(R.id.kitOutBtn).getVisibility());
		card.findViewById(R.id.kitOutBtn).performClick();
		// Confirming the kick empties the seat, so the player count drops from 7 to 6.
		RoomDriver.confirm();
		AppDriver.waitFor("seat 2 emptied", () -> room.getPlayerNum() == 6);
	}

	@Test
	public void startInARoomWithAFreeSeatMatchesPlayersAndTheOwnerMayCancel() {
		ActivityHomePage home = RoomDriver.signIn("13800000720", "matcher");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		RoomInfo room = GameRoomDataMgr.getInstance().gameRoomData;
		// Seven of the eight seats are filled, so the start has a free seat to match for.
		AppDriver.waitFor("seven seated", () -> room.getPlayerNum() == 7 && RoomDriver.shown(home, R.id.gameStartBtn));
		AppDriver.click(home, R.id.gameStartBtn);
		assertEquals(home.getString(R.string.spy_game_al_3), AppDriver.latestToast());
		// While matching, the cancel button shows and the start button is hidden.
		AppDriver.waitFor("matching", () -> RoomDriver.shown(home, R.id.gameRoomCancelMatch) && !RoomDriver.shown(home, R.id.gameStartBtn));
		assertEquals(home.getString(R.string.abc_lb_match), String.valueOf(((TextView) home.findViewById(R.id.testRoomStateTxt)).getText()));
		AppDriver.click(home, R.id.gameRoomCancelMatch);
		AppDriver.waitFor("the match cancelled", () -> !RoomDriver.shown(home, R.id.gameRoomCancelMatch) && RoomDriver.shown(home, R.id.gameStartBtn));
		// Cancelling the match keeps the seven already seated.
		assertEquals(7, room.getPlayerNum());

		AppDriver.click(home, R.id.gameStartBtn);
		AppDriver.waitFor("matching again", () -> RoomDriver.shown(home, R.id.gameRoomCancelMatch));
		// The second start's match brings the eighth player; the room then shows the start button
		// again, within 10 s.
		RoomDriver.waitLong("the match filling the room", 10000, () -> room.getPlayerNum() == 8
				&& !RoomDriver.shown(home, R.id.gameRoomCancelMatch) && RoomDriver.shown(home, R.id.gameStartBtn));
	}

	@Test
	public void ownerAcceptsASeatRequestFromTheInvitePanel() throws Exception {
		ActivityHomePage home = RoomDriver.signIn("13800000722", "host");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		RoomInfo room = GameRoomDataMgr.getInstance().gameRoomData;
		try (Peer guest = Peer.signIn("13800000723")) {
			guest.enter(room.roomID);
			// The guest asks for a seat under 12028 and must get code 0 before the owner sees the
			// request.
			guest.send(12028, new Killer.cmsg_apply_pos());
			assertEquals(0, guest.await(12028, new Killer.smsg_apply_pos()).code);
			AppDriver.waitFor("the seat request tip", () -> String.valueOf(AppDriver.latestToast()).contains("上座"));
			RoomDriver.tapSeat(home, "");
			AppDriver.waitFor("the invite panel", () -> dialogFragment(home, com.solvobex.ui.killerroom.invite.GameInvitePan.class) != null);
			View pan = dialogFragment(home, com.solvobex.ui.killerroom.invite.GameInvitePan.class).getDialog().getWindow().getDecorView();
			((ViewPager) pan.findViewById(R.id.inviteViewPager)).setCurrentItem(1);
			AppDriver.waitFor("the request in the list", () -> {
				ListView l = (ListView) pan.findViewById(R.id.inviteApplyListView);
				return l != null && l.getChildCount() == 1;
			});
			((ListView) pan.findViewById(R.id.inviteApplyListView)).getChildAt(0).findViewById(R.id.inviteBtn).performClick();
			// Accepting sends the guest a reply under 12029 with code 0.
			assertEquals(0, guest.await(12029, new Killer.smsg_response_apply_pos()).code);
			AppDriver.waitFor("the guest seated", () -> room.getPlayerInfoByID(guest.uid) != null);
		}
	}

	@Test
	public void ownerForcesASpeakingPlayerToPass() throws Exception {
		ActivityHomePage home = RoomDriver.signIn("13800000724", "chair");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		RoomInfo room = GameRoomDataMgr.getInstance().gameRoomData;
		try (Peer talker = Peer.signIn("13800000725")) {
			talker.enter(room.roomID);
			talker.takeSeat(room.roomID);
			// With the talker seated the room holds 8, a full room, so the start goes straight
			// into the game.
			AppDriver.waitFor("the full room", () -> room.getPlayerNum() == 8 && RoomDriver.shown(home, R.id.gameStartBtn));
			AppDriver.click(home, R.id.gameStartBtn);
			// Keeps acting for the user until the talker is the speaker outside phase 2.
			RoomDriver.waitLong("the talker's turn", 30000, () -> {
				RoomDriver.act(home);
				return room.speakerUID == talker.uid && room.roomInfo.status != 2;
			});
			// The talker's seat number is the label tapped to open its card.
			RoomDriver.tapSeat(home, "" + room.getPlayerInfoByID(talker.uid).pos);
			AppDriver.waitFor("the player card", () -> dialogFragment(home, KillerPlayerInfoPan.class) != null);
			View card = dialogFragment(home, KillerPlayerInfoPan.class).getDialog().getWindow().getDecorView();
			assertEquals(View.VISIBLE, card.findViewById(R.id.forcePassBtn).getVisibility());
			card.findViewById(R.id.forcePassBtn).performClick();
			RoomDriver.confirm();
			// The talker receives the forced pass under 12035, naming its own uid as beUid.
			Killer.smsg_ctrl_pass_invite p = talker.await(12035, new Killer.smsg_ctrl_pass_invite());
			assertEquals(0, p.code);
			assertEquals(talker.uid, p.beUid);
		}
	}

	@Test
	public void askedToGuardTheUserAgrees() throws Exception {
		ActivityHomePage home = RoomDriver.signIn("13800000726", "guardian");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		RoomInfo room = GameRoomDataMgr.getInstance().gameRoomData;
		try (Peer asker = Peer.signIn("13800000727")) {
			asker.enter(room.roomID);
			asker.takeSeat(room.roomID);
			Killer.cmsg_help h = new Killer.cmsg_help();
			h.uid = AppGlobal.account.uid;
			h.roomId = room.roomID;
			// The asker requests the owner as guard of its seat, under 12020.
			asker.send(12020, h);
			assertEquals(0, asker.await(12020, new Killer.smsg_help()).code);
			// Confirming the dialog is the user agreeing to guard.
			RoomDriver.confirm();
			Killer.smsg_response_help r = asker.await(12021, new Killer.smsg_response_help());
			assertEquals(0, r.code);
			assertEquals(AppGlobal.account.uid, r.helpUid);
			// The asker's seat record must name the owner as helpUid.
			AppDriver.waitFor("the guard on the asker's seat", () -> room.getPlayerInfoByID(asker.uid) != null
					&& room.getPlayerInfoByID(asker.uid).helpUid == AppGlobal.account.uid);
		}
	}

	/** The peer invites the user into its room and the user accepts, as a guest there. */
	static void enterByInvite(ActivityHomePage home, Peer owner, int roomId) throws Exception {
		Killer.cmsg_invite inv = new Killer.cmsg_invite();
		inv.roomId = roomId;
		// Only the user's uid is invited.
		inv.uids = new int[] {AppGlobal.account.uid};
		owner.send(12018, inv);
		RoomDriver.confirm();
		// Done once the room view shows with the inviting room's id.
		AppDriver.waitFor("the owner's room", () -> RoomDriver.shown(home, R.id.gameRoomBackBtn)
				&& GameRoomDataMgr.getInstance().gameRoomData.roomID == roomId);
	}

	@Test
	public void roomClosedByItsOwnerSendsTheGuestBackToTheLists() throws Exception {
		ActivityHomePage home = RoomDriver.signIn("13800000728", "watcher");
		try (Peer owner = Peer.signIn("13800000729")) {
			int roomId = owner.createKillerRoom("closing");
			enterByInvite(home, owner, roomId);
			// The owner leaving under 12012 closes the room, which the guest learns of through a
			// dialog.
			owner.send(12012, new Killer.cmsg_leave_room());
			// confirm returns the dialog's message, which is checked for the closing notice.
			String msg = RoomDriver.confirm();
			assertTrue(msg, msg.contains("停播"));
			AppDriver.waitFor("the room lists", () -> !RoomDriver.shown(home, R.id.gameRoomBackBtn) && RoomDriver.shown(home, R.id.viewPager));
		}
	}

	@Test
	public void messageButtonOpensTheMessageListAndFilterButtonSetsTheBeautyFilter() {
		ActivityHomePage home = RoomDriver.signIn("13800000733", "reader");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		// the strengths 3, 5, 7 and off, in turn, shown by the button
		android.widget.ImageButton filter = (android.widget.ImageButton) home.findViewById(R.id.liveFilterBtn);
		// Records the button's icon after each of four clicks, read from the drawable's resource
		// id.
		int[] icons = new int[4];
		for (int i = 0; i < 4; i++) {
			AppDriver.click(home, R.id.liveFilterBtn);
			icons[i] = org.robolectric.Shadows.shadowOf(filter.getDrawable()).getCreatedFromResId();
		}
		assertEquals(R.drawable.ic_live_filter_on, icons[0]);
		assertEquals(R.drawable.ic_live_filter_off, icons[1]);
		assertEquals(R.drawable.ic_live_filter_on, icons[2]);
		assertEquals(R.drawable.ic_live_filter_on, icons[3]);
		// The message button must bring up the message list.
		AppDriver.click(home, R.id.openMsgBtn);
		AppDriver.waitFor("the message list", () -> RoomDriver.shown(home, R.id.msgListView));
	}
}
