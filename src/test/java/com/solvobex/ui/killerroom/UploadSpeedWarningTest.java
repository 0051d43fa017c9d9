package com.solvobex.ui.killerroom;

import static org.junit.Assert.assertEquals;

import android.net.TrafficStats;
import android.view.ViewGroup;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;


/**
 * A sustained upload above the limit warns in the room. Alone in its JVM: the app's timers (FrameUpdater)
 * tick on the main looper from the first start on, and Robolectric empties that looper between tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MicShadow.class, UploadSpeedWarningTest.AppTraffic.class})
public class UploadSpeedWarningTest {
	/** A device that counts the app's own traffic (Robolectric's own reports it as unsupported, -1). */
	@Implements(TrafficStats.class)
	public static class AppTraffic extends ShadowTrafficStats {
		@Implementation
		protected static long getUidTxBytes(int uid) {
			return getTotalTxBytes();
		}
	}

	@BeforeClass
	public static void server() throws Exception {
		RoomDriver.startServerWithFullRooms();
	}

	@Test
	public void aSustainedUploadAboveTheLimitShowsTheRoomsWarning() {
		ActivityHomePage home = RoomDriver.signIn("13800000742", "uploader");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		ViewGroup camera = (ViewGroup) home.findViewById(R.id.gameCameraView);
		AppDriver.waitFor("the own preview", () -> camera.isShown() && camera.getChildCount() > 0);
		// from now on the device sends twice the limit every second (FrameUpdater reads the wall clock), over
		// two whole 20 s readings and more
		long start = System.currentTimeMillis();
		RoomDriver.waitLong("the upload warning", 100000, () -> {
			ShadowTrafficStats.setTotalTxBytes((int) ((System.currentTimeMillis() - start) * 2 * AppGlobal.netUpLoadSpeed * 1024 / 1000));
			return RoomDriver.openAlert() != null;
		});
		assertEquals(home.getString(R.string.killer_game_al2), RoomDriver.confirm());
	}
}
