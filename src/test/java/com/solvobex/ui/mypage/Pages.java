package com.solvobex.ui.mypage;

import static org.junit.Assert.assertNotNull;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.protobuf.nano.MessageNano;
import com.solvobex.AppDriver;
import com.solvobex.R;
import com.solvobex.ui.homePage.ActivityHomePage;

import org.robolectric.Shadows;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.solvobex.net.nano.Killer;

import standin.server.StandInServer;

/** Finds the pages the app stacks on the home page and clicks on their views; and a second user on a socket of its own. */
public final class Pages {
	private Pages() {
	}

	/** The page of the last back-stack entry, or null. */
	public static Fragment top(FragmentActivity a) {
		FragmentManager fm = a.getSupportFragmentManager();
		int n = fm.getBackStackEntryCount();
		return n == 0 ? null : fm.findFragmentByTag(fm.getBackStackEntryAt(n - 1).getName());
	}

	/** Waits until a page of cls is on top, resumed, with its view. */
	public static <T extends Fragment> T page(final FragmentActivity a, final Class<T> cls) {
		AppDriver.waitFor(cls.getSimpleName() + " on top", () -> {
			a.getSupportFragmentManager().executePendingTransactions();
			Fragment f = top(a);
			return cls.isInstance(f) && f.isResumed() && f.getView() != null;
		});
		return cls.cast(top(a));
	}

	public static FragmentMyPage myPage(ActivityHomePage home) {
		AppDriver.click(home, R.id.homeTabMyPage);
		final Fragment[] found = new Fragment[1];
		AppDriver.waitFor("my page", () -> {
			Fragment tab = home.getSupportFragmentManager().findFragmentByTag("tab2");
			found[0] = tab == null ? null : tab.getChildFragmentManager().findFragmentByTag(FragmentMyPage.class.getName());
			return found[0] != null && found[0].isResumed();
		});
		return (FragmentMyPage) found[0];
	}

	/** Signs a new user in from the launcher and answers the nick prompt the home page opens for them. */
	public static ActivityHomePage signIn(String phone, String nick) {
		ActivityHomePage home = AppDriver.signInByPhone(phone);
		MyinfoSettingNameFm name = page(home, MyinfoSettingNameFm.class);
		type(name, R.id.infoSettingNickInputTxt, nick);
		click(name, R.id.okBtnTxt);
		AppDriver.waitFor("the nick set", () -> top(home) == null && nick.equals(com.solvobex.consts.AppGlobal.account.detailInfo.nick));
		return home;
	}

	/** From a sign-in screen the app opened itself (after a log-out): phone button, SMS code, sign-in. */
	public static ActivityHomePage signInFrom(com.solvobex.ActivityMain main, String phone) {
		AppDriver.waitFor("the version XML", () -> com.solvobex.consts.AppGlobal.AppServerSockPort != 0);
		AppDriver.click(main, R.id.phone_btn);
		com.solvobex.ui.ActivityLogin login = AppDriver.next(com.solvobex.ui.ActivityLogin.class);
		AppDriver.type(login, R.id.yyuidText, phone);
		android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		AppDriver.click(login, R.id.sendPhoneCodeBtn);
		// a code of this phone may be left from an earlier sign-in: wait for the answer to this request
		AppDriver.waitFor("the SMS code", () -> AppDriver.latestAlert() != null && AppDriver.latestAlert() != before);
		AppDriver.type(login, R.id.appKeyText, StandInServer.lastCode(phone));
		AppDriver.click(login, R.id.btnLogin);
		return AppDriver.next(ActivityHomePage.class);
	}

