/*
 * Uploads a user's avatar image to remote bucket storage and builds the local and remote paths for
 * avatar files. A bitmap is resized to a square, saved locally under the avatar name,
 * quality-compressed on the UI thread and handed to the TransferManager as a put request. The
 * fields uploader and persistUploader hold shared transfer state: upload and Resume set uploader,
 * Cancel fills persistUploader, and Resume needs it. Progress listeners clear both fields on
 * completion and dispatch an uploaded event. getInstance returns one lazily built instance, whose
 * constructor sets up DNS and the TransferManager.
 */
package com.solvobex.yyStorage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.hjc.smartdns.SmartDns;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.utils.BitmapUtil;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.FileUtil;
import com.solvobex.utils.SDCardUtil;
import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.dns.SmartDnsResolver;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.UiProgressListener;
import com.yy.yycloud.bs2.model.PutObjectRequest;
import com.yy.yycloud.bs2.model.ResumeUploadRequest;
import com.yy.yycloud.bs2.transfer.PersistableTransfer;
import com.yy.yycloud.bs2.transfer.PersistableUpload;
import com.yy.yycloud.bs2.transfer.TransferManager;
import com.yy.yycloud.bs2.transfer.Upload;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Locale;

public class BS2Client {
    private final String BUCKET_HEAD = "killerhead";
    private final String  BS2_URL_TEMPLATE = "http://%s.bs2dl.yy.com/%s";// bucket , new file name

    /**
     * Built once per instance from the SD working directory; getHeadFileLocalFullPath appends a
     * slash and the avatar name, e.g. "/h_42".
     */
    private final String LOCAL_HEAD_DIR = SDCardUtil.getInstance().getWorkingDirectory() + "/headCache";



    /**
     * Created in the constructor; upload and Resume both submit through it.
     */
    private TransferManager tm =  null;
    /**
     * The current transfer: upload and Resume set it, and completion resets it to null.
     */
    private Upload uploader;
    /**
     * Holds the state returned by Cancel, which is the only input Resume can restart from.
     */
    private PersistableUpload persistUploader;

    /**
     * If decoding fails, the null bitmap reaches the overload, which logs and returns without
     * uploading.
     */
    public void uploadHeadPic(String path_file, int uid)
    {
        Bitmap bp = BitmapFactory.decodeFile(path_file);

        uploadHeadPic(bp, uid);
    }

