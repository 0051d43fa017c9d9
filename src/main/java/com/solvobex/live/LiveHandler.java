/*
 * Runs a live session: signal-server login and logout, camera and microphone requests to YCMedia,
 * beauty filter choice and H.264 encoder settings. The constructor registers the instance as
 * YCMedia's camera status listener, so preview lifecycle callbacks land here. onPreviewCreated
 * passes the preview and the overlay surface on through EventMgr, and onPreviewStartSuccess
 * reapplies the stored beauty type. Session state lives in statics here and in AppGlobal and
 * PermisionUtil, which the login, logout and device methods update. Each video quality method
 * builds a base map from commonConfigs and overrides the same keys with its own values.
 */
package com.solvobex.live;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.PhoneConst;
import com.solvobex.data.TokenInfo;
import com.solvobex.utils.CameraUtil;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.LogFile;
import com.solvobex.utils.PermisionUtil;
import com.solvobex.utils.UIUtil;
import com.zalsaza.live.YCMedia;
import com.zalsaza.live.YCMediaRequest;
import com.zalsaza.live.utils.Hw264Config;
import com.zalsaza.live.video.YCCameraStatusListener;
import com.zalsaza.live.video.YCVideoPreview;
import com.zalsaza.live.yyproto.ProtoReq;
import com.ycsignal.outlet.IProtoMgr;

import java.util.HashMap;
import java.util.Map;

import yc.co.cyberagent.android.gpuimage.GPUImageBeautyFaceFilter;
import yc.co.cyberagent.android.gpuimage.GPUImageFilter;

// 直播信令、摄像头与麦克风处理类
public class LiveHandler implements YCCameraStatusListener {
    /**
     * When true, onPreviewCreated shrinks the preview to a third of the screen in the lower right.
     */
    public static boolean       IsHalf              = false;
    /**
     * Shared session token; connectLive sets it, and reconnect, leave and logout read it.
     */
    public static TokenInfo     token;
    private static LiveHandler  _instance;
    /**
     * Index into filters or NO_BEAUTY; the default 1 picks the 5.0 filter and survives across
     * previews.
     */
    public static int           beautyType          = 1;

    private static final int    NO_BEAUTY = -1;

    private YCVideoPreview      previewView;
    private SurfaceView         surfaceViewOverlap;
    private Matrix              matrix              = new Matrix();

    /**
     * Strengths 3.0, 5.0 and 7.0 at indexes 0 to 2; updateBeauty wraps at this length.
     */
    private GPUImageBeautyFaceFilter[] filters = new GPUImageBeautyFaceFilter[] {new GPUImageBeautyFaceFilter(3.0f),new GPUImageBeautyFaceFilter(5.0f),new GPUImageBeautyFaceFilter(7.0f)};
    /**
     * Base GPUImage filter, used when beauty is off or OpenGL ES is below 2.0.
     */
    private GPUImageFilter empty = new GPUImageFilter();

    public LiveHandler() {
        YCMedia.getInstance().setCameraStatusListener(this);
    }

