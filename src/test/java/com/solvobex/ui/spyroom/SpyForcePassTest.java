/*
 * Checks that a room owner can end another seated player's speaking turn from that player's card.
 * The server runs with one bot and phaseMillis 8000, and the owner's room is created expecting two
 * seated players, after which a Peer takes a third seat. The owner passes his own turn and waits
 * until the Peer is the speaker. He then opens the Peer's seat card, taps forcePassBtn and
 * confirms, and the room must reach status 3, the vote.
 */
package com.solvobex.ui.spyroom;

import com.solvobex.ui.killerroom.MicShadow;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.data.spy.SpyDataMgr;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.Settings;

/** A person's speaking turn lasts a phase (stand-in players pass at once), long enough for the owner to end it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class SpyForcePassTest {
	@BeforeClass
	public static void server() throws Exception {
		Settings s = Settings.fromSystemProperties();
		s.phaseMillis = 8000;
		s.bots = 1;
		AppDriver.startServer(s);
	}

	@Test
	public void ownerEndsAnotherPlayersTurnFromHisCard() throws Exception {
		ActivityHomePage home = SpyRoomTest.createRoom("13800000111", 2);
		Peer other = Peer.signIn("13800000112");
		// The Peer joins through the server with the room id the app holds. Its seat position is
		// read only after the player count reaches 3, once the app has its info.
		other.takeSpySeat(SpyDataMgr.getInstance().gameRoomData.roomID);
		AppDriver.waitFor("the other player seated", () -> SpyDataMgr.getInstance().getPlayerNum() == 3);
		int seat = SpyDataMgr.getInstance().getPlayerInfoByID(other.uid).pos;

		AppDriver.waitFor("start button", () -> home.findViewById(R.id.spyStartBtn).getVisibility() == View.VISIBLE);
		AppDriver.click(home, R.id.spyStartBtn);
		AppDriver.waitFor("my turn", () -> home.findViewById(R.id.spyPassBtn).getVisibility() == View.VISIBLE);
		AppDriver.click(home, R.id.spyPassBtn);
		AppDriver.waitFor("the other's turn", () -> SpyDataMgr.getInstance().gameRoomData.speakerUID == other.uid);

		// clickView is a private field of the seat view, read by reflection; it is the view that
		// opens the player card.
		View seatView = ReflectionHelpers.getField(SpyRoomTest.seat(home, seat), "clickView");
		seatView.performClick();
		Dialog card = ShadowDialog.getLatestDialog();
		// The card is the latest dialog, and for the owner during another player's turn it shows
		// the force-pass button.
		assertEquals(View.VISIBLE, card.findViewById(R.id.forcePassBtn).getVisibility());
		card.findViewById(R.id.forcePassBtn).performClick();
		SpyRoomTest.confirm();
		// his turn ends before its count-down: the vote follows the last turn
		AppDriver.waitFor("the vote", () -> SpyDataMgr.getInstance().gameRoomData.roomInfo.status == 3);
		other.close();
	}
}
