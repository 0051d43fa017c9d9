// Part of the stand-in for the live media SDK's com.zalsaza.live.yyproto: the byte layout the
// stand-in's ProtoReq and ProtoEvent marshal to (big-endian ints, one byte per boolean, strings as
// modified UTF-8 with a two-byte length, null written as "").
package com.zalsaza.live.yyproto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class ProtoPack {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);
	private final DataInputStream in;

	/**
	 * For writing.
	 */
	ProtoPack() {
		in = null;
	}

	/**
	 * For reading data.
	 */
	ProtoPack(byte[] data) {
		in = new DataInputStream(new ByteArrayInputStream(data));
	}

	void putInt(int value) {
		try {
			out.writeInt(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	void putBoolean(boolean value) {
		try {
			out.writeBoolean(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	void putString(String value) {
		try {
			out.writeUTF(value == null ? "" : value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	byte[] toBytes() {
		return bytes.toByteArray();
	}

	int popInt() {
		try {
			return in.readInt();
		} catch (IOException e) {
			throw new IllegalArgumentException("truncated proto data", e);
		}
	}

	boolean popBoolean() {
		try {
			return in.readBoolean();
		} catch (IOException e) {
			throw new IllegalArgumentException("truncated proto data", e);
		}
	}

	String popString() {
		try {
			return in.readUTF();
		} catch (IOException e) {
			throw new IllegalArgumentException("truncated proto data", e);
		}
	}
}
