// Stand-in for the live media SDK's bundled GPU image filter base class,
// yc.co.cyberagent.android.gpuimage.GPUImageFilter (no GPU rendering here): a filter that leaves
// the camera image as it is. Only the constructor is used.
package yc.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

	public GPUImageFilter() {
	}
}
