/*
 * Holds device facts (API level, OpenGL ES version, memory, display density) in statics that start
 * at zero, or GL 1.1, until other code sets them.
 */
package com.solvobex.consts;

public final class PhoneConst {
	public static final int OPEN_GL_1_1 = 0x10001;
	public static final int OPEN_GL_2_0 = 0x20000;
	public static int ANDROID_API_LEVEL;
	public static int openGLVer;
	public static String openGLVerName;
	public static long totalMemory;
	public static long freeMemory;

	public static float density;
	public static int densityDpi;

	static {
		ANDROID_API_LEVEL = 0;
		openGLVer = OPEN_GL_1_1;
		openGLVerName = "";
		totalMemory = 0;
		freeMemory = 0;
		density = 0;
	}

	/**
	 * Versions pack the major number in the upper 16 bits and the minor in the lower, so 0x10001
	 * is 1.1 and 0x20000 is 2.0; the default fails this check.
	 */
	public static boolean isGLES20Supported() {
		return openGLVer >= OPEN_GL_2_0;
	}
}
