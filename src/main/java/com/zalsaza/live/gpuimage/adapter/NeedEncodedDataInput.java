/*
 * Moves raw frames from a producer to a listener on a dedicated thread, using a fixed pool of
 * reusable buffers. A producer takes an empty frame with getFreeFrame, fills EncoderData and pts,
 * and hands it back through EnqEncodeFrameQueue. The run loop polls the to-encode queue, passes
 * each frame's bytes to PushRawData, and returns the frame to the free queue. The two queues share
 * the same frame objects, so a frame is meant to be in only one place at a time.
 */
package com.zalsaza.live.gpuimage.adapter;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

class NeedEncodedDataInput extends Thread {
    private DoublescreenRender.OnHardEncodeWaySyncListener mListener;
    private volatile boolean mQuit = false;
    private bufferqueue mBq;
    private int mWidth;
    private int mHeight;
    private static String TAG = "x264EncoderThread";



    public class NeedEncodedFrame
    {
        ByteBuffer EncoderData;
        long      pts;
        public NeedEncodedFrame( int buffersize )
        {
            EncoderData = ByteBuffer.allocate(buffersize);

        }
    }

    public class bufferqueue
    {
        /**
         * Caps each queue and the whole pool at two frames.
         */
        private final int FrameNum = 2;
        LinkedBlockingQueue<NeedEncodedFrame> frameToEncodeQueue = new LinkedBlockingQueue<NeedEncodedFrame>(FrameNum);
        LinkedBlockingQueue<NeedEncodedFrame> FreeframeQueue = new LinkedBlockingQueue<NeedEncodedFrame>(FrameNum);

        public bufferqueue( int w, int h )
        {
            for (int i = 0; i < FrameNum; i++) {
                // Each buffer holds w*h*3/2 bytes; for 640x480 that is 640*480*3/2 = 460800.
                NeedEncodedFrame frame = new NeedEncodedFrame(w * h * 3 / 2);
                FreeframeQueue.offer(frame);
            }
        }
        //将待编码队列头部的一个编码完成后剔除
        public NeedEncodedFrame getEncodeFrame()
        {
            NeedEncodedFrame frameOut = null;
            // Peek then poll under the queue's lock, so the head is taken without blocking and
            // null is returned when the queue is empty.
            synchronized (frameToEncodeQueue) {
                frameOut = frameToEncodeQueue.peek();
                if(frameOut == null)
                    {
                        frameOut = null;
                    }
                    else {
                        frameToEncodeQueue.poll();
                    }
            }
            return frameOut;
        }
        //将编码完成后的数据放回空闲数据
        public void retFreeFrame( NeedEncodedFrame frame )
        {
            synchronized (FreeframeQueue) {
                // A frame offered when two are already free is logged and not stored.
                if (FreeframeQueue.size() >= FrameNum) {
                    Log.w(TAG, "FreeframeQueue full");
                } else {
                    FreeframeQueue.offer(frame);
                }
            }
            return;
        }
        //将第一个空闲队列给到原始数据接受者
        public NeedEncodedFrame getFreeFrame()
        {
            NeedEncodedFrame frameOut = null;
            synchronized (FreeframeQueue) {
                frameOut = FreeframeQueue.peek();
                if(frameOut == null)
                {
                    frameOut = null;
                }
                else
                {
                    FreeframeQueue.poll();
                }
            }
            return frameOut;
        }
        //将原始输入数据放入待编码队列
        public void retEncodeFrame( NeedEncodedFrame frame )
        {
            synchronized (frameToEncodeQueue) {
                // When two frames are already waiting, the offered frame is neither queued nor put
                // back in the free queue.
                if( frameToEncodeQueue.size() < FrameNum)
                {
                    frameToEncodeQueue.offer(frame);
                }
            }
            return;
        }

    }

    public NeedEncodedDataInput( DoublescreenRender.OnHardEncodeWaySyncListener lis, int w, int h)
    {
        super(TAG);
        mBq = new bufferqueue( w, h);
        mListener = lis;
        mWidth = w;
        mHeight = h;
        // The thread starts inside the constructor, after the pool and fields are set.
        this.start();
    }

    public void run()
    {
        while( !mQuit )
        {
            // Returns null at once when nothing is queued, so the loop keeps polling without
            // waiting.
            NeedEncodedFrame frame = mBq.getEncodeFrame();
            if( frame != null)
            {
                if( mListener != null)
                {
                    // The length passed is the full backing array, not how many bytes the producer
                    // wrote.
                    mListener.PushRawData(frame.EncoderData.array(), frame.EncoderData.array().length, frame.pts, mWidth, mHeight, 0);
                }
                mBq.retFreeFrame(frame);
            }
        }
    }

    public NeedEncodedFrame getFreeFrame () {return mBq.getFreeFrame();};

    public void EnqEncodeFrameQueue (NeedEncodedFrame frame ) {mBq.retEncodeFrame(frame);};

    public void shutdown()
    {
        // The volatile flag is read at the top of the loop, so a frame already being pushed
        // finishes first; the thread is not joined.
        mQuit = true;
    }
}
