/*
 * Covers asking a donor to guard from the killer room. A second connection gives the app user a
 * gift, and the guard panel then lists that donor with the amount. The invite button sends a help
 * request that reaches the donor carrying the asker, the helper and the room id. The test also
 * checks that closing the panel removes its donate-list listener and reopening it adds the
 * listener back. guardPanel finds the showing panel among all shown dialogs, or returns null when
 * none is showing.
 */
package com.solvobex.ui.killerroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.utils.EventMgr;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Settings;
import standin.server.Wallet;

/** The guard on the asking side: the user's donors in the guard panel, and asking one of them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class GuardAskTest {
	@BeforeClass
	public static void server() throws Exception {
		Settings s = Settings.fromSystemProperties();
		// Four-second phases with six bots on the server.
		s.phaseMillis = 4000;
		s.bots = 6;
		AppDriver.startServer(s);
	}

	static GameWatchManPan guardPanel() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof GameWatchManPan && d.isShowing()) {
				return (GameWatchManPan) d;
			}
		}
		return null;
	}

	@Test
	public void aDonorListedInTheGuardPanelIsAskedToGuard() throws Exception {
		ActivityHomePage home = RoomDriver.signIn("13800000731", "asker");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		int roomId = GameRoomDataMgr.getInstance().gameRoomData.roomID;
		try (Peer donor = Peer.signIn("13800000732")) {
			Killer.cmsg_send_gift g = new Killer.cmsg_send_gift();
			g.toUid = AppGlobal.account.uid;
			g.itemId = 1;
			g.count = 5;
			// The donor is credited 45 before sending 5 of item 1.
			Wallet.credit(AppDriver.server, donor.uid, 45);
			donor.send(14001, g);
			// Waits for a chat message on the donor's connection before the panel is opened.
			donor.await(11000, new Killer.smsg_chat());

			AppDriver.click(home, R.id.openWatchManBtn);
			AppDriver.waitFor("the guard panel listing the donor", () -> guardPanel() != null
					&& ((ListView) guardPanel().findViewById(R.id.watchManlistView)).getChildCount() == 1);
			View row = ((ListView) guardPanel().findViewById(R.id.watchManlistView)).getChildAt(0);
			assertEquals("13800000732", String.valueOf(((TextView) row.findViewById(R.id.watchManItemNameTxt)).getText()));
			// The row shows the donated amount, 5.
			assertEquals("5钻", String.valueOf(((TextView) row.findViewById(R.id.watchManDonateTxt)).getText()));

			row.findViewById(R.id.watchManInviteBtn).performClick();
			// The invite reaches the donor as message 12020, with code 0 and the asker, helper and
			// room the test expects.
			Killer.smsg_help h = donor.await(12020, new Killer.smsg_help());
			assertEquals(0, h.code);
			assertEquals(AppGlobal.account.uid, h.askUid);
			assertEquals(donor.uid, h.helpUid);
			assertEquals(roomId, h.roomId);

			// A closed panel no longer handles list replies; shown again, it does.
			guardPanel().findViewById(R.id.watchManPanBackBtn).performClick();
			AppDriver.waitFor("the panel closed", () -> guardPanel() == null);
			// The listener check shows that closing the panel unregistered the list handler and
			// reopening it registered the handler again.
			assertFalse(EventMgr.hasListener(EventMsg.USER_GET_DONATE_LIST));
			AppDriver.click(home, R.id.openWatchManBtn);
			AppDriver.waitFor("the panel again", () -> guardPanel() != null);
			assertTrue(EventMgr.hasListener(EventMsg.USER_GET_DONATE_LIST));
		}
	}
}
