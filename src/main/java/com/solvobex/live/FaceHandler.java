/*
 * Tracks faces in camera preview frames and draws the first face's box and landmark points onto an
 * overlay surface. Frames reach onPreviewFrame through EventMgr and are copied into the shared
 * nv21 buffer, flagged by isNV21ready. A worker thread started by work copies that buffer into
 * swapBytes, adjusts the accelerometer direction for the front camera's sensor orientation, runs
 * the tracker, rotates the results and paints them. start needs setCamera first, since it returns
 * at once without a camera. stop ends the loop, releases the tracker and removes the frame
 * handler; the nv21 array's monitor guards frame copies and the instance monitor guards tracker
 * use.
 */
package com.solvobex.live;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.utils.CameraUtil;
import com.solvobex.utils.EventMgr;
import com.sensetime.stmobileapi.STMobile106;
import com.sensetime.stmobileapi.STMobileMultiTrack106;
import com.sensetime.stmobileapi.STUtils;
import com.zalsaza.live.video.YCVideoPreview;

@SuppressWarnings("deprecation")
public final class FaceHandler {
    static boolean                      DEBUG               = false;
    private static FaceHandler          _instance;

    /**
     * Created lazily in start and destroyed in stop under the instance lock, so destory never runs
     * during a track call.
     */
    private       STMobileMultiTrack106 tracker             = null;
    private       SurfaceHolder         holder;
    private       YCVideoPreview        preview;
    private       SurfaceView           facePointView;
    /**
     * Volatile so the worker loop sees stop's request to end without taking a lock.
     */
    private volatile boolean            killed              = false;
    private       Camera                camera;
    private       Camera.PreviewCallback previewCallback;

    private Thread          thread;
    private Accelerometer   acc;

    private Matrix matrix;
    private Bitmap bitmap;

    /**
     * Latest preview frame, written by onPreviewFrame and read by the worker while each holds this
     * array's monitor; it is null after stop, and both readers check for that before locking.
     */
    private byte[]              nv21;
    /**
     * Copy handed to the tracker, so a new frame can overwrite nv21 while tracking runs.
     */
    private byte[]              swapBytes;
    /**
     * Set on each copy into nv21 and cleared when the worker takes the frame, so a frame is
     * tracked at most once and one overwritten before pickup is dropped.
     */
    private boolean             isNV21ready         = false;

    private Handler                 cameraHandler   = null;
    private Camera.CameraInfo       mCameraInfo;
    public static int               fps;

    private FaceHandler() { }

    public static FaceHandler getInstance() {
        if(_instance == null){
            synchronized (FaceHandler.class){
                if(_instance == null){
                    _instance = new FaceHandler();
                }
            }
        }
        return _instance;
    }

    public void setCamera(Camera camera,YCVideoPreview previews,SurfaceView facePointView) {
        this.camera = camera;
        this.preview = previews;
        this.facePointView = facePointView;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        this.holder = holder;
        this.holder.setFormat(PixelFormat.TRANSPARENT);
    }

