// Stand-in for the live media SDK's bundled skin-smoothing filter,
// yc.co.cyberagent.android.gpuimage.GPUImageBeautyFaceFilter (no GPU rendering here). Only the
// constructor is used.
package yc.co.cyberagent.android.gpuimage;

public class GPUImageBeautyFaceFilter extends GPUImageFilter {

	/**
	 * Strength of the smoothing; the client uses 3, 5 and 7.
	 */
	private final float level;

	public GPUImageBeautyFaceFilter(float level) {
		this.level = level;
	}
}
