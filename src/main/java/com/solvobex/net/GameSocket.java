/*
 * Runs one TCP connection to the game server. connect() submits a reader task to a thread pool;
 * that task opens the socket to the address in AppGlobal, raises SOCKET_CONNECTED through
 * EventMgr, and then polls the input stream every 5 ms. Received bytes are appended to a 2 MB
 * buffer, where parseByte cuts out complete frames, decodes each with ProtoBfMap by its command
 * number and dispatches it through EventMgr. writeData frames and sends outgoing messages on the
 * caller's thread. The volatile _isRunning flag is the stop signal shared by both sides, and any
 * I/O failure clears it and raises SOCKET_CLOSED.
 */
package com.solvobex.net;

import android.util.Log;

import com.google.protobuf.nano.MessageNano;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.net.nano.ProtoBfMap;
import com.solvobex.utils.EventMgr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GameSocket {
	private final int HEAD_LENGTH = 6; // 包头长度
	private final boolean sequenceLen = true; // 长度值是否包含序列号和协议号
	private final int SEQUENCE_LENGTH = 4; // 序列化长度
	/**
	 * Outgoing frames carry 10 header bytes: a 4-byte zero field, then the 4-byte length and
	 * 2-byte command that incoming frames start with directly.
	 */
	private final int HEAD_TOTAL_LEN = HEAD_LENGTH + SEQUENCE_LENGTH; // 实际开头部长度
	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	
	private ThreadPoolExecutor threadPool = new ThreadPoolExecutor(5, 10, 200, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(20));
	
	private int _port = 0;
	private String _ip = "";
	private Socket _socket = null;
	private SocketAddress _socketAddress = null;
	private volatile boolean _isRunning = false;
    /**
     * Static, so every GameSocket instance shares this buffer; the reader thread clears it after
     * each new connection. Between parseByte calls it stays in write mode, with position equal to
     * the number of bytes held.
     */
    private static ByteBuffer dataBf = ByteBuffer.allocate(2 * 1024 * 1024);
		
	public GameSocket() {
		_ip = AppGlobal.AppServerSockIP;
		_port = AppGlobal.AppServerSockPort;
	}
	
	public void connect() {
		if(!_isRunning) {
			_socket = new Socket();
			_isRunning = true;
			threadPool.execute(new RunningSocket());
		}
	}
	
	public void disConnect() {
		_isRunning = false;
		try {
			if(outputStream != null) outputStream.close();
			if(inputStream != null) inputStream.close();
			if(_socket != null) _socket.close();				
		} catch (IOException e) {
			e.printStackTrace();
		}
		_socket = null;
		outputStream = null;
		inputStream = null;
		Log.i("solvobex", "socket 已断开");
	}
	
	/**
	 * Drains only the bytes already available, one read() per byte, without blocking. It returns
	 * an empty array when nothing has arrived, which lets the reader loop sleep and re-check
	 * _isRunning.
	 */
	private byte[] InputStreamToByte(InputStream is) throws IOException {	    
	     ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
	     int ch;
	     while (is.available()>0){
	    	 ch = is.read();
	         if (ch==-1) {
	        	 break;
	         }else
	         {
	        	 bytestream.write(ch);
	         }
 	     }    
	     byte imgdata[] = bytestream.toByteArray();
	     bytestream.close();
	     return imgdata;
	}
	

	/**
	 * Each frame is a 4-byte big-endian length that counts the 6 header bytes plus the payload,
	 * then a 2-byte command, then the payload. For example, 16 buffered bytes whose first length
	 * field is 10 yield one 4-byte payload. compact() then moves the remaining 6 bytes to the
	 * front, and the loop reads the next header.
	 */
	public void parseByte() {
		while (true) {
			int bufLen = dataBf.position();
			// Fewer than 6 bytes cannot hold a header, and the buffer has not been flipped yet, so
			// it is still ready for writes.
			if (bufLen < HEAD_LENGTH) {
	            return;
	        }
			
			dataBf.flip();
			
	        int dataLen = dataBf.getInt() - HEAD_LENGTH;
	        short cmd = dataBf.getShort();
	        // A negative length, or one that could not fit in the 2 MB buffer, means the stream is
	        // out of step. The buffered data is dropped, the reader loop is stopped and
	        // SOCKET_CLOSED is raised.
	        if (dataLen < 0 || dataLen > dataBf.capacity() - HEAD_LENGTH) {
	        	Log.e("solvobex", "包长度错误: " + (dataLen + HEAD_LENGTH) + ", msgNo=" + cmd);
	        	dataBf.clear();
	        	_isRunning = false;
	        	EventMgr.dispatch(EventMsg.SOCKET_CLOSED);
	        	return;
	        }
	        if (bufLen < HEAD_LENGTH + dataLen) {
	        	// 数据不完整，恢复写入状态等待更多数据
	        	dataBf.position(bufLen);
	        	dataBf.limit(dataBf.capacity());
	        	return;
	        }

	        byte[] msgBytes = new byte[dataLen];
	        dataBf.get(msgBytes); 
	        
	        MessageNano msg = ProtoBfMap.deCodeMsg(cmd, msgBytes);
	        
	        Log.d("solvobex", "recieve msg, msgNo=" + cmd + ", " + msgBytes);
	        EventMgr.dispatch(cmd, msg);
	        
	        // When the frame used exactly all buffered bytes, the loop ends and the buffer is
	        // cleared instead of compacted.
	        if (bufLen <= HEAD_LENGTH + dataLen) {
	        	break;
	        }
	        
	        dataBf.compact();
		}

        dataBf.clear();
	}
	/**
	 * 发送消息
	 */
	public void writeData(final int cmd, MessageNano msg) {
		if (_socket == null || _socket.isConnected() == false || _isRunning == false) {
			Log.e("solvobex", "socket未初始化或未连接不能发送数据");
			return;
		}
        
		short s = (short) cmd;
		byte[] resultBytes = MessageNano.toByteArray(msg);
		
		ByteBuffer data=ByteBuffer.allocate(HEAD_TOTAL_LEN + resultBytes.length);
		data.putInt(0);
		data.putInt(HEAD_LENGTH+ resultBytes.length);
		data.putShort((short) cmd);
		data.put(resultBytes);

		byte[] testR=data.array();

		Log.d("solvobex", "发送协议：<"+cmd+">"+testR.toString());
		try {
			outputStream.write(testR);
			
			outputStream.flush();
		} catch (IOException e) {
			_isRunning = false;
			e.printStackTrace();
			Log.w("solvobex", "socket断开，现在重新连接");
			EventMgr.dispatch(EventMsg.SOCKET_CLOSED);
		}
		
	}

	/**
	 * 发送心跳
	 */
	public void sendHeartBeat() {
		if (_socket == null || _socket.isConnected() == false || _isRunning == false) {
			Log.e("solvobex", "socket未初始化或未连接不能发送心跳");
			return;
		}
		
		try {
			// Sends a single byte of TCP urgent data; a failed write is reported here as an
			// IOException.
			_socket.sendUrgentData(0xFF); // 发送心跳
		} catch (IOException e) {
			_isRunning = false;
			e.printStackTrace();
			Log.w("solvobex", "socket断开，现在重新连接");
			EventMgr.dispatch(EventMsg.SOCKET_CLOSED);
		}
	}
	
	private class RunningSocket implements Runnable {				
		@Override
		public void run() {
			long testThreadID = Thread.currentThread().getId();
			Log.w("solvobex", ">>>>>>>>>>>>>>> proto read thread run: " + testThreadID);
			if (_socket == null) {
				Log.e("solvobex", testThreadID + ": socket is null, thread stop");
				_isRunning = false;
				return;
			}
			
			try {
				_socketAddress = new InetSocketAddress(_ip, _port);
				// Blocks this pool thread until the TCP connection succeeds or fails; a failure
				// lands in the IOException handler below.
				_socket.connect(_socketAddress);
				Log.i("solvobex", "Socket start connect to " + _ip + "and port:" + _port);
				dataBf.clear();
				
				outputStream = _socket.getOutputStream();
				inputStream = _socket.getInputStream();
				
				while (!_socket.isConnected()) {
					Thread.sleep(5);				
				}
				Log.i("solvobex", "Socket connected to " + _ip + "and port:" + _port);
				EventMgr.dispatch(EventMsg.SOCKET_CONNECTED);
				
				// Polls while _isRunning is set; disConnect() or any error clears the flag and
				// ends the loop.
				while(_isRunning) {
					if (outputStream == null || inputStream == null) {
						_isRunning = false;					
						_socket.close();
						Log.e("solvobex", "outputStream or inputStream is null, socket close");
						return;
					}
					
					if (_socket.isConnected() == false) {
						Log.e("solvobex", "socket has disConnect!!!");
						EventMgr.dispatch(EventMsg.SOCKET_CLOSED);
						_isRunning = false;
						return;
					}
					
					byte[] bt = InputStreamToByte(inputStream);
					if (bt.length > 0) {
						dataBf.put(bt);
						parseByte();
					}
					Thread.sleep(5);
				}
			} catch (IOException e) {				
				e.printStackTrace();
				_isRunning = false;
				Log.e("solvobex", ">>>>>>>>>>>>>>> socket shut down " + e.getMessage() + testThreadID);
				EventMgr.dispatch(EventMsg.SOCKET_CLOSED);
				
			} catch (InterruptedException e) {			
				e.printStackTrace();
				_isRunning = false;
				Log.e("solvobex", ">>>>>>>>>>>>>>> socket shut down " + e.getMessage() + testThreadID);
				EventMgr.dispatch(EventMsg.SOCKET_CLOSED);
			}
		}
	}
}