    public void start() {
        if (camera == null) {
            return;
        }
        if(this.acc == null) {
            this.acc = new Accelerometer(AppGlobal.appCurActivity);
        }
        this.acc.start();
        // Both buffers hold two bytes per preview pixel, enough for an NV21 frame at 1.5 bytes per
        // pixel; onPreviewFrame copies the incoming array's full length, so frames must fit this
        // size.
        this.nv21 = new byte[AppGlobal.FACE_PREVIEW_WIDTH * AppGlobal.FACE_PREVIEW_HEIGHT * 2];
        //face
        if (this.tracker == null) {
            this.tracker = new STMobileMultiTrack106(AppGlobal.appCurActivity,STMobileMultiTrack106.ST_MOBILE_TRACKING_DEFAULT_CONFIG);
            // Up to 40 faces may be reported, but the drawing loop in work stops after the first.
            this.tracker.setMaxDetectableFaces(40);
        }
        // Reset before the worker starts, so a handler that was stopped can be started again.
        this.killed = false;
        this.swapBytes = new byte[AppGlobal.FACE_PREVIEW_WIDTH * AppGlobal.FACE_PREVIEW_HEIGHT * 2];
        this.mCameraInfo = CameraUtil.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT);
        // The frame handler is registered by its name string, so renaming onPreviewFrame also
        // requires changing this call and the one in stop.
        EventMgr.reg(EventMsg.SLEF_YC_CAMERA_PREVIEW_FRAME,this,"onPreviewFrame");
        this.work();
    }

    public void stop() {
        if(this.acc != null) {
            this.acc.stop();
            this.acc = null;
        }
        if(this.nv21 != null) {
            // Nulling inside the old array's lock waits for any copy in progress; later readers
            // see null and skip.
            synchronized (nv21) {
                this.nv21 = null;
            }
        }
        this.killed = true;
        // Same monitor the worker holds around track, so the tracker cannot be destroyed mid-call.
        synchronized (this) {
            if(this.tracker != null) {
                this.tracker.destory();
                this.tracker = null;
            }
        }
        EventMgr.del(EventMsg.SLEF_YC_CAMERA_PREVIEW_FRAME,this,"onPreviewFrame");
    }

    public void setMatrix(Matrix matrix){
        this.matrix = matrix;
    }

    private void onPreviewFrame(byte[] bytes, Camera camera){
        // Reads the field once into a local so a concurrent stop cannot leave a null to lock on.
        byte[] frame = this.nv21;
        if(frame == null) {
            return;
        }
        synchronized (frame){
            System.arraycopy(bytes,0,frame,0,bytes.length);
            this.isNV21ready = true;
        }
    }

    private void setPreviewCallback(Camera.PreviewCallback callback){
        this.previewCallback = callback;
        if(this.camera != null) this.camera.setPreviewCallback(this.previewCallback);
    }

    private void work() {
        this.thread = new Thread(){
            @Override
            public void run() {
                while (!killed){
                    if(isNV21ready){
                        // Local copy of the field for the same reason as in onPreviewFrame.
                        byte[] frame = nv21;
                        if(frame == null) {
                            continue;
                        }
                        synchronized (frame){
                            System.arraycopy(frame,0,swapBytes,0,frame.length);
                            isNV21ready = false;
                        }
                    }else{
                        continue;
                    }
                    boolean front = true;
                    int dir = Accelerometer.getDirection();
                    // front camera: flip the direction depending on sensor orientation
                    if(front && (mCameraInfo.orientation == 270 && (dir & 1) == 1
                            || mCameraInfo.orientation == 90 && (dir & 1) == 0)){
                        // XOR with 2 maps direction 0 to 2 and 1 to 3 and back; e.g. sensor
                        // orientation 270 with direction 1 sends 3 to the tracker, while
                        // orientation 90 flips only even directions, so 2 becomes 0.
                        dir ^= 2;
                    }
                    STMobile106[] stMobile106List;
                    // A null tracker means stop has run; the loop skips and then re-checks killed.
                    synchronized (FaceHandler.this) {
                        if(tracker == null) {
                            continue;
                        }
                        stMobile106List = tracker.track(swapBytes,dir,AppGlobal.FACE_PREVIEW_WIDTH,AppGlobal.FACE_PREVIEW_HEIGHT);
                    }
                    if(stMobile106List == null) {
                        continue;
                    }
                    // lockCanvas gives null when the overlay surface is not ready, and the frame
                    // is then dropped.
                    final Canvas canvas = facePointView.getHolder().lockCanvas();
                    if(canvas == null) {
                        continue;
                    }
                    // Erases the previous frame's marks to full transparency before drawing.
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    canvas.setMatrix(matrix);
                    // Orientation 270 selects the 270-degree rotation for the rect and points;
                    // every other orientation uses the 90-degree one.
                    boolean isROTATE = (mCameraInfo.orientation == 270);
                    for (int i = 0;i < stMobile106List.length ;i++){
                        Rect rect;
                        if(isROTATE){
                            rect = STUtils.RotateDeg270(stMobile106List[i].getRect(),AppGlobal.FACE_PREVIEW_WIDTH,AppGlobal.FACE_PREVIEW_HEIGHT);
                        }else {
                            rect = STUtils.RotateDeg90(stMobile106List[i].getRect(),AppGlobal.FACE_PREVIEW_WIDTH,AppGlobal.FACE_PREVIEW_HEIGHT);
                        }
                        PointF[] points = stMobile106List[i].getPointsArray();
                        for (int j = 0;j < points.length;j++){
                            if(isROTATE) {
                                points[j] = STUtils.RotateDeg270(points[j],AppGlobal.FACE_PREVIEW_WIDTH,AppGlobal.FACE_PREVIEW_HEIGHT);
                            }else {
                                points[j] = STUtils.RotateDeg90(points[j],AppGlobal.FACE_PREVIEW_WIDTH,AppGlobal.FACE_PREVIEW_HEIGHT);
                            }
                        }
                        // Drawing takes the preview height before its width, the reverse of the
                        // order given to the rotate calls.
                        STUtils.drawFaceRect(canvas,rect,AppGlobal.FACE_PREVIEW_HEIGHT,AppGlobal.FACE_PREVIEW_WIDTH,front);
                        STUtils.drawPoints(canvas,points,AppGlobal.FACE_PREVIEW_HEIGHT,AppGlobal.FACE_PREVIEW_WIDTH,front);
                        break;
                    }
                    // Reached for every canvas that lockCanvas returned, so a locked canvas is
                    // always posted.
                    facePointView.getHolder().unlockCanvasAndPost(canvas);
                }
            }
        };
        this.thread.start();
    }

}
