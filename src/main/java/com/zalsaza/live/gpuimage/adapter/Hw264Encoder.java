package com.zalsaza.live.gpuimage.adapter;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.solvobex.consts.PhoneConst;
import com.zalsaza.live.ChannelSession;
import com.zalsaza.live.utils.YCLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Wraps a MediaCodec H.264 encoder that takes its input from a Surface. Every codec call runs on
 * one looper thread and is reached only through messages, so calls never overlap.
 */
public class Hw264Encoder {
    private static final boolean VERBOSE = false;           // lots of logging
    private static final String TAG = "dtr";

    private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video
    private static final int IFRAME_INTERVAL = 3;          // 3 seconds between I-frames
    private int mFrameRate;
    private EncoderThread mEncoderThread;
    private Surface mInputSurface = null;
    /**
     * Listener that receives this encoder's output.
     */
    private DoublescreenRender.OnHardEncodeWaySyncListener mListener;
    private int mWidth;                                                                     //视频宽度
    private int mHeight;                                                                    //视频长度
    private int mBitRate;                                                                   //码率

    /**
     * Starts the encoder thread and waits until it is ready.
     */
    public Hw264Encoder( int width, int height, int aBitRate, int frameRate, DoublescreenRender.OnHardEncodeWaySyncListener lis)
            throws IOException {
        YCLog.info(this, "Java initDecode width:" + width + " height:" +height + " bitrate:" + aBitRate);
        mListener = lis;
        mWidth = width;
        mHeight = height;
        mBitRate = aBitRate;                   //码率
        mFrameRate = frameRate;                     //帧率

        mEncoderThread = new EncoderThread();
        mEncoderThread.start();
        // Blocks until the thread has built its Handler. getHandler() throws before that point, so
        // the public methods can be used once this returns.
        mEncoderThread.waitUntilReady();

    }

    public void setBitrate(int aBitRate) {
        YCLog.info(this, "dynamic bitrate:" + aBitRate);

        // Changing the bitrate at runtime through setParameters needs API 19. Below that, the
        // request is dropped without notice.
        if ( Build.VERSION.SDK_INT < 19 ) {
            return ;
        }
        // sdk >= 19
        EncoderThread.EncoderHandler handler = mEncoderThread.getHandler();
        handler.sendMessage(handler.obtainMessage( EncoderThread.EncoderHandler.MSG_SETBITRATE, aBitRate, 0 ));
    }
    /**
     * Returns the encoder's input surface.
     */
    public Surface getInputSurface() {
        // Stays null until the first frameAvailableSoon message has been handled, because the
        // codec is only configured lazily from drainEncoder.
        return mInputSurface;
    }

    /**
     * Releases encoder resources.  May be called after partial / failed initialization.
     */
    public void shutdown() {
        YCLog.info(this, "encoder shutdown");
        EncoderThread.EncoderHandler handler = mEncoderThread.getHandler();
        // The end-of-stream message is queued before the shutdown message, so its drain runs
        // before the looper quits.
        handler.sendMessage(handler.obtainMessage(EncoderThread.EncoderHandler.MSG_ENDSTREAM));
        handler.sendMessage(handler.obtainMessage(EncoderThread.EncoderHandler.MSG_SHUTDOWN));

        try {
            // Waits for run() to leave its loop and release the codec on the encoder thread.
            mEncoderThread.join();
        } catch (InterruptedException ie) {
            YCLog.error(this, "Encoder thread join() was interrupted");
        }
    }

