/*
 * Stand-in for one game-server socket session (not part of the app): the server side of the framing in
 * com.solvobex.net.GameSocket.
 * Client frame: int sequence (always 0) | int length (6 + body) | short cmd | body.
 * Server frame: int length (6 + body) | short cmd | body (no sequence).
 * All integers big-endian; bodies are protobuf-nano Killer messages.
 */
package standin.server;

import com.google.protobuf.nano.MessageNano;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

final class Conn implements Runnable {
	private final StandInServer server;
	private final Socket socket;
	private final DataOutputStream out;
	/** The logged-in user; set and read on the server loop only. */
	User user;

	Conn(StandInServer server, Socket socket) throws IOException {
		this.server = server;
		this.socket = socket;
		socket.setTcpNoDelay(true);
		this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	@Override
	public void run() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				in.readInt(); // sequence, always 0
				int len = in.readInt();
				short cmd = in.readShort();
				if (len < 6) {
					throw new IOException("bad frame length " + len + " for " + cmd);
				}
				byte[] body = new byte[len - 6];
				in.readFully(body);
				server.onFrame(this, cmd, body);
			}
		} catch (EOFException e) {
			// the client closed the socket
		} catch (IOException e) {
			if (!socket.isClosed()) {
				StandInServer.log("socket " + socket.getRemoteSocketAddress() + ": " + e.getMessage());
			}
		} finally {
			close();
			server.onClosed(this);
		}
	}

	synchronized void send(int cmd, MessageNano msg) {
		byte[] body = MessageNano.toByteArray(msg);
		try {
			out.writeInt(6 + body.length);
			out.writeShort(cmd);
			out.write(body);
			out.flush();
		} catch (IOException e) {
			close();
		}
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	@Override
	public String toString() {
		return "conn " + socket.getRemoteSocketAddress() + (user != null ? " uid " + user.uid : "");
	}
}
