package com.solvobex.ui.components;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ImageView that plays an AnimationDrawable. duration is the sum of all frame durations, for
 * example three 100 ms frames give 300.
 */
public class AnimView extends ImageView{
	/**
	 * 动画类封装
	 * 1.无限播放	start()   stop()
	 * 2.播完回调	startOnce(Object thisObj,String callBackFunStr)
	 */
	public AnimationDrawable anim;	
	private int duration=0;//播放时长
	@SuppressWarnings("unused")
	private boolean isInit=false;//是否已初始化
	
	private Handler handler = new Handler(Looper.getMainLooper());
	public AnimView(Context context,int int_anim) {
		super(context);
		this.setImageResource(int_anim); 
		// The resource must be an animation-list drawable, or this cast throws.
		anim = (AnimationDrawable)this.getDrawable();
		int len = anim.getNumberOfFrames();
		for(int i=0;i<len;i++) duration+=anim.getDuration(i);
	}
	
	/**
	 * 无限循环播
	 */
	public void start(){
		isInit = true;
		anim.setOneShot(false);
		anim.start();
	}
	
	public void stop(){
		anim.stop();
	}
	
	public void startOnce(){
		anim.setOneShot(true);
		anim.start();
		// Calls stop once the full one-shot run should have ended.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stop();
			}
		}, duration);
	}
	
	/**
	 * 只播一遍并回到 THISOBJ的 CALLBACKFUN函数
	 * @param callbackTarget
	 * @param callBackFunStr
	 */
	public void startOnce(final Object callbackTarget,String callBackFunStr){
		// callbackTarget must not be null. The callback is looked up by name as a no-argument method
		// declared on that exact class, not inherited. An empty or unknown name skips the
		// callback, and the animation still plays.
		final Class<?> clazz = callbackTarget.getClass();
		Method tmpFun=null;
		
		try {
			if(!callBackFunStr.equals("")){
				tmpFun =clazz.getDeclaredMethod(callBackFunStr);
				tmpFun.setAccessible(true);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		final Method callBackFun = tmpFun;
		
		anim.setOneShot(true);
		anim.start();
		
		handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stop();
					//执行回调
					try {
						// Runs on the main thread, duration ms after start.
						if(callBackFun!=null) callBackFun.invoke(callbackTarget);
					} catch (IllegalAccessException e) {
						Throwable t = e.getCause();
						t.printStackTrace();
						Log.e("solvobex", "动画结束回调有误");
					} catch (InvocationTargetException e) {
						Throwable t = e.getCause();
						t.printStackTrace();
						Log.e("solvobex", "动画结束回调有误");
					}
				}
		}, duration);
	}
	
	public int getDuration(){
		return duration;
	}
}
