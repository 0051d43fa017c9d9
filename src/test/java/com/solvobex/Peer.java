package com.solvobex;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.google.protobuf.nano.MessageNano;
import com.solvobex.net.nano.Killer;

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
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

/**
 * A second user on its own socket, as another phone would be: signs in over the stand-in's HTTP login and
 * speaks the game protocol directly, so the app under test meets a real other player (room owner, guest,
 * inviter, seat applicant, friend, fan).
 */
public final class Peer implements AutoCloseable {
	public final int uid;
	private final Socket socket;
	private final DataOutputStream out;
	private final LinkedBlockingQueue<Object[]> frames = new LinkedBlockingQueue<Object[]>();

	private Peer(int uid, String token, String phone) throws IOException {
		this.uid = uid;
		socket = new Socket("127.0.0.1", AppDriver.server.tcpPort());
		out = new DataOutputStream(socket.getOutputStream());
		final DataInputStream in = new DataInputStream(socket.getInputStream());
		Thread t = new Thread(() -> {
			try {
				while (true) {
					int len = in.readInt();
					int cmd = in.readShort() & 0xffff;
					byte[] body = new byte[len - 6];
					in.readFully(body);
					frames.add(new Object[] {cmd, body});
				}
			} catch (IOException e) {
				// closed
			}
		});
		t.setDaemon(true);
		t.start();
		Killer.cmsg_login l = new Killer.cmsg_login();
		l.uid = uid;
		l.token = token;
		l.accname = phone;
		send(10000, l);
		if (await(10000, new Killer.smsg_login()).code != 0) {
			fail("peer " + uid + ": login refused");
		}
	}

	public static Peer signIn(String phone) throws IOException {
		post("/login/captcha", "{\"accname\":\"" + phone + "\",\"pf\":0}", "0");
		String code = StandInServer.lastCode(phone);
		String rsp = post("/login/auth", "{\"accname\":\"" + phone + "\",\"pf\":0,\"code\":\"" + code + "\"}", "1");
		Matcher m = Pattern.compile("\"uid\":(\\d+),\"token\":\"([^\"]*)\"").matcher(rsp);
		if (!m.find()) {
			fail("peer sign-in: " + rsp);
		}
		return new Peer(Integer.parseInt(m.group(1)), m.group(2), phone);
	}

	private static String post(String path, String data, String sign) throws IOException {
		URL url = new URL("http://127.0.0.1:" + AppDriver.server.httpPort() + path);
		HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		String form = "data=" + URLEncoder.encode(data, "UTF-8") + "&sign=" + sign;
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream i = c.getInputStream()) {
			return new java.util.Scanner(i, "UTF-8").useDelimiter("\\A").next();
		}
	}

	public synchronized void send(int cmd, MessageNano m) throws IOException {
		byte[] body = MessageNano.toByteArray(m);
		out.writeInt(0);
		out.writeInt(6 + body.length);
		out.writeShort(cmd);
		out.write(body);
		out.flush();
	}

	/** The next frame numbered cmd (others are skipped), parsed into m (when given); the app goes on meanwhile. */
	public <T extends MessageNano> T await(int cmd, T m) throws IOException {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				Object[] f = frames.poll(20, TimeUnit.MILLISECONDS);
				Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				if (f != null && (Integer) f[0] == cmd) {
					return m == null ? null : MessageNano.mergeFrom(m, (byte[]) f[1]);
				}
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		fail("peer " + uid + " got no " + cmd);
		return null;
	}

	public void setNick(String nick) throws IOException {
		Killer.cmsg_set_user_info m = new Killer.cmsg_set_user_info();
		m.nick = nick;
		send(13001, m);
		await(13001, new Killer.smsg_set_user_info());
	}

	public void follow(int uid) throws IOException {
		Killer.cmsg_add_follow m = new Killer.cmsg_add_follow();
		m.uid = uid;
		send(15004, m);
		await(15004, new Killer.smsg_add_follow());
	}

	/** A line of this type to the room it is in. */
	public void chat(int msgType, String text) throws IOException {
		chat(uid, msgType, text);
	}

	/** A private line to a user. */
	public void say(int toUid, String text) throws IOException {
		chat(toUid, 6, text);
	}

	private void chat(int toUid, int msgType, String text) throws IOException {
		Killer.cmsg_chat m = new Killer.cmsg_chat();
		m.toUid = toUid;
		m.msgType = msgType;
		m.content = text;
		send(11000, m);
	}

	/** Opens a killer room of 8 seats as its owner; gives the room id. */
	public int createKillerRoom(String title) throws IOException {
		Killer.cmsg_create_room c = new Killer.cmsg_create_room();
		c.roomType = 1;
		c.roomNum = 1;
		c.title = title;
		send(12000, c);
		return await(12000, new Killer.smsg_create_room()).room.roomId;
	}

	/** Walks into a killer room as a guest. */
	public void enter(int roomId) throws IOException {
		enter(12001, roomId);
	}

	/** Enters a room by the game's enter number (killer 12001, spy 18001) and waits for the reply. */
	public void enter(int enterNo, int roomId) throws IOException {
		Killer.cmsg_enter_room e = new Killer.cmsg_enter_room();
		e.roomId = roomId;
		e.uid = uid;
		send(enterNo, e);
		await(enterNo, null);
	}

	/** Takes the free seat of its room. */
	public void takeSeat(int roomId) throws IOException {
		Killer.cmsg_req_pos r = new Killer.cmsg_req_pos();
		r.roomId = roomId;
		send(12003, r);
	}

	/** Enters the spy room (18001) and asks for a seat (18003). */
	public void takeSpySeat(int roomId) throws IOException {
		Killer.cmsg_enter_room enter = new Killer.cmsg_enter_room();
		enter.uid = uid;
		enter.roomId = roomId;
		send(18001, enter);
		Killer.cmsg_req_pos pos = new Killer.cmsg_req_pos();
		pos.uid = uid;
		pos.roomId = roomId;
		send(18003, pos);
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