    public void setSurfaceViewOverlap(SurfaceView surfaceViewOverlap) {
        this.surfaceViewOverlap = surfaceViewOverlap;
        // Putting the overlay above the window with a translucent format lets marks drawn on it
        // show over the camera preview.
        this.surfaceViewOverlap.setZOrderOnTop(true);
        this.surfaceViewOverlap.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    public void connectLive(TokenInfo tokenInfo){
        if(tokenInfo == null){
            UIUtil.addDebugInfo("信令登陆 <异常!> token为空");
            return;
        }
        // Stored before signalLogin, which reads token.token from this static field.
        LiveHandler.token = tokenInfo;
        UIUtil.addDebugInfo("信令登陆 sid="+LiveHandler.token.sid+",uid="+AppGlobal.account.uid);
        AppGlobal.account.sid = LiveHandler.token.sid;
        this.signalLogin();
    }

    public void leaveChannel(){
        if(token != null) {
            ProtoReq.SessLeaveReq sessLeaveReq = new ProtoReq.SessLeaveReq(token.sid);
            sessLeaveReq.topSid = token.sid;
            sessLeaveReq.appToken = token.tokenStr;
            int ret = IProtoMgr.instance().sendRequest(sessLeaveReq.getBytes());
            Log.d("solvobex",String.format("信令 申请切换频道：ret=%d", ret));
        }
    }

    public void againConnectLive(final int type){
        // Reconnects only inside a game room and when no signal request is pending; type only
        // picks the debug message, 0 for the signal server and any other value for the media
        // server.
        if(AppGlobal.InGameRoom){
            if(!AppGlobal.isSignalReqing){
                if(AppGlobal.signalLoginSucess){
                    // When already logged in, logs out and then back in with the stored token;
                    // otherwise runs a full connectLive with it.
                    this.leaveYYClound();
                    this.signalLogin();
                }else {
                    AppGlobal.signalLoginSucess = false;
                    this.connectLive(token);
                }
                UIUtil.addDebugInfo(type==0?"信令服务器重新连接中":"媒体服务器重新连接中");
            }else{
                UIUtil.addDebugInfo(type==0?"信令重新链接时发现已有该重链请求，这里跳过":"媒体重新链接时发现已有信令重链请求，这里跳过");
            }
        }
    }

    private void signalLogin(){
        UIUtil.addDebugInfo("信令登陆请求");
        AppGlobal.signalHandler.addRequestLogin(AppGlobal.account.uid,token.token);
    }

    public void leaveYYClound(){
        Log.d("solvobex","leaveYYClound: 退出房间的信令与媒体请求");
        LogFile.print("changeYYClound: 退出房间的信令与媒体请求");
        if(token != null) {
            // Logout is queued only when a token exists, but the mic and camera flags are cleared
            // either way.
            AppGlobal.signalHandler.addRequestLogout(AppGlobal.account.uid,token.token);
        }
        PermisionUtil.yyMicState = false;
        PermisionUtil.yyCamState = false;
    }

    public void changeYYClound(){
        Log.d("solvobex","changeYYClound: 退出房间的信令与媒体请求");
        LogFile.print("changeYYClound: 退出房间的信令与媒体请求");
        // Queues the change-logout request rather than a plain logout, then clears the same flags
        // as leaveYYClound.
        AppGlobal.signalHandler.addRequestChangeLogout(AppGlobal.account.uid,token.token);
        PermisionUtil.yyMicState = false;
        PermisionUtil.yyCamState = false;
    }

    public void startCam(){
        AppGlobal.cameraStarted = true;
        UIUtil.addDebugInfo("请求打开摄像头");
        // Requests camera 1 when a front camera exists, otherwise camera 0.
        if (CameraUtil.hasFrontFacingCamera()) {
            YCMedia.getInstance().requestMethod(new YCMediaRequest.YCStartCamera(1));
        } else {
            YCMedia.getInstance().requestMethod(new YCMediaRequest.YCStartCamera(0));
        }
        PermisionUtil.yyCamState = true;
    }

    private void onCreatedSurfaceHolder(SurfaceHolder holder) { }

    private void onChangedSurfaceHolder(SurfaceHolder holder,int format, int width, int height){
        float scaleW = width;
        float scaleH = height;
        // Axes are crossed, width over preview height and height over preview width; e.g. with a
        // 640x480 preview a 960x1280 surface scales by 2 on both axes.
        scaleW = scaleW / AppGlobal.FACE_PREVIEW_HEIGHT;
        scaleH = scaleH / AppGlobal.FACE_PREVIEW_WIDTH;
        this.matrix.setScale(scaleW,scaleH);
    }

    public void stopCam(){
        // Handlers are removed by name before the camera stops, so no further surface events reach
        // this instance.
        EventMgr.del(EventMsg.SLEF_YC_CAMERA_CREATED_SURFACE_HOLDER,this,"onCreatedSurfaceHolder");
        EventMgr.del(EventMsg.SLEF_YC_CAMERA_CHANGED_SURFACE_HOLDER,this,"onChangedSurfaceHolder");
        UIUtil.addDebugInfo("停止发报视频与摄像头");
        YCMedia.getInstance().requestMethod(new YCMediaRequest.YCStopPublishVideo());
        YCMedia.getInstance().requestMethod(new YCMediaRequest.YCStopCamera());
        this.removeCamaraView();
        AppGlobal.cameraStarted = false;
        AppGlobal.videoPublished = false;
    }

    public void startMic(){
        AudioManager audioManager = (AudioManager) AppGlobal.App.getSystemService(Context.AUDIO_SERVICE);
        // Clears any system microphone mute before YCMedia opens the mic and unmutes its audio.
        audioManager.setMicrophoneMute(false);

        UIUtil.addDebugInfo("请求打开麦克风");
        AppGlobal.audioStarted = true;
        YCMedia.getInstance().requestMethod(new YCMediaRequest.YCOpenMic());
        YCMedia.getInstance().requestMethod(new YCMediaRequest.YCMuteAudio(false));
        PermisionUtil.yyMicState = true;
    }

    public void stopMic(){
        UIUtil.addDebugInfo("请求关闭麦克风");
        AppGlobal.audioStarted = false;
        YCMedia.getInstance().requestMethod(new YCMediaRequest.YCCloseMic());
        YCMedia.getInstance().requestMethod(new YCMediaRequest.YCMuteAudio(false));
        PermisionUtil.yyMicState = false;
    }

    public void removeCamaraView(){
        EventMgr.dispatch(EventMsg.LIVE_REMOVE_CAM_PREVIEWS);
    }

    public void hideCameraView(){
        EventMgr.dispatch(EventMsg.LIVE_HIDE_CAM_PREVIEWS);
    }

    //region override
    @Override
    public void onPreviewCreated(YCVideoPreview ycVideoPreview) {
        UIUtil.addDebugInfo("摄像头打开成功");
        previewView = ycVideoPreview;
        // A null preview ends here, so no MSG_CAMERA_PREVIEW_CREATED event is sent.
        if(previewView == null){
            UIUtil.addDebugInfo("摄像头显示为NULL");
            return;
        }
        if(IsHalf) this.setPreviewViewHalf(previewView);
        EventMgr.dispatch(EventMsg.MSG_CAMERA_PREVIEW_CREATED,previewView,surfaceViewOverlap);
    }

    private void setPreviewViewHalf(YCVideoPreview preView){
        // A third of each screen dimension, pinned to the right edge and raised getPX(100) above
        // the bottom; e.g. a 1080x1920 screen gives a 360x640 view at x 720.
        int w = AppGlobal.SCEEN_W/3;
        int h = AppGlobal.SCEEN_H/3;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w,h);
        preView.setLayoutParams(layoutParams);
        preView.setX(AppGlobal.SCEEN_W-w);
        preView.setY(AppGlobal.SCEEN_H-h-AppGlobal.getPX(100));
    }