    /**
     * Notifies the encoder thread that a new frame will shortly be provided to the encoder.
     * <p>
     * There may or may not yet be data available from the encoder output.  The encoder
     * has a fair mount of latency due to processing, and it may want to accumulate a
     * few additional buffers before producing output.  We just need to drain it regularly
     * to avoid a situation where the producer gets wedged up because there's no room for
     * additional frames.
     * <p>
     * If the encoder is in async mode, we want to have output buffers available shortly
     * after the frame is produced.  We could just go ahead and drain the output, but
     * that can introduce some jitter in the output by adding a variable amount of
     * processing time.  Instead, we send a message to the encoder thread that triggers
     * the output drain.  Because this thread has been sitting in a message queue somewhere
     * (in a fairly deterministic state), the time between the frame arriving and the
     * message being processed should be fairly consistent, reducing the variation
     * in encoder output time.
     * <p>
     * If you're not converting Surface frames, or if the encoder is configured in a different
     * mode, this can just be a no-op.
     */
    public void frameAvailableSoon(boolean isEncPaused) {
        // Throws if the thread is not ready yet or has already shut down.
        EncoderThread.EncoderHandler handler = mEncoderThread.getHandler();
        handler.sendMessage(handler.obtainMessage(EncoderThread.EncoderHandler.MSG_FRAME_AVAILABLE_SOON,
                isEncPaused ? 1 : 0, 0));

    }

    /**
     * Thread that handles encoder work.
     */
    private class EncoderThread extends Thread {
        private MediaCodec mEncoder = null;
        private MediaCodec.BufferInfo mBufferInfo;
        private EncoderHandler mHandler;
        private int mFrameNum;

        private final Object mLock = new Object();          // guards mReady/mHandler
        private volatile boolean mReady = false;
        private boolean mEncoderInit = false;
        /** 编码器输出buffer的格式 */
        private MediaFormat mEncodedFormat;

        /**
         * Constructor.
         * 构造函数
         */
        public EncoderThread() {
            mEncoder = null;
            setName("HwSurfaceEncoder");
            mBufferInfo = new MediaCodec.BufferInfo();
        }
        public void endEncode(){
            drainEncoder(true, false);
            return;
        }

    /*Thread.start() → Runnable.run() → Looper.prepare() → Handler’s two methods → Looper.loop()*/

        @Override
        public void run() {
            //调用Looper.prepare()为本线程准备消息队列，并绑定到本线程（该线程创建了一个线程绑定的Looper和一个线程绑定的MessageQueue）
            Looper.prepare();

            //创建一个与线程关联上的handler，
            mHandler = new EncoderHandler(this);    //这里将(*this*)作为创建Handler，因此当前只能向当前线程发送Message(因为该handle绑定的是刚才创建的线程绑定的Looper和MessageQueue)，若向其他的handle发送消息，则会向其他线程发送消息

            Log.d(TAG, "encoder thread ready");
            // The notify happens under the same lock as the wait, so waitUntilReady cannot miss
            // the signal.
            synchronized (mLock) {
                mReady = true;
                mLock.notify();    // signal waitUntilReady()，令其等待返回“已创建Handler”
            }

            Looper.loop();                          //使线程内进入等待消息队列状态

            // The codec is stopped and released on the thread that created it, and only after the
            // message loop has ended.
            if (mEncoder != null) {                 //退出循环后处理
                mEncoder.stop();
                mEncoder.release();
                mEncoder = null;
            }
            if (mInputSurface != null) {
                mInputSurface.release();
                mInputSurface = null;
            }
            // Clearing mReady makes any later getHandler() call throw, instead of handing out a
            // Handler whose looper is dead.
            synchronized (mLock) {
                mReady = false;
                mHandler = null;
            }
            Log.d(TAG, "looper quit");
        }

