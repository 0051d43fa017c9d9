package com.solvobex.ui.spyroom;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

/**
 * Another person in the room, on the wire as the app is: phone sign-in over HTTP, then the game socket
 * with the app's framing. It sends what the test tells it to and reads (and drops) what it is sent.
 */
final class SecondPlayer {
	final int uid;
	private final Socket socket;
	private final DataOutputStream out;

	private SecondPlayer(int uid, Socket socket) throws IOException {
		this.uid = uid;
		this.socket = socket;
		this.out = new DataOutputStream(socket.getOutputStream());
		final DataInputStream in = new DataInputStream(socket.getInputStream());
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						int len = in.readInt();
						in.readFully(new byte[len - 4]);
					}
				} catch (IOException e) {
					// closed
				}
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	static SecondPlayer signIn(String phone) throws Exception {
		post("/login/captcha", "data=" + enc("{\"accname\":\"" + phone + "\",\"pf\":0}") + "&sign=0");
		String code = StandInServer.lastCode(phone);
		String body = post("/login/auth", "sign=1&data=" + enc("{\"accname\":\"" + phone + "\",\"pf\":0,\"code\":\"" + code + "\"}"));
		Matcher m = Pattern.compile("\"uid\":(\\d+),\"token\":\"([^\"]+)\"").matcher(body);
		if (!m.find()) {
			throw new IOException("auth: " + body);
		}
		SecondPlayer p = new SecondPlayer(Integer.parseInt(m.group(1)), new Socket("127.0.0.1", AppDriver.server.tcpPort()));
		Killer.cmsg_login login = new Killer.cmsg_login();
		login.uid = p.uid;
		login.accname = phone;
		login.token = m.group(2);
		p.send(10000, login);
		return p;
	}

	void send(int cmd, MessageNano msg) throws IOException {
		byte[] body = MessageNano.toByteArray(msg);
		synchronized (out) {
			out.writeInt(0);
			out.writeInt(6 + body.length);
			out.writeShort(cmd);
			out.write(body);
			out.flush();
		}
	}

	/** Enters the room (18001) and asks for a seat (18003). */
	void takeSpySeat(int roomId) throws IOException {
		Killer.cmsg_enter_room enter = new Killer.cmsg_enter_room();
		enter.uid = uid;
		enter.roomId = roomId;
		send(18001, enter);
		Killer.cmsg_req_pos pos = new Killer.cmsg_req_pos();
		pos.uid = uid;
		pos.roomId = roomId;
		send(18003, pos);
	}

	void close() throws IOException {
		socket.close();
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static String post(String path, String form) throws IOException {
		URL url = new URL("http://127.0.0.1:" + AppDriver.server.httpPort() + path);
		HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream o = c.getOutputStream();
		o.write(form.getBytes(StandardCharsets.UTF_8));
		o.close();
		InputStream i = c.getInputStream();
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		int n;
		byte[] buf = new byte[1024];
		while ((n = i.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		String s = new String(b.toByteArray(), StandardCharsets.UTF_8);
		i.close();
		return s;
	}
}
