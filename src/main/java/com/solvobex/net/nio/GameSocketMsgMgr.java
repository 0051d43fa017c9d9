/*
 * Runs the socket's I/O loop on its own thread. Every 30 ms it polls the selector, completes the
 * pending connect, and hands readable and writable events to a pool of handler threads. isReading
 * and isWriting each allow at most one read and one write in flight; each flag is set before its
 * handler is queued or registered and cleared in that handler's finally block. Each received frame
 * is a 4-byte length and a 2-byte command, followed by length minus 6 body bytes, decoded through
 * ProtoBfMap and passed to EventMgr.dispatch.
 */
package com.solvobex.net.nio;

import android.util.Log;

import com.solvobex.net.nano.ProtoBfMap;
import com.solvobex.utils.EventMgr;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class GameSocketMsgMgr extends Thread{
	private final int HEAD_LENGTH = 6;///短序列 2
	private final boolean sequenceLen = true;//true=>长度4字节,false=>长度2字节
	private final int SEQUENCE_LENGTH = 4;//长度4字节,short长度2字节
	private final int HEAD_TOTAL_LEN = 10;//HEAD_LEN+SEQUENCE_LEN
	private final int cmd = 0;//短序列=0
	/**
	 * Holds a partly read header across handler runs, so a header split over two reads is resumed
	 * rather than restarted.
	 */
	private ByteBuffer headBf = ByteBuffer.allocate(HEAD_LENGTH);
	private final int MAX_DATA_LEN = 2*1024*1024;
	private ByteBuffer dataBf = ByteBuffer.allocate(MAX_DATA_LEN);
	private SocketChannel socketChannel = null;
	private Selector selector = null;
	private boolean stop = false;
	private byte[] array = new byte[1024];
	/**
	 * Five core and up to ten threads with a 20-slot queue. Under the default policy, execute
	 * throws RejectedExecutionException once all of these are full.
	 */
	private ThreadPoolExecutor threadPool = new ThreadPoolExecutor(5, 10, 200, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(20));
	private AtomicBoolean isWriting = new AtomicBoolean(false);
	private AtomicBoolean isReading = new AtomicBoolean(false);
	private PackageQueue _packageQueue;
	public GameSocketMsgMgr(SocketChannel sc, Selector slt){
		socketChannel = sc;
		selector = slt;
		_packageQueue = new PackageQueue();
	}
	@Override
	public void run() {
		try {
			while (!stop) {
				if(!socketChannel.isOpen()){
					Log.w("solvobex", "socket意外中断现在重连");
					return;
				}
				// The 30 ms timeout makes the loop recheck stop and the channel state even when no
				// key is ready.
				if (selector.select(30) > 0) {
					doSelector();
				}
			}
		} catch (IOException e) {
			Log.e("solvobex", "PackageBuilder run error: IOException");
		}
	}
	/**
	 *检查服务是否运行
	 *@return true 运行中
	 */
	public boolean isRunning(){
		return !stop;
	}
	public void stopClient() {
		// stop is set first so this loop and a header read in progress both exit. shutdown lets
		// queued handlers finish but accepts no new ones.
		stop = true;
		threadPool.shutdown();
		try {
			if(socketChannel != null){
				socketChannel.socket().close();
				socketChannel.close();
			}
			if(selector != null){
				selector.close();
			}
			Log.i("solvobex", "socket closed");
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("solvobex", "Channel closed to failed: IOException");
		}
	}
	/**
	 * @Title: doSelector
	 * @Description: 多路复用器处理就绪Channel
	 * @return void 返回类型
	 */
	private void doSelector() {
		Iterator<SelectionKey> it = selector.selectedKeys().iterator();
		SelectionKey key = null;
		while (it.hasNext()) {
			try {
				key = it.next();
				// The selector never empties its selected-key set by itself, so without this
				// removal the same key would be handled again after the next select.
				it.remove();
				if (key.isReadable()){
					//处理接收数据请求
					SocketChannel socketChannel = (SocketChannel) key.channel();
					//如果当前正在接收数据时重新read，线程会阻塞，这里需要等待前一个接收完毕后再接收
					if(isReading.get()){
						// The key keeps read interest, so skipping it here lets a later select
						// report it again once the running read clears the flag.
						Thread.sleep(5);
						continue;
					}
					isReading.set(true);
					threadPool.execute(new ReceiveMessageHandler(socketChannel));
				}else if(key.isWritable()){
					//这里可以加上队列，等得到返回消息过后再写入下一条信息
					Object requestMessage = key.attachment();//获取用register时设定的参数
					SocketChannel socketChannel = (SocketChannel) key.channel();
					// Interest goes back to read before the send runs, so the selector stops
					// reporting the key as writable and watches for the reply.
					key.interestOps(SelectionKey.OP_READ);
					threadPool.execute(new SendMessageHandler(socketChannel, requestMessage));
				}else if(key.isConnectable()){
					// 连接就绪事件,为监听连接就绪的通道
					SocketChannel sc = (SocketChannel) key.channel();
					sc.finishConnect();
					// Registering an already registered channel with the same selector replaces
					// its interest set, here OP_CONNECT with OP_READ.
					sc.register(selector,SelectionKey.OP_READ);  // 完成连接
					Log.i("solvobex", "Socket Has been successfully connected");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.e("solvobex","客户端启动或运行异常[start]："+e.getMessage());
				stopClient();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("solvobex","客户端启动或运行异常[start]："+e.getMessage());
				stopClient();
			} finally {
				// For example, with interest read plus write (5) and ready write (4), 5 & ~(4 &
				// ~1) leaves 1, so only read interest remains.
				if(key!=null){
					// Removes the handled ready ops other than OP_READ from the interest set; a
					// readable key reported again while its task reads is skipped by isReading.
					key.interestOps(key.interestOps() & ~(key.readyOps() & ~SelectionKey.OP_READ));
				}
			}
		}
	}
	//发消息
	public void writeData(Object requestMessage) {
		// Spins in 5 ms sleeps until no other write is pending. The winner owns the flag until
		// SendMessageHandler's finally or the catch below releases it.
		while(!isWriting.compareAndSet(false, true)){
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			isWriting.set(true);
			// Re-registering replaces the interest set with write only and attaches the message.
			// doSelector passes that attachment to the send handler.
			socketChannel.register(selector, SelectionKey.OP_WRITE, requestMessage);
		} catch (Exception e) {
			isWriting.set(false);
			System.out.println("客户端注册写通道异常：" + e.getMessage());
		}
	}
	//接收消息器
	private class ReceiveMessageHandler implements Runnable {
		private SocketChannel client;//通道
		private ReceiveMessageHandler(SocketChannel client){
			this.client = client;
		}
		@Override
		public void run() {
			try {
				long testThreadID = Thread.currentThread().getId();
				Log.w("solvobex", ">>>>>>>>>>>>>>> proto read thread run: "+testThreadID);

				// Bytes still needed for the 6-byte header: if an earlier run stopped after 4
				// bytes, position is 4 and len is 2.
				int len = (sequenceLen?HEAD_LENGTH:HEAD_LENGTH - 2) - headBf.position();//排除短序列
				// -1 means end of stream and 0 means no bytes are ready on the non-blocking
				// channel; on 0 the header bytes read so far stay in headBf for the next read.
				while(len > 0 && !stop){
					int readLen = client.read(headBf);
					if(readLen < 0){
						Log.e("solvobex", "(testThreadID)proto read len wrong!readLen=" + readLen);
						stopClient();
						return;
					}
					if(readLen == 0){
						Log.e("solvobex", "(testThreadID)proto read wrong threadID=" + Thread.currentThread().getId() + "readLen == 0");
						return;
					}
					len -= readLen;
				}

				headBf.flip();
				// With sequenceLen true, a header of length 26 and command 5 gives dataLen 20 and
				// cmdInt 5. getShort is signed, so commands above 32767 come out negative.
				int dataLen = sequenceLen?headBf.getInt()-HEAD_LENGTH:headBf.getShort() - HEAD_LENGTH+2;
				int cmdInt = sequenceLen?headBf.getShort():cmd;
				headBf.clear();

				if(dataLen < 0 || dataLen > MAX_DATA_LEN){
					Log.e("solvobex", "(testThreadID)proto data len wrong!dataLen=" + dataLen);
					return;
				}

				Log.w("solvobex", ">>>>>>>>>>>>>>> proto read thread run1: "+Thread.currentThread().getId());

				// A buffer of exactly dataLen bytes lets array() below return just the body.
				dataBf = ByteBuffer.allocate(dataLen);
				while(dataBf.hasRemaining())
				{
					// Reads that return 0 are retried at once, so this worker keeps polling until
					// the whole body has arrived.
					int readLen = client.read(dataBf);
					if(readLen < 0){
						Log.e("solvobex", "(testThreadID)proto read len wrong!readLen=" + readLen);
						return;
					}
				}
				byte[] arr = dataBf.array();

				// deCodeMsg returns null for an unregistered or undecodable command, and that null
				// is what gets dispatched.
				EventMgr.dispatch(cmdInt, ProtoBfMap.deCodeMsg(cmdInt, arr));

				Log.d("solvobex", "(testThreadID)recieve msg, msgNo="+cmdInt+", "+arr);

			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("客户端接收数据失败：" + e);
			}finally {
				// Runs on every exit, early returns included, so doSelector can start the next
				// read.
				isReading.set(false);
			}
		}
	}


	/**由线程池向客户端发送消息*/
	private class SendMessageHandler implements Runnable {
		private SocketChannel client;
		private Object requestMessage;
		private SendMessageHandler(SocketChannel client,Object requestMessage){
			this.client = client;
			this.requestMessage = requestMessage;
		}
		@Override
		public void run() {
			long testThreadID = Thread.currentThread().getId();
			Log.w("solvobex", "<<<<<<<<<<<<<<<< proto write thread run: "+testThreadID);

			//开始写数据
			try {
				if(requestMessage == null)return;
				byte[] requestMessageByteData = null;
				// A byte[] is sent as is and a String as its default-charset bytes. Any other type
				// leaves the data null and nothing is sent.
				if(requestMessage instanceof byte[]){
					requestMessageByteData = (byte[]) requestMessage;
				}else if(requestMessage instanceof String){
					requestMessageByteData = ((String) requestMessage).getBytes();
				}
				if(requestMessageByteData == null || requestMessageByteData.length == 0){
					System.out.println("客户端发送的数据为空");
					return;
				}

				ByteBuffer bf = ByteBuffer.allocate(requestMessageByteData.length+HEAD_TOTAL_LEN);

				bf.putInt(0);
				// For a 12-byte message, the frame is four zero bytes, a length field of 16, then
				// the 12 bytes: 20 bytes written into a 22-byte buffer.
				bf.putInt(requestMessageByteData.length-2+HEAD_LENGTH);
				bf.put(requestMessageByteData);
				// flip sets the limit to the 20 bytes actually written, so the two unused bytes at
				// the end are not sent.
				bf.flip();
				byte[] arr = bf.array();

				// A non-blocking write may take only part of the buffer, so it repeats until
				// nothing remains.
				while(bf.hasRemaining()){
					client.write(bf);
				}
			} catch (Exception e) {
				System.out.println("客户端发送数据失败：["+e.getMessage()+"]");
			}finally{
				// Releases the write flag on every path so the next writeData can register.
				isWriting.set(false);
			}
		}
	}
}
