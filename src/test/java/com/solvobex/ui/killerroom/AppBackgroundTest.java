package com.solvobex.ui.killerroom;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * The whole app in the background and back, in a room: its media channel is joined again. Alone in its
 * JVM: the media controllers keep the app's stopped state in statics that outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class AppBackgroundTest {
	@BeforeClass
	public static void server() throws Exception {
		RoomDriver.startServerWithFullRooms();
	}

	static long logins() {
		return AppDriver.mediaRequests().stream().filter(r -> r.startsWith("YCLogin{")).count();
	}

	@Test
	public void returningToTheAppInARoomJoinsItsChannelAgain() {
		ActivityHomePage home = RoomDriver.signIn("13800000706", "away");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		AppDriver.waitFor("the audio link", () -> AppGlobal.audioConnected);
		Instrumentation inst = InstrumentationRegistry.getInstrumentation();
		// the system has ended the sign-in screens the app finished
		for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
			if (a.isFinishing()) {
				inst.callActivityOnPause(a);
				inst.callActivityOnStop(a);
				inst.callActivityOnDestroy(a);
			}
		}
		long before = logins();
		// the user goes to another app, then back to this one
		inst.callActivityOnPause(home);
		inst.callActivityOnStop(home);
		inst.callActivityOnRestart(home);
		inst.callActivityOnStart(home);
		inst.callActivityOnResume(home);
		int sid = GameRoomDataMgr.getInstance().gameRoomData.tokenCom.sid;
		AppDriver.waitFor("the room channel joined again",
				() -> logins() > before && RoomDriver.lastLogin().contains("sid=" + sid + ","));
	}
}
