package com.solvobex.ui.killerroom;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps in the killer room as a player takes them: create, confirm alerts, act from the seat grid. */
public final class RoomDriver {
	private RoomDriver() {
	}

	static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	/** The device's free memory as ActivityManager reports it. */
	static void freeMemory(Activity a, long bytes) {
		android.app.ActivityManager am = (android.app.ActivityManager) a.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
		mi.availMem = bytes;
		Shadows.shadowOf(am).setMemoryInfo(mi);
	}

	private static ActivityHomePage current;

	/**
	 * Ends the app of the last sign-in: its game socket closes and the home page ends as the system ends it
	 * (pause, stop, destroy), so a room left open by one test drops its listeners and its media session
	 * before the next test's sign-in in the same JVM.
	 */
	static void closeHome() {
		if (current != null && !current.isDestroyed()) {
			// the process goes with its page: no more pushes, and tips still queued show while the page is there
			com.solvobex.net.GameSocketMgr.getInstance().stop();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				android.app.Instrumentation inst = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
				inst.callActivityOnPause(current);
				inst.callActivityOnStop(current);
				inst.callActivityOnDestroy(current);
			} catch (RuntimeException e) {
				// already destroyed
			}
			// the room's media logout completes, as it does in the app's process before anything else
			AppDriver.waitFor("the media logout", () -> !com.solvobex.consts.AppGlobal.isSignalReqing);
		}
		current = null;
	}

	/** The network drops the app's game socket (closed under it, not by the app). */
	static void dropConnection() throws Exception {
		java.lang.reflect.Field f = com.solvobex.net.GameSocketMgr.class.getDeclaredField("_gameSocket");
		f.setAccessible(true);
		Object gameSocket = f.get(com.solvobex.net.GameSocketMgr.getInstance());
		java.lang.reflect.Field s = com.solvobex.net.GameSocket.class.getDeclaredField("_socket");
		s.setAccessible(true);
		((java.net.Socket) s.get(gameSocket)).close();
	}

	/** Signs a new user in from the launcher and names it on the nickname page the first sign-in opens. */
	/** The stand-in with short phases (1.5 s) and seven stand-in players, so a new killer room is full at once. */
	static void startServerWithFullRooms() throws Exception {
		standin.server.Settings s = standin.server.Settings.fromSystemProperties();
		s.phaseMillis = 1500;
		s.bots = 7;
		AppDriver.startServer(s);
	}

	static ActivityHomePage signIn(String phone, String nick) {
		ActivityHomePage home = AppDriver.signInByPhone(phone);
		AppDriver.waitFor("the nickname page", () -> shown(home, R.id.infoSettingNickInputTxt));
		AppDriver.type(home, R.id.infoSettingNickInputTxt, nick);
		AppDriver.click(home, R.id.okBtnTxt);
		AppDriver.waitFor("the room lists", () -> shown(home, R.id.viewPager));
		// the sign-in screens' alerts (SMS code sent) went with their activity
		ShadowDialog.reset();
		current = home;
		return home;
	}

	/** From the home page: create tab, the chosen seat count, OK, until the killer room shows. */
	static void createKillerRoom(ActivityHomePage home, int numTypeId) {
		AppDriver.click(home, R.id.homeTabCreate);
		AppDriver.click(home, numTypeId);
		AppDriver.click(home, R.id.createRoomType1);
		AppDriver.click(home, R.id.createOkBtn);
		AppDriver.waitFor("the killer room", () -> shown(home, R.id.gameRoomBackBtn));
	}

	/** Like AppDriver.waitFor, with a longer limit for a whole game. */
	public static void waitLong(String what, long millis, BooleanSupplier cond) {
		waitLong(what, millis, cond, () -> "");
	}

	static void waitLong(String what, long millis, BooleanSupplier cond, java.util.function.Supplier<String> state) {
		long end = System.currentTimeMillis() + millis;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + " " + state.get());
			}
			step();
		}
	}

	static void step() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	static AlertDialog openAlert() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	/** Waits for a confirm alert and presses its OK button. */
	static String confirm() {
		AppDriver.waitFor("a confirm alert", () -> openAlert() != null);
		AlertDialog a = openAlert();
		String msg = String.valueOf(Shadows.shadowOf(a).getMessage());
		a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return msg;
	}

	static RecyclerView seats(Activity a) {
		RecyclerView rv = (RecyclerView) a.findViewById(R.id.playerListRecyView);
		assertNotNull(rv);
		// every seat's row attached, as on a screen tall enough for the whole grid (the texts shown above
		// it take room from it)
		rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
		rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getTop() + 10000);
		return rv;
	}

	/** The visible kill/check/vote button on a seat, or null. */
	static View operateButton(Activity a) {
		RecyclerView rv = seats(a);
		for (int i = 0; i < rv.getChildCount(); i++) {
			View b = rv.getChildAt(i).findViewById(R.id.killerPlayerOperBtn);
			if (b != null && b.getVisibility() == View.VISIBLE) {
				return b;
			}
		}
		return null;
	}

	static FmGameRoomResult resultPanel() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof FmGameRoomResult && d.isShowing()) {
				return (FmGameRoomResult) d;
			}
		}
		return null;
	}

	/** The row of the seat grid showing seat number pos ("" finds an empty seat), or null. */
	static View seatRow(Activity a, String pos) {
		RecyclerView rv = seats(a);
		for (int i = 0; i < rv.getChildCount(); i++) {
			View row = rv.getChildAt(i);
			if (pos.equals(String.valueOf(((android.widget.TextView) row.findViewById(R.id.killerPlayerPosTxt)).getText()))) {
				return row;
			}
		}
		return null;
	}

	/** Taps a seat of the grid as the user does. */
	static void tapSeat(Activity a, String pos) {
		AppDriver.waitFor("seat '" + pos + "'", () -> seatRow(a, pos) != null);
		seatRow(a, pos).findViewById(R.id.killerPlayerClickView).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The seat number shown on the row of a seat's button. */
	static String seatNumber(View button) {
		View row = (View) button.getParent();
		return String.valueOf(((android.widget.TextView) row.findViewById(R.id.killerPlayerPosTxt)).getText());
	}

	/**
	 * One move of a seated player, when one is offered: acts on the first seat that offers kill, check or
	 * vote (giving that seat's number), or passes its own speaking turn (giving "pass").
	 */
	static String act(Activity a) {
		if (openAlert() != null) {
			return null;
		}
		View op = operateButton(a);
		String done = null;
		if (op != null) {
			done = seatNumber(op);
			op.performClick();
		} else if (shown(a, R.id.gameRoomPassBtn)) {
			done = "pass";
			a.findViewById(R.id.gameRoomPassBtn).performClick();
		}
		if (done != null) {
			step();
			if (openAlert() != null) {
				confirm();
			}
		}
		return done;
	}

	/** Plays as a seated player until the result panel shows. */
	static FmGameRoomResult playToResult(Activity a, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (resultPanel() == null) {
			if (System.currentTimeMillis() > end) {
				AlertDialog al = openAlert();
				fail("timed out playing to the result; alert " + (al == null ? null : Shadows.shadowOf(al).getMessage())
						+ ", dialogs " + ShadowDialog.getShownDialogs());
			}
			act(a);
			step();
		}
		return resultPanel();
	}
	static String lastLogin() {
		String last = null;
		for (String r : AppDriver.mediaRequests()) {
			if (r.startsWith("YCLogin{")) {
				last = r;
			}
		}
		return last;
	}

	/** Texts of the TextViews directly inside v, in order. */
	static List<String> texts(android.view.ViewGroup v) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < v.getChildCount(); i++) {
			if (v.getChildAt(i) instanceof android.widget.TextView) {
				list.add(String.valueOf(((android.widget.TextView) v.getChildAt(i)).getText()));
			}
		}
		return list;
	}

}
