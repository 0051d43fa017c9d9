package com.solvobex.ui.killerroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.zalsaza.live.YCMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;


/** The room's network icon follows the WiFi signal and the media service's link reports; a bad link warns and stops the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class NetworkSignalTest {
	@BeforeClass
	public static void server() throws Exception {
		RoomDriver.startServerWithFullRooms();
	}

	static int icon(ActivityHomePage home) {
		View v = home.findViewById(R.id.netSignalStatImg);
		return v.getBackground() == null ? 0 : Shadows.shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The device on WiFi with this signal strength. */
	static void wifi(ActivityHomePage home, int rssi) {
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = (WifiManager) home.getSystemService(Context.WIFI_SERVICE);
		android.net.wifi.WifiInfo info = wifi.getConnectionInfo();
		Shadows.shadowOf(info).setRssi(rssi);
		Shadows.shadowOf(wifi).setConnectionInfo(info);
	}

	@Test
	public void iconFollowsWifiSignalThenTheMediaServicesDownlinkLossWhichWarnsAndStopsTheCamera() {
		ActivityHomePage home = RoomDriver.signIn("13800000711", "signal");
		wifi(home, -50);
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		AppDriver.waitFor("the full signal icon", () -> icon(home) == R.drawable.signal_3);
		// the owner's own camera preview shows in the room
		ViewGroup camera = (ViewGroup) home.findViewById(R.id.gameCameraView);
		AppDriver.waitFor("the own preview", () -> camera.isShown() && camera.getChildCount() > 0);

		wifi(home, -95);
		AppDriver.waitFor("the weak signal icon", () -> icon(home) == R.drawable.signal_1);

		wifi(home, -50);
		AppDriver.waitFor("the full signal icon back", () -> icon(home) == R.drawable.signal_3);
		// the media service reports 20% video downlink loss, as its SDK hands it to the registered handler
		YCMessage.VideoDownlinkPlrInfo plr = new YCMessage.VideoDownlinkPlrInfo();
		plr.plr = 0.2f;
		AppGlobal.mediaHandler.obtainMessage(104, plr).sendToTarget();
		AppDriver.waitFor("the bad-link icon", () -> icon(home) == R.drawable.signal_1);
		// the bad network warns once and turns the camera off
		String msg = RoomDriver.confirm();
		assertEquals(home.getString(R.string.killer_game_al1), msg);
		assertTrue(AppDriver.mediaRequests().contains("YCStopCamera{}"));
		assertEquals(0, camera.getChildCount());

		plr.plr = 0f;
		AppGlobal.mediaHandler.obtainMessage(104, plr).sendToTarget();
		AppDriver.waitFor("the full signal icon again", () -> icon(home) == R.drawable.signal_3);
		assertEquals(R.drawable.signal_3, icon(home));
	}
}