    @Override
    public void onPreviewStartSuccess() {
        UIUtil.addDebugInfo("摄像头显示成功");
        // Needed because setCameraFilter only stores the type while no preview exists.
        this.setCameraFilter(LiveHandler.beautyType);
    }

    @Override
    public void onPreviewStartFailed() {
        UIUtil.addDebugInfo("摄像头显示失败");
    }

    @Override
    public void onPreviewStopped() {
        UIUtil.addDebugInfo("摄像头已关闭");
        previewView = null;
        EventMgr.dispatch(EventMsg.MSG_CAMERA_PREVIEW_STOP);
        EventMgr.del(EventMsg.SLEF_YC_CAMERA_CREATED_SURFACE_HOLDER,this,"onCreatedSurfaceHolder");
        EventMgr.del(EventMsg.SLEF_YC_CAMERA_CHANGED_SURFACE_HOLDER,this,"onChangedSurfaceHolder");
   }

    @Override
    public void onOpenCameraFailed(YCCameraStatusListener.FailReason failReason, String s) {
        UIUtil.addDebugInfo("摄像头打开失败");
    }

    @Override
    public void onVideoRecordStarted() {
        Log.d("solvobex", "CameraActivity callback onVideoRecordStarted");
    }

    @Override
    public void onVideoRecordStopped() {
        Log.d("solvobex", "CameraActivity callback onVideoRecordStopped");
    }
    //endregion

    public static LiveHandler getInstance() {
        if(_instance == null){
            // The second null check under the class lock keeps two threads that both saw null from
            // each constructing an instance.
            synchronized (LiveHandler.class){
                if(_instance == null){
                    _instance = new LiveHandler();
                }
			}
        }
		return _instance;
    }

