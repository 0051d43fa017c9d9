// Stand-in for the live media SDK's com.zalsaza.live.video.glutils.tools.GLVersionUtils (only
// isGLES20Supported).
package com.zalsaza.live.video.glutils.tools;

public class GLVersionUtils {

	/**
	 * Reads the OpenGL ES version the device declares (ro.opengles.version, major in the high 16
	 * bits), the value ConfigurationInfo.reqGlEsVersion reports.
	 */
	public static boolean isGLES20Supported() {
		int version;
		try {
			version = (Integer) Class.forName("android.os.SystemProperties")
					.getMethod("getInt", String.class, int.class)
					.invoke(null, "ro.opengles.version", 0);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return version >= 0x20000;
	}
}
