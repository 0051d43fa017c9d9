/*
 * Keeps a static table from message number to a registered decode method. It turns received bytes
 * into messages by reflection and wraps outgoing messages in a 10-byte frame header.
 */
package com.solvobex.net.nano;

import android.util.Log;

import com.google.protobuf.nano.MessageNano;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class ProtoBfMap
{
	private static HashMap<Integer,Method> messageMap = new HashMap<Integer, Method>();
	private final static int HEAD_LENGTH = 6;//2+4
	private final static int HEAD_TOTAL_LEN = 10;//4+2+4
	private final static int SEQUENCE_LENGTH = 4;
	public static void ProtoBfMap()
	{}
	public static void regMessageMethod(int msgNo, Method m)
	{
		messageMap.put(msgNo, m);
	}

	public static MessageNano deCodeMsg(int cmd, byte[] arr)
	{
		Method m = messageMap.get(cmd);
		if(m == null)
		{
			Log.w("solvobex", "协议错误，收到协议号" + cmd + "未注册(ProtoBfMap)");
			return null;
		}

		try {
			// Invoking with a null target means each registered Method must be static and take one
			// byte[]. Unregistered numbers and failed invocations both return null.
			return (MessageNano)m.invoke(null, arr);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.e("solvobex", "协议错误，收到协议号" + cmd + "协议反序列失败" + e.getMessage());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Log.e("solvobex", "协议错误，收到协议号" + cmd + "协议反序列失败" + e.getMessage());
		}

		return null;
	}

	public static byte[] enCodeMsg(int msgNo, MessageNano msg)
	{
		byte[] resultBytes = MessageNano.toByteArray(msg);

		// The frame is four zero bytes, an int length of body plus 6, a short msgNo, then the
		// body, big-endian by ByteBuffer default. A 20-byte body gives a 30-byte array with length
		// field 26.
		ByteBuffer bf = ByteBuffer.allocate(resultBytes.length+HEAD_TOTAL_LEN);
		bf.putInt(0);
		bf.putInt(resultBytes.length+HEAD_LENGTH);
		bf.putShort((short)msgNo);
		bf.put(resultBytes);

		return bf.array();
	}
}
