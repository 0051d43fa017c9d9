package com.solvobex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.solvobex.consts.AppGlobal;
import com.solvobex.ui.ActivityLogin;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.Settings;
import standin.server.StandInServer;

/**
 * Drives the app as a user would: the stand-in server on free ports of 127.0.0.1, the app pointed at it
 * by the JVM's proxy settings, ActivityMain started as the launcher starts it, and each activity the
 * app starts brought up from the Intent it sent.
 */
public final class AppDriver {
	public static StandInServer server;

	private AppDriver() {
	}

	/** Starts the stand-in once per JVM with settings from system properties, then the given overrides. */
	public static StandInServer startServer(Settings settings) throws Exception {
		if (server == null) {
			server = StandInServer.start(settings);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
			System.setProperty("http.nonProxyHosts", "");
		}
		return server;
	}

	public static StandInServer startServer() throws Exception {
		Settings s = Settings.fromSystemProperties();
		s.phaseMillis = 2000;
		return startServer(s);
	}

	/** Lets the main looper run, with its clock moving as real time does, until cond holds. */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Brings up the next activity the app started, from its Intent, as the system would. */
	public static <T extends Activity> T next(final Class<T> cls) {
		final Intent[] found = new Intent[1];
		waitFor("start of " + cls.getSimpleName(), () -> {
			Intent i;
			while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	public static ActivityMain launch() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setClassName("com.solvobex", ActivityMain.class.getName());
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, i).setup().get();
		waitFor("the version XML", () -> AppGlobal.AppServerSockPort != 0);
		return main;
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static AlertDialog latestAlert() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog ? (AlertDialog) d : null;
	}

	/** Waits for a shown alert whose message holds text. */
	public static AlertDialog alertWith(final String text) {
		waitFor("an alert with " + text, () -> {
			AlertDialog d = latestAlert();
			return d != null && d.isShowing() && String.valueOf(Shadows.shadowOf(d).getMessage()).contains(text);
		});
		return latestAlert();
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** From the launcher: phone button, SMS code, sign-in, up to the home page. */
	public static ActivityHomePage signInByPhone(String phone) {
		ActivityMain main = launch();
		click(main, R.id.phone_btn);
		ActivityLogin login = next(ActivityLogin.class);
		type(login, R.id.yyuidText, phone);
		click(login, R.id.sendPhoneCodeBtn);
		waitFor("the SMS code", () -> StandInServer.lastCode(phone) != null);
		alertWith("已发送").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		type(login, R.id.appKeyText, StandInServer.lastCode(phone));
		click(login, R.id.btnLogin);
		return next(ActivityHomePage.class);
	}

	/** The live media SDK's requests so far, in order, as its stand-in logs them. */
	public static List<String> mediaRequests() {
		List<String> list = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("solvobex")) {
			if (item.msg.startsWith("YCMedia request ")) {
				list.add(item.msg.substring("YCMedia request ".length()));
			}
		}
		return list;
	}
}
