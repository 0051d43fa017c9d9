/*
 * Sends profile changes through MessageSend, each request being a fresh message with a single
 * field set. Uploading a head picture takes three steps. The local path is stored and a storage
 * token is requested. A TOKEN_STORAGE_BACK handler is registered by method name. On code 0,
 * uploadFile is queued on ThreadPoolMgr and passes the stored path and own uid to BS2Client.
 */
package com.solvobex.controller;

import android.util.Log;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.ThreadPoolMgr;
import com.solvobex.utils.UIUtil;
import com.solvobex.yyStorage.BS2Client;

public class UserInfoController {
    private static UserInfoController _instance = null;
    /**
     * One reused object; getMyInfo overwrites its four fields from the account's detailInfo on
     * each call and returns the same instance.
     */
    private Killer.cmsg_set_user_info myInfo = null;
    /**
     * Read later by uploadFile on a pool thread.
     */
    private String localPicPath = ""; //需要上传的本地图片路径
    public UserInfoController() {
        myInfo = new Killer.cmsg_set_user_info();
    }

    public Killer.cmsg_set_user_info getMyInfo() {
        Killer.msg_user info = AppGlobal.account.detailInfo;
        myInfo.nick = info.nick;
        myInfo.sex = info.sex;
        myInfo.headUrl = info.headUrl;
        myInfo.sign = info.sign;
        return myInfo;
    }

    public void setMyInfoNick(String nick) {
        // Only nick is set; the other fields keep the message's defaults.
        Killer.cmsg_set_user_info info = new Killer.cmsg_set_user_info();
        info.nick = nick;
        MessageSend.getInstance().s13001setUserInfo(info);
    }
    // 请求设置头像地址
    public void setMYinfoHeadUrl(String url) {
        Killer.cmsg_set_user_info info = new Killer.cmsg_set_user_info();
        info.headUrl = url;
        MessageSend.getInstance().s13001setUserInfo(info);
    }
    public void setMyInfoSign(String sign) {
        Killer.cmsg_set_user_info info = new Killer.cmsg_set_user_info();
        info.sign = sign;
        MessageSend.getInstance().s13001setUserInfo(info);
    }
    public void setMyInfoSex(int sex) {
        Killer.cmsg_set_user_info info = new Killer.cmsg_set_user_info();
        info.sex = sex;
        MessageSend.getInstance().s13001setUserInfo(info);
    }

    public static UserInfoController getInstance() {
        if (_instance == null) {
            synchronized (UserInfoController.class) {
                if (_instance == null) {
                    _instance = new UserInfoController();
                }
            }
        }
        return _instance;
    }

    // ===============================================================================
    // 上传本地图片
    public void uploadHeadPicByPath(String localPath) {
        // An empty path sends no request and registers nothing.
        if (!localPath.equals("")) {
            localPicPath = localPath;
            // 发送请求获取YY存储空间的token，需要响应回调
            MessageSend.getInstance().s10003GetYYStorageToken();
            // Registered by method name, so renaming onTokenGeted would break this link.
            EventMgr.reg(EventMsg.TOKEN_STORAGE_BACK, this, "onTokenGeted");
        }
    }

    // get到YY的token之后
    private void onTokenGeted(int code) {
        // 上传图片
        if (code == 0) {
            // 在线程池执行文件上传
            ThreadPoolMgr.addTask(this, "uploadFile");
        } else {
            // Any nonzero code shows a tip and uploads nothing.
            UIUtil.showTips(UIUtil.getString(R.string.abc_myinfo_al1));
        }
    }

    // 以uid上传头像图片
    private void uploadFile() {
        // An empty path is skipped here as well.
        if (!localPicPath.equals("")) {
            Log.d("solvobex", "开始上传图片：" + localPicPath);
            BS2Client.getInstance().uploadHeadPic(localPicPath, AppGlobal.account.uid);
        }
    }


}
