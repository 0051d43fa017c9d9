/*
 * Opens a non-blocking TCP connection to the address fixed in the constructor. It hands the
 * channel and a new Selector to a GameSocketMsgMgr thread, which finishes the connect and carries
 * all reads and writes. connect stops any earlier manager first, so each call starts from a fresh
 * channel, selector and thread. isRunning reports the current manager's stop state and is false
 * before the first connect.
 */
package com.solvobex.net.nio;

import android.util.Log;

import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class GameNioSocket {
	private SocketChannel _socketChannel;
	private boolean _stop = false;
	private int _port = 0;
	private String _ip = "";
	private Selector _selector = null;
	private SocketAddress _socketAddress = null;
	private GameSocketMsgMgr _sockMsgMgr = null;


	public GameNioSocket()
	{
		_ip = "172.27.24.23";
		_port = 8082;
	}

	public void connect(){
		// Stopping the old manager closes its channel and selector before new ones replace these
		// fields.
		disConnect();
		try {
			openSocketChannel();
			if(_socketChannel.isOpen()){
				_stop = true;
				getSelector();
				// Registration works only because openSocketChannel made the channel non-blocking.
				// OP_CONNECT is watched because a non-blocking connect can return before the
				// connection completes.
				_socketChannel.register(_selector, SelectionKey.OP_CONNECT);
				_sockMsgMgr = new GameSocketMsgMgr(_socketChannel,_selector);
				_sockMsgMgr.start();
				Log.i("solvobex","Socket start connected to " + _ip + "and port:" + _port);
			}else{
				_socketChannel.close();
			}
		} catch (ClosedChannelException ex) {
			Log.e("solvobex", "Channel is closed: ClosedChannelException");
		}catch(java.io.IOException ex){
			Log.e("solvobex", "Connet is failed or time out,the system will automatically re-connected : IOException");
		}
	}
	/**打开socket通道*/
	private void openSocketChannel(){
		try {
			_socketAddress = new InetSocketAddress(_ip,_port);
			_socketChannel = SocketChannel.open();
			_socketChannel.configureBlocking(false);
			_socketChannel.connect(_socketAddress);
		} catch (ClosedChannelException ex) {
			Log.e("solvobex", "Channel is closed: ClosedChannelException");
		}catch(java.io.IOException ex){
			Log.e("solvobex", "Connet is failed or time out,the system will automatically re-connected : IOException");
		}
	}
	/**获取多路复用器*/
	private void getSelector(){
		try {
			_selector = Selector.open();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("solvobex", "Open to selector failed: IOException");
		}
	}
	/**检查socket服务状态*/
	public boolean isRunning(){
		return (_sockMsgMgr != null && _sockMsgMgr.isRunning()) ? true : false;
	}
	public void disConnect()
	{
		if(_sockMsgMgr != null)
		{
			_sockMsgMgr.stopClient();
		}
	}
	public void writeData(int msgNo, MessageNano msg)
	{
	}



}
