// Stand-in for the signal SDK's com.ycsignal.base.YYHandler, extended by the client's
// live.SignalHandler. A YYHandler registers itself with IProtoMgr when it is made; IProtoMgr
// sends it Messages whose what is a message number and obj the event bytes, and handleMessage
// passes obj to each public method annotated @MessageHandler(message = that number), on this
// handler's looper.
package com.ycsignal.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ycsignal.outlet.IProtoMgr;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class YYHandler extends Handler {

	/**
	 * Marks a public one-argument method as the receiver of one message number.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface MessageHandler {
		int message();
	}

	public YYHandler(Looper looper) {
		super(looper);
		IProtoMgr.instance().addHandler(this);
	}

	@Override
	public void handleMessage(Message msg) {
		for (Method method : getClass().getMethods()) {
			MessageHandler mh = method.getAnnotation(MessageHandler.class);
			if (mh == null || mh.message() != msg.what) {
				continue;
			}
			try {
				method.invoke(this, msg.obj);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			}
		}
	}
}
