package com.solvobex.ui.chat;

import com.google.protobuf.nano.MessageNano;
import com.solvobex.AppDriver;
import com.solvobex.net.nano.Killer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

/**
 * A second user on a raw socket: signs in over HTTP as the app does (SMS code, auth), logs in over
 * TCP, enters a room and sends what the room's other members then receive.
 */
public final class RoomGuest implements Closeable {
	public final int uid;
	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;

	private RoomGuest(int uid, String token) throws IOException {
		this.uid = uid;
		socket = new Socket("127.0.0.1", AppDriver.server.tcpPort());
		socket.setSoTimeout(10000);
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
		Killer.cmsg_login login = new Killer.cmsg_login();
		login.uid = uid;
		login.token = token;
		send(10000, login);
		if (read(10000, new Killer.smsg_login()).code != 0) {
			throw new IOException("login refused");
		}
	}

	public static RoomGuest signIn(String phone) throws IOException {
		post("/login/captcha", "{\"accname\":\"" + phone + "\",\"pf\":0}", "0");
		String reply = post("/login/auth", "{\"accname\":\"" + phone + "\",\"pf\":0,\"code\":\""
				+ StandInServer.lastCode(phone) + "\"}", "1");
		Matcher m = Pattern.compile("\"uid\":(\\d+),\"token\":\"([^\"]+)\"").matcher(reply);
		if (!m.find()) {
			throw new IOException("auth: " + reply);
		}
		return new RoomGuest(Integer.parseInt(m.group(1)), m.group(2));
	}

	private static String post(String path, String data, String sign) throws IOException {
		URL url = new URL("http://127.0.0.1:" + AppDriver.server.httpPort() + path);
		HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream o = c.getOutputStream()) {
			o.write(("data=" + URLEncoder.encode(data, "UTF-8") + "&sign=" + sign).getBytes("UTF-8"));
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (InputStream i = c.getInputStream()) {
			byte[] buf = new byte[1024];
			for (int n; (n = i.read(buf)) > 0; ) {
				b.write(buf, 0, n);
			}
		}
		return b.toString("UTF-8");
	}

	public void send(int cmd, MessageNano m) throws IOException {
		byte[] body = MessageNano.toByteArray(m);
		out.writeInt(0);
		out.writeInt(6 + body.length);
		out.writeShort(cmd);
		out.write(body);
		out.flush();
	}

	/** Reads frames until one of number cmd comes, and parses it into m (when given). */
	<T extends MessageNano> T read(int cmd, T m) throws IOException {
		while (true) {
			int len = in.readInt();
			int got = in.readShort() & 0xffff;
			byte[] body = new byte[len - 6];
			in.readFully(body);
			if (got == cmd) {
				return m == null ? null : MessageNano.mergeFrom(m, body);
			}
		}
	}

	/** Enters a room by the game's enter number (killer 12001, spy 18001) and waits for the reply. */
	public void enter(int enterNo, int roomId) throws IOException {
		Killer.cmsg_enter_room m = new Killer.cmsg_enter_room();
		m.roomId = roomId;
		m.uid = uid;
		send(enterNo, m);
		read(enterNo, null);
	}

	public void chat(int msgType, String text) throws IOException {
		Killer.cmsg_chat m = new Killer.cmsg_chat();
		m.toUid = uid;
		m.msgType = msgType;
		m.content = text;
		send(11000, m);
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
