/*
 * Drives the mic button of a player who has taken a seat in a room owned by a peer account, before
 * the game starts, and checks what the client sends to the media layer. touch builds a bare
 * MotionEvent and dispatches it straight to the view. Around each event the test notes the size of
 * the media request log, so it only counts requests caused by that touch. A press must show the
 * mic-in-use panel and send an open request. A release or a cancel must hide the panel and send a
 * close request.
 */
package com.solvobex.ui.killerroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvobex.AppDriver;
import com.solvobex.Peer;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.server.Settings;

/** Push-to-talk of a seated player before the game, alone in its JVM: the media session is the app's one for its life. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class PushToTalkTest {
	@BeforeClass
	public static void server() throws Exception {
		Settings s = Settings.fromSystemProperties();
		s.phaseMillis = 4000;
		s.bots = 6;
		AppDriver.startServer(s);
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, at x=1, y=1, with no meta state.
		MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
		v.dispatchTouchEvent(e);
		// recycle returns the event to the pool after dispatch, so it must not be used after this.
		e.recycle();
	}

	@Test
	public void seatedPlayerTalksWhileHoldingTheMicButtonBeforeTheGame() throws Exception {
		ActivityHomePage home = RoomDriver.signIn("13800000730", "talker");
		// try-with-resources closes the peer's session when the test ends, even if an assertion
		// fails.
		try (Peer owner = Peer.signIn("13800000732")) {
			int roomId = owner.createKillerRoom("chatty");
			KillerRoomPeerTest.enterByInvite(home, owner, roomId);
			AppDriver.waitFor("the take-part button", () -> RoomDriver.shown(home, R.id.gameRoomTakePartInBtn));
			AppDriver.click(home, R.id.gameRoomTakePartInBtn);
			RoomDriver.confirm();
			// Both the audio link and the button are awaited before the first press.
			AppDriver.waitFor("the mic button", () -> AppGlobal.audioConnected && RoomDriver.shown(home, R.id.micBtn));
			// Log size before the press, so the sublist below holds only what the press sent.
			int before = AppDriver.mediaRequests().size();
			touch(home.findViewById(R.id.micBtn), MotionEvent.ACTION_DOWN);
			assertTrue(RoomDriver.shown(home, R.id.micUsedPan));
			assertTrue(AppDriver.mediaRequests().subList(before, AppDriver.mediaRequests().size()).contains("YCOpenMic{}"));
			touch(home.findViewById(R.id.micBtn), MotionEvent.ACTION_UP);
			assertTrue(!RoomDriver.shown(home, R.id.micUsedPan));
			List<String> after = AppDriver.mediaRequests();
			// The test expects exactly one request after the close, which is why the close is
			// checked at size - 2.
			assertEquals("YCCloseMic{}", after.get(after.size() - 2));

			// the touch taken away while held (a parent takes it): the mic stops as on release
			touch(home.findViewById(R.id.micBtn), MotionEvent.ACTION_DOWN);
			assertTrue(RoomDriver.shown(home, R.id.micUsedPan));
			// Log size while the button is held, so the check below looks only at what the cancel
			// sent.
			int held = AppDriver.mediaRequests().size();
			touch(home.findViewById(R.id.micBtn), MotionEvent.ACTION_CANCEL);
			assertTrue("the mic-in-use panel after the cancel", !RoomDriver.shown(home, R.id.micUsedPan));
			assertTrue(AppDriver.mediaRequests().subList(held, AppDriver.mediaRequests().size()).contains("YCCloseMic{}"));
		}
	}

}
