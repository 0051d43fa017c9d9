/*
 * Starts WeChat account binding through the WeChat SDK and holds the result codes used around it.
 */
package com.solvobex.utils;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXNetBindHandler {

  /**
   * 操作类型: 绑定微信.
   */
  public static final String BINDWX = "com.aspire.mm.BindWx";

  public static final int ERRORCODE_CANCEL = -2;
  public static final int ERRORCODE_DENIED = -4;
  public static final int ERRORCODE_TOKEN = -5;
  public static final int ERRORCODE_USERINFO = -6;
  public static final int ERRORCODE_UPLOAD = -7;

  public String mBaseUrl = "";
  private Context mActivity;
  private String TAG = "BindWxHandler";

  public WXNetBindHandler(Context context) {
    mActivity = context;
  }

  /**
   * Sends an authorization request for the snsapi_userinfo scope with the app ID from WXUtils;
   * sendReq only hands the request over, and this method neither waits for nor reads the reply.
   */
  public void bindWx() {
    IWXAPI api = WXAPIFactory.createWXAPI(mActivity,
        WXUtils.getAppId(), false);
    SendAuth.Req req = new SendAuth.Req();
    req.scope = "snsapi_userinfo";
    req.state = "userinfo";
    req.transaction = "bindwx";
    api.sendReq(req);
  }

  /**
   * 拼接获取AccessToken的请求地址.
   */
  public void queryAccessToken(String code) {
    // Builds the OAuth access-token request address from the app ID, the app secret and the given
    // authorization code.
    String url = "https://api.weixin.qq.com/sns/oauth2/access_token?" +
        "appid=" + WXUtils.getAppId() +
        "&secret=" + WXUtils.getAppSecret() +
        "&code=" + code +
        "&grant_type=authorization_code";
  }
}