        /**
         * Prepares the encoder.
         * 准备编码器。初始化配置参数
         */
        private void configureEncoder() {
            // Runs at most once after a success. After a failure mEncoderInit stays false, so the
            // next drain tries again.
            if ( !mEncoderInit ) {
                try {
                    MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
                    // Set some properties.  Failing to specify some of these can cause the MediaCodec configure() call to throw an unhelpful exception.
                    // 一些属性。不指定其中一些可能导致mediacodec配置调用抛出无用的异常
                    // COLOR_FormatSurface，这是编码器在使用surface模式下输入所要求的格式
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                    format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);      // 码率
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);  // 帧率
                    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

                    try {
                        // Create a MediaCodec encoder, and configure it with our format.  Get a Surface
                        // we can use for input and wrap it with a class that handles the EGL work.
                        // 使用我们设置的format创建一个编码器，我们得到一个用于输入的Surface，使用EGL进行处理
                        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
                    } catch (IOException ex) {
                        Log.e(TAG, "createEncoderByType IOException");
                        // mEncoder stays null here, so drainEncoder returns early until a later
                        // attempt succeeds.
                        return;
                    }
                    // 1. find highest profile 2. find highest level
                    int mProfile = 0;
                    int mLevel = 0;
                    MediaCodecInfo.CodecProfileLevel[] profileLevels = mEncoder.getCodecInfo().getCapabilitiesForType(MIME_TYPE).profileLevels;
                    // Keeps the highest profile up to High444 and, within that profile, its
                    // highest level. Example: Baseline/4.1, High/3.1 and High/5.1 give High/5.1,
                    // which is then capped to 4.2 below.
                    for (MediaCodecInfo.CodecProfileLevel profileLevel : profileLevels) {
                        if (profileLevel.profile <= MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444) {
                            if (mProfile < profileLevel.profile) {
                                mProfile = profileLevel.profile;
                                mLevel = profileLevel.level;
                            }else if (mProfile == profileLevel.profile && mLevel < profileLevel.level) {
                                mProfile = profileLevel.profile;
                                mLevel = profileLevel.level;
                            }
                        }
                    }
                    // When no usable profile is listed, profile and level are left for the codec
                    // to choose.
                    if (mProfile > 0) {
                        if( mLevel > MediaCodecInfo.CodecProfileLevel.AVCLevel42 )
                        {
                            mLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel42;
                        }
                        format.setInteger(MediaFormat.KEY_PROFILE, mProfile);
                        format.setInteger(MediaFormat.KEY_LEVEL, mLevel);
                    }
                    mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    // MediaCodec requires createInputSurface after configure and before start.
                    mInputSurface = mEncoder.createInputSurface();
                }catch (IllegalStateException e){
                    Log.e(TAG, "########################### warning #########################################");
                    mEncoder.release();
                    mEncoderInit = false;
                    mInputSurface = null;
                    mEncoder = null;
                    return;
                }

                mEncoder.start();

