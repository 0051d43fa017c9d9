/*
 * Tests voice and video in a dixit room owned by a second signed-in connection, with one bot on
 * the server. openRoom has the owner create the room over its own connection. The app user then
 * enters it from the room list through the spy-room helpers, and the owner's connection closes
 * when each test ends. The voice test takes a seat and holds the mic button. The video test checks
 * that the owner's stream shows in the player video view and goes when it stops.
 */
package com.solvobex.ui.dixitRoom;

import static com.solvobex.ui.spyroom.SpyVoiceVideoTest.enterFromList;
import static com.solvobex.ui.spyroom.SpyVoiceVideoTest.holdMic;
import static com.solvobex.ui.spyroom.SpyVoiceVideoTest.mediaLoggedIn;
import static com.solvobex.ui.spyroom.SpyVoiceVideoTest.remoteVideoShowsAndGoes;

import android.view.View;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.dixit.DixitDataMgr;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.ui.killerroom.MicShadow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import standin.server.Settings;

/** Voice and video in a dixit room another user owns: push-to-talk from a seat, the owner's video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DixitVoiceVideoTest {
	@BeforeClass
	public static void server() throws Exception {
		// Same server setup as the dixit game tests: five-second phases and one bot.
		Settings s = Settings.fromSystemProperties();
		s.phaseMillis = 5000;
		s.bots = 1;
		AppDriver.startServer(s);
	}

	/**
	 * Sends the create-room request, message 19000, with room type 3, the dixit type, from the
	 * owner's connection.
	 */
	public static void openRoom(Peer owner, String title) throws Exception {
		Killer.cmsg_create_common_room c = new Killer.cmsg_create_common_room();
		c.title = title;
		c.roomType = 3;
		owner.send(19000, c);
	}

	@Test
	public void seatedGuestTalksWhileHoldingTheMicButtonBeforeTheGame() throws Exception {
		// Closing the owner's connection at the end of the try removes it from the server before
		// the next test.
		try (Peer owner = Peer.signIn("13800000231")) {
			openRoom(owner, "dixit talk");
			// Signs in the second user and opens the owner's room from the list.
			ActivityHomePage home = enterFromList("13800000232", owner.uid);
			AppDriver.waitFor("the dixit room", () -> DixitRoomTest.room(home) != null
					&& home.findViewById(R.id.dixitTakePartInBtn).isShown());
			AppDriver.click(home, R.id.dixitTakePartInBtn);
			DixitRoomTest.confirm();
			View mic = home.findViewById(R.id.dixitMicBtn);
			AppDriver.waitFor("the mic button", () -> DixitDataMgr.getInstance().getMyInfo() != null && mic.isShown()
					&& mediaLoggedIn(DixitDataMgr.getInstance().gameRoomData.tokenCom.sid) && AppGlobal.audioConnected);

			// Checks that holding the mic button shows the in-use panel.
			holdMic(mic, home.findViewById(R.id.dixit_micUsedPan));
		}
	}

	@Test
	public void theOwnersVideoShowsInTheRoomAndGoesWhenItStops() throws Exception {
		try (Peer owner = Peer.signIn("13800000233")) {
			openRoom(owner, "dixit video");
			ActivityHomePage home = enterFromList("13800000234", owner.uid);
			// The owner must be listed and the video link connected before the remote stream can
			// be shown.
			AppDriver.waitFor("the dixit room", () -> DixitRoomTest.room(home) != null
					&& DixitDataMgr.getInstance().getPlayerInfoByID(owner.uid) != null
					&& mediaLoggedIn(DixitDataMgr.getInstance().gameRoomData.tokenCom.sid) && AppGlobal.videoConnected);
			long channel = DixitDataMgr.getInstance().gameRoomData.tokenCom.sid;
			remoteVideoShowsAndGoes(home.findViewById(R.id.playerVideoView), channel, owner.uid);
		}
	}
}
