/*
 * Checks GameSocketMgr's framing in both directions against a bare ServerSocket on a free loopback
 * port. A client frame is an int 0, an int length, a short command and a protobuf body. The server
 * frame written here leaves out the leading zero. The test reads the login frame (10000), answers
 * with a heartbeat (10002) and expects its serverTime to reach AppGlobal.serverTime.
 */
package com.solvobex.net;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.SystemClock;

import com.google.protobuf.nano.MessageNano;
import com.solvobex.consts.AppGlobal;
import com.solvobex.net.nano.Killer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class GameSocketTest {
	@After
	public void tearDown() {
		// Closes the connection that connect() opened, so it does not outlive this test.
		GameSocketMgr.getInstance().stop();
	}

	/** The client's login goes out framed as GameSocket writes it; a server-framed heartbeat reply reaches MessageRecv. */
	@Test
	public void loginFrameGoesOutAndServerFrameReachesMessageRecv() throws Exception {
		// Port 0 lets the system choose a free port, and the backlog of 1 is enough for the single
		// client.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			AppGlobal.AppServerSockIP = "127.0.0.1";
			AppGlobal.AppServerSockPort = server.getLocalPort();
			AppGlobal.account.uid = 7;
			AppGlobal.account.token = "t7";
			AppGlobal.account.accname = "13800000007";
			GameSocketMgr.getInstance().connect();

			server.setSoTimeout(5000);
			Socket conn = server.accept();
			conn.setSoTimeout(5000);
			DataInputStream in = new DataInputStream(conn.getInputStream());
			long end = System.currentTimeMillis() + 5000;
			// Runs the main looper until the first bytes arrive or 5 s pass, so any work that
			// connect() posts to it is able to run.
			while (in.available() == 0 && System.currentTimeMillis() < end) {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertEquals(0, in.readInt());
			int len = in.readInt();
			assertEquals(10000, in.readShort());
			// The length counts its own 4 bytes and the 2-byte command; for example, a 20-byte
			// body arrives with a length of 26.
			byte[] body = new byte[len - 6];
			in.readFully(body);
			Killer.cmsg_login login = Killer.cmsg_login.parseFrom(body);
			assertEquals(7, login.uid);
			assertEquals("t7", login.token);

			Killer.smsg_heart heart = new Killer.smsg_heart();
			heart.serverTime = 1234567;
			byte[] reply = MessageNano.toByteArray(heart);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeInt(6 + reply.length);
			out.writeShort(10002);
			out.write(reply);
			out.flush();

			end = System.currentTimeMillis() + 5000;
			// The reply is handled asynchronously, so the loop polls and idles the looper until
			// serverTime changes or 5 s pass.
			while (AppGlobal.serverTime < 1234567 && System.currentTimeMillis() < end) {
				Thread.sleep(10);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(1234567, AppGlobal.serverTime);
			conn.close();
		}
	}
}
