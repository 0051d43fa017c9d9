/*
 * Carries a bind result from sender to listener through a broadcast limited to this app's package.
 * bindWxSuccess and bindWxFail send UPDATE_WX_STATUS intents with a code and an error code. A
 * receiver registered through registerMe reads both extras and hands them to its listener on the
 * main thread. unregisterMe removes it.
 */
package com.solvobex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

/*
绑定微信广播接收器
 */
public class BindWxReceive extends BroadcastReceiver {

	private static final String TAG="BindWxReceive";

	public interface UpdateBindWxStatusListener{
		public void updateBindWxStatus(int v,String p);
	}
	public static final String UPDATE_WX_STATUS = "com.solvobex.updateBindWxStatus";  //更新微信授权信息

	public static final String BIND_CODE_STRING = "BIND_CODE_STRING";  //绑定code的key
	public static final int BIND_FAIL_CODE = 1;  //绑定错误
	public static final int BIND_SUCCESS_CODE = 0;  //绑定成功

	public static final String BIND_ERROR_CODE_STRING = "BIND_ERROR_CODE_STRING";  //绑定错误码key

	public static final String BINDWX_STATE_FAIL= "-1";  //绑定错误
	public static final String BINDWX_STATE_SUCCESS = "-2";  //绑定成功
	public static final String BINDWX_STATE_INIT = "-3";  //初始状态



	/**
	 * May be null; onReceive then ignores the broadcast.
	 */
	private UpdateBindWxStatusListener mUpdateBindWxStatusListener;

	public BindWxReceive(UpdateBindWxStatusListener updateBindWxStatusListener){
		mUpdateBindWxStatusListener=updateBindWxStatusListener;
	}

	public static void registerMe(Context context, BindWxReceive adr)
	{
		IntentFilter intentFilter = new IntentFilter(UPDATE_WX_STATUS);
		// Exceptions are caught and dropped, so a caller gets no sign that registration failed.
		try {
			Log.d(TAG, "bindwx: BindWxReceive registerMe(); ");
			// From API 33 the receiver is registered as not exported, so broadcasts from other
			// apps cannot reach it; older versions use the plain overload.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(adr, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(adr, intentFilter);
			}
		}catch (Exception e){
		}
	}

	public static void unregisterMe(Context context, BindWxReceive adr)
	{
		try {
			Log.d(TAG, "bindwx: BindWxReceive unregisterMe(); ");
			// Unregistering a receiver that is not registered throws; that exception and any other
			// are dropped here, so a repeat call is tolerated.
			context.unregisterReceiver(adr);
		}catch (Exception e){
		}
	}

	public static void bindWxSuccess(Context context,String code)
	{
		Intent intent = new Intent(UPDATE_WX_STATUS);
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra(BIND_CODE_STRING, code);
		// BIND_SUCCESS_CODE (0) travels under the error-code key, so the listener reads 0 as
		// success.
		intent.putExtra(BIND_ERROR_CODE_STRING, BIND_SUCCESS_CODE);
		context.sendBroadcast(intent);
	}

	public static void bindWxFail(Context context,int errorCode)
	{
		Intent intent = new Intent(UPDATE_WX_STATUS);
		intent.setPackage(context.getPackageName());
		intent.putExtra(BIND_CODE_STRING, BIND_FAIL_CODE);
		intent.putExtra(BIND_ERROR_CODE_STRING,errorCode);
		context.sendBroadcast(intent);
	}

	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(UPDATE_WX_STATUS)) {
			if(mUpdateBindWxStatusListener!=null) {
				final String code = intent.getExtras().getString(BIND_CODE_STRING);
				final int errorCode = intent.getExtras().getInt(BIND_ERROR_CODE_STRING);
				Log.d(TAG, "bindwx: BindWxReceive onReceive(); code = " + code);
				// Posting to the context's main looper runs the listener on the main thread after
				// onReceive returns.
				Handler mHandler=new Handler(context.getMainLooper());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mUpdateBindWxStatusListener.updateBindWxStatus(errorCode,code);
					}
				});
			}
		}
	}

}
