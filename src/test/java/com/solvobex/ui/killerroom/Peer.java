package com.solvobex.ui.killerroom;

import static org.junit.Assert.fail;

import com.google.protobuf.nano.MessageNano;
import com.solvobex.AppDriver;
import com.solvobex.net.nano.Killer;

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
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

/**
 * A second user on its own socket, as another phone would be: signs in over the stand-in's HTTP login and
 * speaks the game protocol directly, so the app under test meets a real other player (room owner, inviter,
 * seat applicant).
 */
final class Peer implements AutoCloseable {
	final int uid;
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
		await(10000, new Killer.smsg_login());
	}

	static Peer signIn(String phone) throws IOException {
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

	synchronized void send(int cmd, MessageNano m) throws IOException {
		byte[] body = MessageNano.toByteArray(m);
		out.writeInt(0);
		out.writeInt(6 + body.length);
		out.writeShort(cmd);
		out.write(body);
		out.flush();
	}

	/** The next frame numbered cmd (others are skipped), parsed into m. */
	<T extends MessageNano> T await(int cmd, T m) throws IOException {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				Object[] f = frames.poll(100, TimeUnit.MILLISECONDS);
				if (f != null && (Integer) f[0] == cmd) {
					return MessageNano.mergeFrom(m, (byte[]) f[1]);
				}
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		fail("peer " + uid + " got no " + cmd);
		return null;
	}

	void setNick(String nick) throws IOException {
		Killer.cmsg_set_user_info m = new Killer.cmsg_set_user_info();
		m.nick = nick;
		send(13001, m);
		await(13001, new Killer.smsg_set_user_info());
	}

	/** Opens a killer room of 8 seats as its owner; gives the room id. */
	int createKillerRoom(String title) throws IOException {
		Killer.cmsg_create_room c = new Killer.cmsg_create_room();
		c.roomType = 1;
		c.roomNum = 1;
		c.title = title;
		send(12000, c);
		return await(12000, new Killer.smsg_create_room()).room.roomId;
	}

	/** Walks into a room as a guest. */
	void enter(int roomId) throws IOException {
		Killer.cmsg_enter_room e = new Killer.cmsg_enter_room();
		e.roomId = roomId;
		send(12001, e);
		await(12001, new Killer.smsg_enter_room());
	}

	/** Takes the free seat of its room. */
	void takeSeat(int roomId) throws IOException {
		Killer.cmsg_req_pos r = new Killer.cmsg_req_pos();
		r.roomId = roomId;
		send(12003, r);
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
