package com.solvobex.utils;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches methods and fields by name, private ones included, on the class or its superclasses.
 */
public final class ReflectHelper {

	private ReflectHelper() {
		// Do nothing
	}

	/**
	 * An exception thrown by the method arrives wrapped in an InvocationTargetException.
	 */
	public static Object callMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Method method = getDeclaredMethod(target.getClass(), methodName, parameterTypes);
		method.setAccessible(true);
		return method.invoke(target, args);
	}

	/**
	 * Returns null when no class in the chain declares the field.
	 */
	public static Field getDeclaredField(Class<?> cl, String fieldName) {
		for (Class<?> c = cl; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				// Try the superclass
			}
		}
		return null;
	}

	/**
	 * A missing field or a value of the wrong type is only logged.
	 */
	public static void setDeclaredFieldValue(Object target, String fieldName, Object value) {
		Field field = getDeclaredField(target.getClass(), fieldName);
		if (field == null) {
			Log.e("solvobex", "ReflectHelper: " + target.getClass().getName() + " 没有字段 " + fieldName);
			return;
		}
		try {
			field.setAccessible(true);
			field.set(target, value);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.e("solvobex", "ReflectHelper: 设置字段 " + fieldName + " 失败");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("solvobex", "ReflectHelper: 设置字段 " + fieldName + " 失败");
		}
	}

	private static Method getDeclaredMethod(Class<?> cl, String methodName, Class<?>[] parameterTypes)
			throws NoSuchMethodException {
		for (Class<?> c = cl; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(methodName, parameterTypes);
			} catch (NoSuchMethodException e) {
				// Try the superclass
			}
		}
		throw new NoSuchMethodException(cl.getName() + "." + methodName);
	}
}