    public void uploadHeadPic(Bitmap bitmap , int uid)
    {
        if (bitmap == null) {
            Log.e("solvobex", "decodeFile image null");
            return;
        }

        //头像图标 1080x1080
        Bitmap bitNew = BitmapUtil.resizeBmp(bitmap, AppGlobal.IMG_SIZE_BIG, AppGlobal.IMG_SIZE_BIG, false);
        // A failed resize stops before anything is saved or uploaded.
        if (bitNew == null) {
            Log.e("solvobex", "resizeBmp image null");
            return;
        }

        // A failed local save is only printed; the upload still goes ahead with the resized
        // bitmap.
        try {
            // For uid 42 the name is "h_42", the same string used below as the remote key.
            BitmapUtil.saveBitmap(bitNew, getHeadFileName(uid));//保存到本地
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The remote key matches getHeadFileName, so getHeadFileRemoteFullPath(uid) resolves to
        // the uploaded object.
        uploadBitmap(BUCKET_HEAD, bitNew, getHeadFileName(uid));
    }

    public void uploadBitmap(final String bucket, final Bitmap bitmap , final String filename){

        // Compression and submission run on the current activity's UI thread, so
        // AppGlobal.appCurActivity must be set.
        AppGlobal.appCurActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                byte[] bitmap_byte = BitmapUtil.compressImageByQuality(bitmap, 70);

                upload(bitmap_byte, filename);
            }
        });
    }

    /**
     * 上传文件
     */
    private void upload(byte[] data, String newFileName) {

        // The stream wraps the whole compressed array, and withSize passes its length so the
        // transfer knows the total bytes.
        ByteArrayInputStream is = new ByteArrayInputStream(data);

        PutObjectRequest request = new PutObjectRequest();
        request.withBucketName(BUCKET_HEAD)
                .withKeyName(newFileName)
                .withInput(is)
                .withSize(data.length)
                .withProgressListener(new UiProgressListener() {

                    @Override
                    public void HandlePersistableTransfer(PersistableTransfer persistableTransfer) {
                        // 记录上传的地址({@code PersistableTransfer}数据）可用于续传
                    }

                    @Override
                    public void HandleProgressChanged(ProgressEvent progressEvent) {
                        // 判断上传的进度
                        final ProgressEventType eventType = progressEvent.getEventType();
                        Log.i("solvobex", "handle progressChanged , eventType: " + eventType + " , bytesTransfered: " + progressEvent.getBytesTransferred());

                        // uploader stays null until tm.upload returns, and it is cleared on
                        // completion, so the progress log is guarded.
                        if (uploader != null) {
                        Log.i("solvobex", "total:" + uploader.getProgress().getTotalBytesToTransfer() +
                                ", uploaded :" + uploader.getProgress().getBytesTransferred() +
                                ", percent :" + uploader.getProgress().getPercentTransferred());
                        }

                        // On completion both fields are cleared, so a later Cancel only logs an
                        // error, and YY_STORAGE_UPLOADED is dispatched with 0.
                        if (ProgressEventType.TRANSFER_COMPLETED_EVENT == eventType) {
                            // put 任务完成
                            uploader = null;
                            persistUploader = null;

                            EventMgr.dispatch(EventMsg.YY_STORAGE_UPLOADED, 0);

                        }
                    }
                });

        // Dropping any earlier cancelled state means a new upload cannot later be resumed from an
        // older one.
        persistUploader = null;

        uploader = tm.upload(request);
    }


    /**
     * 取消上传，示例代码
     */
    private void Cancel() {

        if (uploader == null) {

            Log.e("solvobex", "unable to cancel,need to start upload first");

        } else {
            // cancel returns the resumable state; uploader still refers to the cancelled transfer.
            persistUploader = uploader.cancel();
        }
    }

    /**
     * 恢复上传，示例代码
     *
     */
    private void Resume() {

        // Resume works only after a Cancel has stored state.
        if (persistUploader == null) {

            Log.w("solvobex", "unable to resume,need to start upload from a file and cancel");

        } else {

            ResumeUploadRequest request = new ResumeUploadRequest();
            request.withPersistableUpload(persistUploader)
                    .withProgressListener(new UiProgressListener() {
                        @Override
                        public void HandleProgressChanged(ProgressEvent progressEvent) {
                            Log.i("solvobex", "handle progressChanged , eventType: " + progressEvent.getEventType() + " , bytesTransfered: " + progressEvent.getBytesTransferred());

                            // Reads uploader, which is assigned the resumed transfer when
                            // tm.resumeUpload returns.
                            Log.i("solvobex", "total:" + uploader.getProgress().getTotalBytesToTransfer() +
                                    ", uploaded :" + uploader.getProgress().getBytesTransferred() +
                                    ", percent :" + uploader.getProgress().getPercentTransferred());

                            if (progressEvent.getEventType() == ProgressEventType.TRANSFER_COMPLETED_EVENT) {
                                // put 任务完成
                                uploader = null;
                                persistUploader = null;

                                EventMgr.dispatch(EventMsg.YY_STORAGE_UPLOADED, 0);

                            }

                        }

                        @Override
                        public void HandlePersistableTransfer(PersistableTransfer persistableTransfer) {
                            // 记录上传的地址({@code PersistableTransfer}数据）可用于续传
                        }
                    });

            // The stored state is used once, so a second Resume without another Cancel only logs a
            // warning.
            persistUploader = null;

            uploader = tm.resumeUpload(request);
        }
    }

    /**
     * Returns AppGlobal.tokenStorage for every bucket, key and method, so the token must be set
     * before a transfer asks for it.
     */
    private static class SampleCredential implements BS2SessionCredentials {

        @Override
        public String getSessionToken(String bucket, String key, String method) {

            return AppGlobal.tokenStorage;

        }
    }

    /**
     * With uid 7 and serverTime 1000, a path with extension png gives "c_7_1000.png", with the
     * extension as FileUtil returns it.
     */
    private String genNewFileName(String localFilePath)
    {
        String sFileExtension = FileUtil.getFileExtension(localFilePath);

        return String.format(
                Locale.getDefault(), "c_%d_%d.%s",
                AppGlobal.account.uid, AppGlobal.serverTime, sFileExtension);
    }

    /**
     * No extension is added; the same name serves as the local file name, the remote key and the
     * URL suffix.
     */
    public String getHeadFileName(int uid){
        return "h_" + uid;
    }

    public String getHeadFileLocalFullPath(int uid)
    {
        return LOCAL_HEAD_DIR + "/" + getHeadFileName(uid);
    }

    public String getHeadFileRemoteFullPath(int uid){
        return genNewFileUrl(BUCKET_HEAD, getHeadFileName(uid));
    }

    public String getHeadFileUrlByFileName(String fName) {

        return genNewFileUrl(BUCKET_HEAD, fName);
    }

    private String genNewFileUrl(String bucket , String newFileName)
    {
        // The bucket fills the first placeholder and the file name fills the second.
        return String.format(BS2_URL_TEMPLATE, bucket, newFileName);// bucket , new file name
    }


    /**
     * volatile makes a fully built instance visible to threads that pass the unlocked check in
     * getInstance.
     */
    private static volatile BS2Client _instance = null;

    //BS2Client  构造方法
    public BS2Client()
    {
        // Enables the default HTTP DNS before the TransferManager is built with a SmartDns
        // resolver.
        SmartDns.setDefaultHttpDnsAddr(true);
        tm = new TransferManager(new SampleCredential(), new SmartDnsResolver());
    }

    public static BS2Client getInstance(){

        // The outer check skips locking once an instance exists; the inner check under the lock
        // stops two racing threads from each building one.
        if(_instance == null){

            synchronized (BS2Client.class){

                if(_instance == null){

                    _instance = new BS2Client();
                }
            }
        }

        return _instance;
    }

}