	/** The texts of the views with this id in a list's rows, top to bottom. */
	public static java.util.List<String> texts(AbsListView list, int id) {
		layout(list);
		java.util.List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View t = list.getChildAt(i).findViewById(id);
			if (t instanceof TextView) {
				out.add(((TextView) t).getText().toString());
			}
		}
		return out;
	}

	public static View view(Fragment f, int id) {
		View v = f.getView().findViewById(id);
		assertNotNull(v);
		return v;
	}

	public static String text(Fragment f, int id) {
		return ((TextView) view(f, id)).getText().toString();
	}

	public static void click(Fragment f, int id) {
		click(view(f, id));
	}

	public static void click(View v) {
		v.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Fragment f, int id, String s) {
		((EditText) view(f, id)).setText(s);
	}

	/** The row views a list shows now, laid out at a fixed size. */
	public static View row(AbsListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position, v);
		return v;
	}

	/** Lays a view out at a fixed size, so lists make their rows. */
	public static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 4000);
	}

	/** Whether a shown TextView under v (laid out first) has exactly this text. */
	public static boolean hasText(View v, String s) {
		layout(v);
		return hasText0(v, s);
	}

	private static boolean hasText0(View v, String s) {
		if (v instanceof TextView && v.isShown() && s.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasText0(((ViewGroup) v).getChildAt(i), s)) {
					return true;
				}
			}
		}
		return false;
	}

	public static View find(ViewGroup v, int id) {
		View x = v.findViewById(id);
		assertNotNull(x);
		return x;
	}

	/** Another user, signed in over HTTP and the socket as the app does, sending and reading Killer messages. */
	public static final class Peer {
		public final int uid;
		private final Socket socket;
		private final DataOutputStream out;
		private final BlockingQueue<Object[]> in = new LinkedBlockingQueue<Object[]>();

		public Peer(String phone) throws Exception {
			String base = "http://127.0.0.1:" + AppDriver.server.httpPort();
			post(base + "/login/captcha", "sign=0&data=" + enc("{\"accname\":\"" + phone + "\",\"pf\":0}"));
			String auth = post(base + "/login/auth", "sign=1&data=" + enc("{\"accname\":\"" + phone + "\",\"pf\":0,\"code\":\""
					+ StandInServer.lastCode(phone) + "\"}"));
			uid = Integer.parseInt(auth.replaceAll(".*\"uid\":(\\d+).*", "$1"));
			String token = auth.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
			socket = new Socket("127.0.0.1", AppDriver.server.tcpPort());
			out = new DataOutputStream(socket.getOutputStream());
			Thread reader = new Thread(() -> {
				try {
					DataInputStream din = new DataInputStream(socket.getInputStream());
					while (true) {
						int len = din.readInt();
						int cmd = din.readShort() & 0xffff;
						byte[] body = new byte[len - 6];
						din.readFully(body);
						in.add(new Object[] {cmd, body});
					}
				} catch (IOException e) {
					// closed
				}
			}, "peer-" + phone);
			reader.setDaemon(true);
			reader.start();
			Killer.cmsg_login login = new Killer.cmsg_login();
			login.uid = uid;
			login.token = token;
			login.accname = phone;
			send(10000, login);
			await(10000, new Killer.smsg_login());
		}

		public void setNick(String nick) throws Exception {
			Killer.cmsg_set_user_info m = new Killer.cmsg_set_user_info();
			m.nick = nick;
			send(13001, m);
			await(13001, new Killer.smsg_set_user_info());
		}

		public void follow(int uid) throws Exception {
			Killer.cmsg_add_follow m = new Killer.cmsg_add_follow();
			m.uid = uid;
			send(15004, m);
			await(15004, new Killer.smsg_add_follow());
		}

		public void say(int toUid, String text) throws Exception {
			Killer.cmsg_chat m = new Killer.cmsg_chat();
			m.msgType = 6;
			m.toUid = toUid;
			m.content = text;
			send(11000, m);
		}

		public synchronized void send(int cmd, MessageNano m) throws IOException {
			byte[] body = MessageNano.toByteArray(m);
			out.writeInt(0);
			out.writeInt(6 + body.length);
			out.writeShort(cmd);
			out.write(body);
			out.flush();
		}

		/** The next message numbered cmd (others are skipped). */
		public <T extends MessageNano> T await(int cmd, T into) throws Exception {
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				Object[] m = in.poll(20, TimeUnit.MILLISECONDS);
				// the app goes on meanwhile
				Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
				if (m != null && (Integer) m[0] == cmd) {
					return MessageNano.mergeFrom(into, (byte[]) m[1]);
				}
			}
			throw new AssertionError("peer " + uid + ": no message " + cmd);
		}

		private static String enc(String s) throws IOException {
			return URLEncoder.encode(s, "UTF-8");
		}

		private static String post(String url, String form) throws IOException {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream o = c.getOutputStream()) {
				o.write(form.getBytes("UTF-8"));
			}
			try (InputStream i = c.getInputStream()) {
				return new java.util.Scanner(i, "UTF-8").useDelimiter("\\A").next();
			}
		}
	}
}
