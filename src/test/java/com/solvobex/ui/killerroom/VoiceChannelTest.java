/*
 * Follows the media logins of a room owner through one night, with seed 7 making the owner a
 * killer. After the room is created, the client must connect audio, open the mic and log in with
 * the room token's sid. Once the game starts and career 2 arrives, a login with the killer token's
 * sid must appear, and none with the cop token's. The own camera preview must show during status
 * 2. After that night the last login must be on the room sid again.
 */
package com.solvobex.ui.killerroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.data.RoomInfo;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.Settings;

/** Voice in the killer room: the room channel with the owner's mic, then the killers' own channel and camera at night. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class VoiceChannelTest {
	@BeforeClass
	public static void server() throws Exception {
		Settings s = Settings.fromSystemProperties();
		s.phaseMillis = 1500;
		s.bots = 7;
		// with this seed the one sign-in's token and then the deal make seat 1 (the owner) a killer
		s.seed = 7;
		AppDriver.startServer(s);
	}

	@Test
	public void ownerJoinsVoiceWithMicOpenAndTheNightTakesTheKillerToTheKillersChannel() {
		ActivityHomePage home = RoomDriver.signIn("13800000703", "voice");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		RoomInfo room = GameRoomDataMgr.getInstance().gameRoomData;
		AppDriver.waitFor("the audio link", () -> AppGlobal.audioConnected);
		AppDriver.waitFor("the open mic", () -> AppDriver.mediaRequests().contains("YCOpenMic{}"));
		// lastLogin is the latest YCLogin request. The trailing comma keeps "sid=1" from matching
		// "sid=12".
		assertTrue(RoomDriver.lastLogin(), RoomDriver.lastLogin().contains("sid=" + room.tokenCom.sid + ","));
		// The killer and cop sids must differ from the room's, or the channel checks below could
		// not tell them apart.
		assertTrue(room.tokenKiller.sid != room.tokenCom.sid && room.tokenCop.sid != room.tokenCom.sid);

		AppDriver.waitFor("the start button", () -> RoomDriver.shown(home, R.id.gameStartBtn));
		AppDriver.click(home, R.id.gameStartBtn);
		AppDriver.waitFor("my career", () -> room.getPlayerCareer(AppGlobal.account.uid) != 0);
		assertEquals(2, room.getPlayerCareer(AppGlobal.account.uid));
		// Copied into a local so the lambda below compares against this sid.
		int killerSid = room.tokenKiller.sid;
		AppDriver.waitFor("the killers' channel", () -> AppDriver.mediaRequests().stream()
				.anyMatch(r -> r.startsWith("YCLogin{") && r.contains("sid=" + killerSid + ",")));
		// Every request logged so far is scanned: none may name the cop channel's sid.
		for (String r : AppDriver.mediaRequests()) {
			assertTrue(r, !r.contains("sid=" + room.tokenCop.sid + ","));
		}
		// the killer's camera is on at night; a civilian's would be off
		android.view.ViewGroup camera = (android.view.ViewGroup) home.findViewById(R.id.gameCameraView);
		AppDriver.waitFor("the killer's own preview", () -> room.roomInfo.status == 2 && camera.isShown() && camera.getChildCount() > 0);
		// A status above 2 ends the night, and the client must then log back in to the room
		// channel.
		AppDriver.waitFor("the morning", () -> room.roomInfo.status > 2);
		AppDriver.waitFor("the room channel again", () -> RoomDriver.lastLogin().contains("sid=" + room.tokenCom.sid + ","));
	}
}