                mEncoderInit = true;
            }
        }

        /**
         * Thread ready判断
         */
        public void waitUntilReady() {
            synchronized (mLock) {
                // The loop guards against spurious wakeups. Interrupts are swallowed, so the wait
                // continues until the thread is ready.
                while (!mReady) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException ie) { /* not expected */ }
                }
            }
        }


        /**
         * Returns the Handler used to send messages to the encoder thread.
         */
        public EncoderHandler getHandler() {
            synchronized (mLock) {
                // Confirm ready state.
                if (!mReady) {
                    throw new RuntimeException("not ready");
                }
            }
            return mHandler;
        }

        private class EncoderHandler extends Handler {
            public static final int MSG_FRAME_AVAILABLE_SOON = 1;
            public static final int MSG_SETBITRATE = 2;
            public static final int MSG_SHUTDOWN = 3;
            public static final int MSG_ENDSTREAM = 4;

            //使用弱引用持有Thread对象
            private WeakReference<EncoderThread> mWeakEncoderThread;

            public EncoderHandler(EncoderThread et) {
                mWeakEncoderThread = new WeakReference<EncoderThread>(et);
            }


            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;

                EncoderThread encoderThread = mWeakEncoderThread.get();
                if (encoderThread == null) {
                    Log.w(TAG, "EncoderHandler.handleMessage: weak ref is null");
                } else {
                    switch (what) {
                        case MSG_FRAME_AVAILABLE_SOON:
                            encoderThread.frameAvailableSoon(msg.arg1 != 0);
                            break;
                        case MSG_SETBITRATE:
                            encoderThread.setBitrate(msg.arg1);
                            break;
                        case MSG_ENDSTREAM:
                            encoderThread.endEncode();
                            break;
                        case MSG_SHUTDOWN:
                            encoderThread.shutdown();
                            break;
                        default:
                            // An unknown message code throws on the encoder thread and ends its
                            // loop.
                            throw new RuntimeException("unknown message " + what);
                    }
                }
            }
        }

        public void setBitrate(int aBitrate) {
            Bundle bundle = new Bundle();
            bundle.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, aBitrate);
            // Ignored until the codec exists. configureEncoder always uses the constructor's
            // bitrate, not this value.
            if (mEncoder != null) {
                mEncoder.setParameters(bundle);
            }
        }

        public void drainEncoder(boolean endOfStream, boolean isEncPaused)
        {
            // The first drain also creates, configures and starts the codec.
            configureEncoder();
            if( mEncoder == null )
            {
                return;
            }
            // While paused, encoded output is left inside the codec rather than read out.
            if(isEncPaused){
                //drop data
                return ;
            }
            //1 是否到达list尽头

            if (endOfStream) {
                mEncoder.signalEndOfInputStream();
            }

            ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();

            while (true) {
                int encoderStatus;
                try {
                    // A timeout of 0 makes this a non-blocking poll.
                    encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);                   //视频异常则关闭
                }catch(Exception ex){
                    Log.e(TAG, "Uncaught Exception:" + ex.toString());
                    return ;
                }
                // At end of stream the loop keeps polling until the END_OF_STREAM flag appears.
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // 未立即获得可用输出缓冲
                    if (!endOfStream) {
                        break; // out of while
                    }
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not expected for an encoder
                    encoderOutputBuffers = mEncoder.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once 编码器输出buffer格式改变，在接受缓存之前发生，且值发生一次
                    mEncodedFormat = mEncoder.getOutputFormat();
                    Log.d(TAG, "encoder output format changed: " + mEncodedFormat);
                } else if (encoderStatus < 0) {
                    Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                    // let's ignore it
                } else {
                    ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                    if (encodedData == null) {
                        throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                                " was null");
                    }
                    // Codec config data is sent to the header callback. Its size is then set to 0
                    // so it is not also sent as a frame.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Hw264Encoder.this.mListener.OnEncodedHeaderAvailable(encodedData, mBufferInfo.offset, mBufferInfo.size);
                        mBufferInfo.size = 0;
                    }
                    if (mBufferInfo.size != 0)
                    {
                        encodedData.position(mBufferInfo.offset);
                        encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                        // Converts microseconds to milliseconds and adds 6000. For example,
                        // 2,500,000 µs gives 2500 + 6000 = 8500.
                        long pts = mBufferInfo.presentationTimeUs/1000 + 6000;

                        mListener.OnEncodedDataAvailable(encodedData, mBufferInfo.offset,mBufferInfo.size, ChannelSession.getTickCountLong(), pts );
                    }

                    // The buffer goes back to the codec right after the callback, so listeners
                    // must not keep encodedData beyond the call.
                    mEncoder.releaseOutputBuffer(encoderStatus, false);
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                        break;      // out of while
                    }
                }
            }

        }

        void shutdown() {
            YCLog.info(this, "shutdown");
            Looper looper = Looper.myLooper();
            if (looper != null) {
                // quitSafely needs API 18. It still runs messages that are already due, whereas
                // quit discards every pending message.
                if( PhoneConst.ANDROID_API_LEVEL > 17) {
                    looper.quitSafely();
                }else {
                    looper.quit();
                }
            }
        }

        void frameAvailableSoon(boolean isEncPaused) {
            drainEncoder(false, isEncPaused);
        }
    }
}
