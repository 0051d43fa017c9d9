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
import java.util.function.BooleanSupplier;

/** Steps in the killer room as a player takes them: create, confirm alerts, act from the seat grid. */
final class RoomDriver {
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

	/** Signs a new user in from the launcher and names it on the nickname page the first sign-in opens. */
	static ActivityHomePage signIn(String phone, String nick) {
		ActivityHomePage home = AppDriver.signInByPhone(phone);
		AppDriver.waitFor("the nickname page", () -> shown(home, R.id.infoSettingNickInputTxt));
		AppDriver.type(home, R.id.infoSettingNickInputTxt, nick);
		AppDriver.click(home, R.id.okBtnTxt);
		AppDriver.waitFor("the room lists", () -> shown(home, R.id.viewPager));
		// the sign-in screens' alerts (SMS code sent) went with their activity
		ShadowDialog.reset();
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
	static void waitLong(String what, long millis, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + millis;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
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
}
