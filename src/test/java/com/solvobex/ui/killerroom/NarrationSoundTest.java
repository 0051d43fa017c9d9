package com.solvobex.ui.killerroom;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.ui.homePage.ActivityHomePage;
import com.solvobex.utils.SoundSerialManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.server.Settings;

/** The narrator's sounds the room asks for as the game starts and night falls, with the report texts shown. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MicShadow.class)
public class NarrationSoundTest {
	@BeforeClass
	public static void server() throws Exception {
		Settings s = Settings.fromSystemProperties();
		// a night long enough for the bar to clear before the day's report shows on it
		s.phaseMillis = 5000;
		s.bots = 7;
		AppDriver.startServer(s);
	}

	/**
	 * The sounds queued on the serial manager, as config name and file. Robolectric's SoundPool reports no
	 * load from a file descriptor, so the queue keeps every sound the app asked for, in order.
	 */
	@SuppressWarnings("unchecked")
	static List<String> asked() {
		List<String> names = new ArrayList<String>();
		try {
			java.lang.reflect.Field f = SoundSerialManager.class.getDeclaredField("playQueue");
			f.setAccessible(true);
			for (SoundSerialManager.SoundFileVo vo : (List<SoundSerialManager.SoundFileVo>) f.get(SoundSerialManager.getInstance())) {
				names.add(vo.name + " " + vo.filePath);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return names;
	}

	@Test
	public void startThenNightAskForTheirSoundsAndTheNightReportShows() {
		ActivityHomePage home = RoomDriver.signIn("13800000712", "sounds");
		RoomDriver.createKillerRoom(home, R.id.createRoomNumType1);
		AppDriver.waitFor("the start button", () -> RoomDriver.shown(home, R.id.gameStartBtn));
		AppDriver.click(home, R.id.gameStartBtn);
		String night = home.getString(R.string.abc_phase_2);
		TextView report = (TextView) home.findViewById(R.id.gameRptTxt);
		AppDriver.waitFor("the career report", () -> report.getText().length() > 0);
		// the night's report waits its turn behind the career report
		AppDriver.waitFor("the night report", () -> night.equals(String.valueOf(report.getText())) && report.isShown());
		AppDriver.waitFor("the bar cleared", () -> !RoomDriver.shown(home, R.id.gameRptTxtCon));
		AppDriver.waitFor("the night's outcome on the bar again", () -> report.getText().length() > 0 && report.isShown());
		List<String> asked = asked();
		assertEquals(asked.toString(), "game_start sound/game_start.wav", asked.get(0));
		assertEquals(asked.toString(), "night_killer_move sound/night_killer_move.wav", asked.get(1));
	}
}