    public void setCameraFilter(int beautyType){
        LiveHandler.beautyType = beautyType;
        // The type is saved even without a preview, so onPreviewStartSuccess can apply it later.
        if(this.previewView != null){
            // OPEN_GL_2_0 is 0x20000, which is version 2.0 with the major number in the high 16 bits.
            if(PhoneConst.OPEN_GL_2_0 > PhoneConst.openGLVer){
                YCMedia.getInstance().setGPUImageFilter(this.empty);    // OpenGL ES 低于2.0时不使用美颜滤镜
                return;
            }
            // Any value above NO_BEAUTY is used directly as an index, so only -1 to 2 are valid.
            if(beautyType > NO_BEAUTY) {
                YCMedia.getInstance().setGPUImageFilter(this.filters[beautyType]);
            }else{
                YCMedia.getInstance().setGPUImageFilter(this.empty);
            }
        }
    }

    public void updateBeauty(){
        // Cycles NO_BEAUTY, 0, 1, 2; e.g. from 2 the increment gives 3, equal to filters.length,
        // which wraps to -1. Only the stored type changes; setCameraFilter applies it.
        LiveHandler.beautyType++;
        if(LiveHandler.beautyType >= this.filters.length){
            LiveHandler.beautyType = NO_BEAUTY;
        }
    }

    public boolean notBeauty(){
        return LiveHandler.beautyType == NO_BEAUTY;
    }

    public void setHighVideoQuality(){
        Log.d("solvobex","set high video quality");
        // Overrides nine keys with values at or above the medium tier's; 104 and 15 match across
        // tiers.
        Map<Integer, Integer> h264Configs = commonConfigs();
        h264Configs.put(102, 540);
        h264Configs.put(103, 960);
        h264Configs.put(104, 10);
        h264Configs.put(105, 900);
        h264Configs.put(11, 600);
        h264Configs.put(12, 800);
        h264Configs.put(14, 900);
        h264Configs.put(13, 1100);
        h264Configs.put(15, 1);
        // All three tiers send the same config id and then call doH264ConfigOnce.
        YCMedia.getInstance().requestMethod(new YCMediaRequest.YCSetConfigs(1266849340, h264Configs));
        Hw264Config.doH264ConfigOnce();
    }

    public void setMediumVideoQuality(){
        Log.d("solvobex","set medium video quality");
        Map<Integer, Integer>h264Configs = commonConfigs();
        h264Configs.put(102, 368);
        h264Configs.put(103, 640);
        h264Configs.put(104, 10);
        h264Configs.put(105, 500);
        h264Configs.put(11, 400);
        h264Configs.put(12, 700);
        h264Configs.put(14, 500);
        h264Configs.put(13, 700);
        h264Configs.put(15, 1);
        YCMedia.getInstance().requestMethod(new YCMediaRequest.YCSetConfigs(1266849340, h264Configs));
        Hw264Config.doH264ConfigOnce();
    }

    public void setLowVideoQuality(){
        Log.d("solvobex","set low video quality");
        Map<Integer, Integer>h264Configs = commonConfigs();
        // Smallest values of the three tiers for the same keys.
        h264Configs.put(102, 192);
        h264Configs.put(103, 320);
        h264Configs.put(104, 10);
        h264Configs.put(105, 200);
        h264Configs.put(11, 80);
        h264Configs.put(12, 150);
        h264Configs.put(14, 100);
        h264Configs.put(13, 150);
        h264Configs.put(15, 1);
        YCMedia.getInstance().requestMethod(new YCMediaRequest.YCSetConfigs(1266849340, h264Configs));
        Hw264Config.doH264ConfigOnce();
    }

    private Map<Integer, Integer> commonConfigs(){
        // A fresh map on each call, so one tier's overrides never carry into another.
        Map<Integer, Integer> h264Configs = new HashMap<Integer, Integer>();
        h264Configs.put(0, 0);
        h264Configs.put(101, 4);
        // 根据运行内存大小选择配置106的取值
        if(PhoneConst.totalMemory > 2000){
            h264Configs.put(106, 1200);
        }else if(PhoneConst.totalMemory > 1500){
            h264Configs.put(106, 800);
        }else{
            h264Configs.put(106, 500);
        }
        h264Configs.put(121, 0);
        h264Configs.put(111, 1);
        h264Configs.put(201, 5);
        return h264Configs;
    }
}
