/*
 * Uploads a user's third-party avatar to storage through a chain of events.
 * updateThirdPartHeaderImg returns early for an empty URL or an already stored name. Otherwise it
 * registers handlers and loads the image on the UI thread. When a storage token event arrives with
 * code 0, onYYTokenGeted uploads the bitmap. A successful upload then makes onYYStorageUpLoaded
 * record the stored file name through UserInfoController.
 */
package com.solvobex;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.controller.UserInfoController;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.ui.components.GuiImageRequest;
import com.solvobex.utils.EventMgr;
import com.solvobex.yyStorage.BS2Client;

public class UploadUserDataHandler {
	private static UploadUserDataHandler instance;
	
	/**
	 * 获取单例
	 * @return
	 */
	public static UploadUserDataHandler getInstance() {
        if (instance == null) {
			synchronized (UploadUserDataHandler.class) {
				if (instance == null) {
					instance = new UploadUserDataHandler();
				}
			}
        }
        return instance;
    }
	
	/**
	 * 上传渠道用户头像
	 */
	public void updateThirdPartHeaderImg(Object obj, final int uid, final String thirdImgUrl, final String callBackFunStr){
		// An empty or null URL means there is nothing to fetch.
		if(TextUtils.isEmpty(thirdImgUrl)) {
			return;
		}
		String imgUrl = BS2Client.getInstance().getHeadFileName(uid); //如果相等表示已上传成功
		// A URL equal to the stored head file name counts as already uploaded, so no events are
		// registered.
		if(thirdImgUrl.equals(imgUrl) ) {
			return;
		}
		// Registration happens before loading so the token and upload events that follow can reach
		// the handlers on obj.
		getInstance().registEvent(obj);	
		// GuiImageRequest is built with the current activity, so loading is posted to its UI
		// thread.
		AppGlobal.appCurActivity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
				loadThirdHeaderImg(uid, thirdImgUrl, callBackFunStr);
		    }
		});
	}
	
	/**
	 * 加载第三方的头像图片数据
	 */
	public void loadThirdHeaderImg(final int uid, String thirdImgUrl, String callBackFunStr) {
		GuiImageRequest imageRequest = new GuiImageRequest(AppGlobal.appCurActivity);
		imageRequest.placeholderRId = R.drawable.room_ow_big;
		imageRequest.loadUrlAsBitMap(thirdImgUrl, AppGlobal.appCurActivity, callBackFunStr);
	}
	
	public void onYYTokenGeted(int code, Bitmap headerResource) {
		if( code == 0) {
			// Uploads under AppGlobal.account.uid, not under the uid passed to
			// updateThirdPartHeaderImg. Any nonzero code drops the bitmap.
			BS2Client.getInstance().uploadHeadPic(headerResource, AppGlobal.account.uid); //上传到云存储空间
		}
	}
	
	/**
	 * 云存储上传成功后回调
	 * @param code
	 */
	public void onYYStorageUpLoaded(int code) {
		if( code == 0) {
			String url = BS2Client.getInstance().getHeadFileRemoteFullPath(AppGlobal.account.uid);
			Log.d("solvobex", "头像上传成功, url=" + url);
			String headFileName = BS2Client.getInstance().getHeadFileName(AppGlobal.account.uid);
			
			// Stores the file name, not the full remote path logged above.
			UserInfoController.getInstance().setMYinfoHeadUrl(headFileName);
		}
	}
	/**
	 * 用户信息被修改后的事件回调
	 */
	public void onUserInfoChg() {
		
	}
	
	/**
	 * 主动向服务端请求新的token
	 */
	public void GetYYStorageToken() {
		MessageSend.getInstance().s10003GetYYStorageToken();
	}
	/**
	 * 注册事件
	 */
	public void registEvent(Object funcThis) {
		// Binds each event to the method of that name on funcThis. delRegistEvent must get the
		// same object to undo it.
		EventMgr.reg(EventMsg.TOKEN_STORAGE_BACK, funcThis, "onYYTokenGeted");
		EventMgr.reg(EventMsg.USER_INFO_CHANGE, funcThis, "onUserInfoChg");
		EventMgr.reg(EventMsg.YY_STORAGE_UPLOADED, funcThis, "onYYStorageUpLoaded");
	}

	public void delRegistEvent(Object funcThis) {
		EventMgr.del(EventMsg.TOKEN_STORAGE_BACK, funcThis, "onYYTokenGeted");
		EventMgr.del(EventMsg.USER_INFO_CHANGE, funcThis, "onUserInfoChg");
		EventMgr.del(EventMsg.YY_STORAGE_UPLOADED, funcThis, "onYYStorageUpLoaded");
	}
}
