/*
 * Signs in through the real screens against a StandInServer on the fixed ports 9601 (TCP) and 9602
 * (HTTP), then opens each home tab, printing the visible texts of every screen reached and saving
 * a numbered PNG of it. run reuses a server already listening on those ports and otherwise starts
 * one through AppDriver. In both cases it points the JVM's HTTP proxy at 9602 so the app's
 * requests reach that server. show takes its file numbers from the shot counter, so the files sort
 * in the order the screens were reached.
 */
package com.solvobex;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvobex.ui.ActivityLogin;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;

import standin.server.Settings;

/**
 * Starts the program as a user would (README): the stand-in on 127.0.0.1:9601/9602 unless one runs there
 * already, ActivityMain under Robolectric pointed at it by the proxy settings, sign-in by the phone number
 * given as -Dphone with the code read from the stand-in's SMS inbox; for each screen reached it prints the
 * texts shown and saves a screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
	private static final int TCP = 9601;
	private static final int HTTP = 9602;
	/**
	 * Screenshot counter; show increments it before use, so the first file is 01-start.png.
	 */
	private int shot;

	@Test
	public void run() throws Exception {
		String phone = System.getProperty("phone", "13800000000");
		// Only when both ports bind is a server started here; if either is taken, the code assumes
		// a server already runs on both.
		if (portFree(TCP) && portFree(HTTP)) {
			Settings s = Settings.fromSystemProperties();
			s.tcpPort = TCP;
			s.httpPort = HTTP;
			AppDriver.startServer(s);
		} else {
			System.out.println("using the stand-in already running on " + TCP + "/" + HTTP);
		}
		// Set here as well because AppDriver.startServer sets these properties only when it starts
		// the server itself, and the branch that reuses a running server never calls it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(HTTP));
		System.setProperty("http.nonProxyHosts", "");

		ActivityMain main = AppDriver.launch();
		show(main, "start");
		AppDriver.click(main, R.id.phone_btn);
		ActivityLogin login = AppDriver.next(ActivityLogin.class);
		AppDriver.type(login, R.id.yyuidText, phone);
		show(login, "sign-in");
		AppDriver.click(login, R.id.sendPhoneCodeBtn);
		// The SMS code is read only after the sent alert is confirmed, so the server has already
		// stored a code for this phone.
		AlertDialog sent = AppDriver.alertWith("已发送");
		sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.type(login, R.id.appKeyText, smsCode(phone));
		show(login, "sign-in with code");
		AppDriver.click(login, R.id.btnLogin);
		ActivityHomePage home = AppDriver.next(ActivityHomePage.class);
		AppDriver.waitFor("the home page", () -> home.findViewById(R.id.homeBottomBar).isShown());
		if (home.findViewById(R.id.infoSettingNickInputTxt) != null) {
			// A first sign-in asks for a nickname over the room lists.
			AppDriver.type(home, R.id.infoSettingNickInputTxt, "u" + phone.substring(phone.length() - 4));
			show(home, "nickname");
			AppDriver.click(home, R.id.okBtnTxt);
		}
		int[] tabs = {R.id.homeTabRoomList, R.id.homeTabCreate, R.id.homeTabMyPage};
		String[] names = {"home - room lists", "home - create room", "home - my page"};
		for (int i = 0; i < tabs.length; i++) {
			AppDriver.click(home, tabs[i]);
			AppDriver.waitFor("the tab", () -> true);
			show(home, names[i]);
		}
	}

	/**
	 * Binding and then closing at once frees the port again; any exception, a port in use
	 * included, counts as not free.
	 */
	private static boolean portFree(int port) {
		try (ServerSocket s = new ServerSocket(port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Reads the code the stand-in "sent" to the phone, as the user reads it off the phone. */
	private static String smsCode(String phone) throws Exception {
		URL url = new URL("http://127.0.0.1:" + HTTP + "/standin/sms?phone=" + phone);
		// Proxy.NO_PROXY sends this request straight to the port and ignores the proxy properties
		// set for the app.
		HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
			return r.readLine().trim();
		}
	}

	private void show(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		System.out.println("== screen: " + name + " (" + a.getClass().getSimpleName() + ")");
		texts(root, "  ");
		// A decor view that has not been laid out reports 0, so the bitmap then falls back to 480
		// by 800.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		// For example, the third screen, "sign-in with code", is saved as
		// 03-sign-in_with_code.png.
		File f = new File(dir, String.format("%02d-%s.png", ++shot, name.replace(' ', '_')));
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + f.getPath());
	}

	/**
	 * Walks depth-first and skips a hidden view together with all its children; every text is
	 * printed with the same indent, whatever its depth.
	 */
	private static void texts(View v, String indent) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				System.out.println(indent + t);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), indent);
			}
		}
	}
}
