/*
 * Wraps the legacy android.hardware.Camera as one shared instance that opens a camera, runs a
 * preview on a SurfaceHolder, cycles the flash, switches between camera ids 0 and 1, focuses on
 * taps and takes pictures. After initSurfaceHolder registers it, surfaceChanged stores the
 * surface's height-to-width ratio in previewRate, reopens the camera if none is held and starts
 * the preview. surfaceDestroyed stops and releases the camera. The camera, its parameters, the
 * current id, the flash state and the last preview holder are fields that every method reads or
 * replaces, so a switch depends on the holder saved by an earlier successful preview start.
 */
package com.solvobex.utils.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;

import com.hjc.platform.FP;
import com.solvobex.utils.PixelUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraInterfaceUtil implements SurfaceHolder.Callback {

	/**
	 * Receives the result of doOpenCamera: true when a camera object is held after the attempt,
	 * false otherwise.
	 */
	public interface CamOpenOverCallback {

		void cameraHasOpened(boolean ret);
	}

	/**
	 * Surface height divided by width, set in surfaceChanged; getFitSize compares size ratios
	 * against it, and it stays 0 until the first surfaceChanged.
	 */
	private float previewRate;
	/**
	 * Makes doStartPreview return early while a preview runs; cleared by doStopCamera and
	 * pausePreview.
	 */
	private boolean isPreviewing = false;
	private static CameraInterfaceUtil mCameraInterface;

	private Camera mCamera;
	private Parameters mParams;
	/**
	 * Starts at 0; doChangeLight moves it 0 to 1 to 2 and back to 0, even when the device lacks
	 * the matching flash mode.
	 */
	private int light; // off, on, auto
	/**
	 * Set false by doTakePicture after each shot and not set back to true anywhere in this class,
	 * so the caller must reopen it before another picture can be taken.
	 */
	public boolean canTakePicture = true;
	/**
	 * Camera id passed to Camera.open; doSwitchCamera treats 0 as back-facing and 1 as
	 * front-facing, and doTouchFocus works only on 0.
	 */
	private int mCameraPosition = 0;

	private CameraInterfaceUtil() {

	}

	/**
	 * Creates the instance on first use; synchronized so that concurrent first calls create only
	 * one.
	 */
	public static synchronized CameraInterfaceUtil getInstance() {
		if (mCameraInterface == null) {
			mCameraInterface = new CameraInterfaceUtil();
		}
		return mCameraInterface;
	}

	/**
	 * Opens only when the camera feature is present, no camera is held yet and CAMERA permission
	 * is granted; if a camera is already open the callback still gets true without reopening. Any
	 * throw from Camera.open is logged and reported as false, and the callback always runs
	 * synchronously on the calling thread.
	 */
	public void doOpenCamera(Context context, CamOpenOverCallback callback,
			int cameraPosition) {

		if (checkCameraHardware(context) && mCamera == null
				&& checkCamerePermission(context)) {

			try {
				mCamera = Camera.open(cameraPosition);
				// Recorded only after the open succeeds, so a failed open keeps the previous id.
				mCameraPosition = cameraPosition;
			} catch (Throwable e) {
				Log.e("solvobex", "doOpenCamera failed.", e);
			}
		}

		if (mCamera != null) {
			callback.cameraHasOpened(true);
		} else {
			callback.cameraHasOpened(false);
		}

	}

	public void initSurfaceHolder(SurfaceHolder surfaceHolder) {
		surfaceHolder.addCallback(this);
	}

	public void doStartPreview(SurfaceHolder holder) {
		// A second surfaceChanged therefore keeps the sizes and parameters of the preview already
		// running.
		if (isPreviewing) {
			return;
		}

		if (mCamera != null) {
			try {
				mParams = mCamera.getParameters();
				mParams.setPictureFormat(ImageFormat.JPEG);

				List<String> supportedFocusModes = mParams
						.getSupportedFocusModes();
				// Continuous-picture focus is set only where the device lists it; otherwise the
				// default focus mode stays.
				if (supportedFocusModes
						.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					mParams.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}

				// The size picked from the supported preview sizes becomes the preview size, and
				// the one picked from the picture sizes becomes the picture size, each closest to
				// previewRate; a null pick leaves the camera's default.
				Size pictureSize = getFitSize(mParams
						.getSupportedPreviewSizes());
				Size previewSize = getFitSize(mParams
						.getSupportedPictureSizes());

				if (previewSize != null) {
					mParams.setPictureSize(previewSize.width, previewSize.height);
				}
				
				if (pictureSize != null) {
					mParams.setPreviewSize(pictureSize.width, pictureSize.height);
				}

				mParams.setAntibanding(Parameters.ANTIBANDING_AUTO);
				// Parameters are applied before orientation and display are set, so a rejected
				// combination throws into the catch below, which releases the camera.
				mCamera.setParameters(mParams);
				// Rotates the image for a portrait screen: 90 degrees by default, and 270 when
				// camera 1 is open and the front sensor reports orientation 90.
				if(mCameraPosition == 1 && getFrontOrientation() == 90){
					mCamera.setDisplayOrientation(270);
				}else{
					mCamera.setDisplayOrientation(90);
				}

				mCamera.setPreviewDisplay(holder);

				mCamera.startPreview();
				isPreviewing = true;

				// Saved so doSwitchCamera can restart the preview on the same holder after
				// reopening.
				surfaceHolder = holder;
			} catch (Throwable e) {
				// The camera is released and dropped, so the next surfaceChanged opens it again;
				// isPreviewing stays false.
				Log.e("solvobex", "start preview failed", e);
				mCamera.release();
				mCamera = null;
			}
		}
	}

	/**
	 * 通过对比得到与宽高比最接近的尺寸
	 * 
	 * @return 得到与原宽高比例最接近的尺寸
	 */
	private Size getFitSize(List<Size> sizes) {
		// Only a strictly smaller difference replaces the pick, so on ties the earlier size is
		// kept. For example, with previewRate 1.778 a 1920x1080 size gives a difference near 0 and
		// beats 1280x960 at 0.444. When FP.empty is true for the list, null is returned.
		float mindiff = 100;
		Size ps = null;
		if (!FP.empty(sizes)) {
			for (int i = 0; i < sizes.size(); i++) {
				Size size = sizes.get(i);
				float w = size.width;
				float h = size.height;
				float diff = Math.abs(w / h - previewRate);
				if (diff < mindiff) {
					mindiff = diff;
					ps = size;
				}
			}
		}
		return ps;
	}

	/**
	 * Advances the flash state one step and applies the new mode only when a camera is open and
	 * lists it: off goes to on, on to auto, auto to off. It returns the new state, which changes
	 * even when the mode was not applied.
	 */
	public int doChangeLight() {

		if (light == 2) {

			if (mCamera != null) {
				Parameters parameters = mCamera.getParameters();
				if (isFlashModeSupported(parameters, Camera.Parameters.FLASH_MODE_OFF)) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(parameters);
				}
			}

			light = 0;
		} else if (light == 1) {

			if (mCamera != null) {
				Parameters parameters = mCamera.getParameters();
				if (isFlashModeSupported(parameters, Camera.Parameters.FLASH_MODE_AUTO)) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					mCamera.setParameters(parameters);
				}
			}

			light = 2;
		} else if (light == 0) {

			if (mCamera != null) {
				Parameters parameters = mCamera.getParameters();
				if (isFlashModeSupported(parameters, Camera.Parameters.FLASH_MODE_ON)) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					mCamera.setParameters(parameters);
				}
			}
			light = 1;
		}

		return light;
	}

	/**
	 * getSupportedFlashModes returns null on devices without flash, hence the null check.
	 */
	private boolean isFlashModeSupported(Parameters parameters, String mode) {
		List<String> modes = parameters.getSupportedFlashModes();
		return modes != null && modes.contains(mode);
	}

	/**
	 * Returns the sensor orientation in degrees of the first front-facing camera id, or -1 when
	 * there is none; one CameraInfo is reused for each query.
	 */
	public int getFrontOrientation() {

		int orientation = -1;

		CameraInfo cameraInfo = new CameraInfo();

		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {

			Camera.getCameraInfo(i, cameraInfo);

			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
				orientation = cameraInfo.orientation;
				break;
			}
		}

		return orientation;
	}


	/**
	 * Looks for a camera facing away from the current one, stops the current camera, opens the
	 * other id and restarts preview on the saved holder. If that open throws, it reopens the
	 * previous id. It returns the id now in use, which is unchanged when no camera faces the other
	 * way.
	 */
	public int doSwitchCamera() {

		CameraInfo cameraInfo = new CameraInfo();

		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {

			Camera.getCameraInfo(i, cameraInfo);

			if (mCameraPosition == 0) {
				if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {

					// doStopCamera also clears isPreviewing, which lets doStartPreview below
					// configure the newly opened camera.
					doStopCamera();

					mCameraPosition = 1;
					try {
						mCamera = Camera.open(mCameraPosition);
					} catch (RuntimeException e) {
						e.printStackTrace();
						mCameraPosition = 0;
						try {
							mCamera = Camera.open(mCameraPosition);
						} catch (RuntimeException e2) {
							e2.printStackTrace();
						}
					}

					// If both opens threw, mCamera is null and this does nothing; if
					// releaseSurFace cleared the holder, null is passed on.
					doStartPreview(surfaceHolder);

					break;

				}
			} else if (mCameraPosition == 1) {
				if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {

					doStopCamera();

					mCameraPosition = 0;
					try {
						mCamera = Camera.open(mCameraPosition);
					} catch (RuntimeException e) {
						e.printStackTrace();
						mCameraPosition = 1;
						try {
							mCamera = Camera.open(mCameraPosition);
						} catch (RuntimeException e2) {
							e2.printStackTrace();
						}
					}

					doStartPreview(surfaceHolder);

					break;

				}
			}

		}

		return mCameraPosition;
	}

	/**
	 * Clears the preview callback, stops the preview and releases, in that order; it does nothing
	 * when no camera is held.
	 */
	public void doStopCamera() {

		if (null != mCamera) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			isPreviewing = false;
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Holder from the last successful preview start, read by doSwitchCamera.
	 */
	private SurfaceHolder surfaceHolder = null;

	public void releaseSurFace() {
		surfaceHolder = null;
	}

	/**
	 * 手触聚焦
	 * 
	 * @param x
	 * @param y
	 */
	public void doTouchFocus(final Context context, final float x, final float y) {

		// Tap focus runs only on camera 0, the one treated as back-facing.
		if (mCamera == null || mCameraPosition != 0)
			return;

		// Both rects come from the same tap and coefficient, so focus and metering get identical
		// areas; weight 1000 is the largest Camera.Area accepts.
		final Rect focusRect = calculateTapArea(context, x, y, 1f);
		final Rect meteringRect = calculateTapArea(context, x, y, 1f);

		Camera.Parameters params = this.mCamera.getParameters();

		if (params.getMaxNumFocusAreas() > 0) {
			List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
			focusAreas.add(new Camera.Area(focusRect, 1000));
			params.setFocusAreas(focusAreas);
		}

		if (params.getMaxNumMeteringAreas() > 0) {
			final List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
			meteringAreas.add(new Camera.Area(meteringRect, 1000));
			params.setMeteringAreas(meteringAreas);
		}

		List<String> supportedFocusModes = params.getSupportedFocusModes();
		// Any running focus is cancelled and the mode switched to auto so that the single
		// autoFocus pass below uses the new areas; the empty callback ignores its result.
		if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			try {
				mCamera.cancelAutoFocus();
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				mCamera.setParameters(params);

				mCamera.autoFocus(new AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {

					}
				});
			} catch (Exception e) {
				Log.e("solvobex", "CameraInterfaceUtil focus failed", e);
			}
		}

	}

	/**
	 * 计算聚焦区域
	 * 
	 * @param x
	 * @param y
	 * @param coefficient
	 *            检测精度
	 * @return 聚焦区域
	 */
	private Rect calculateTapArea(Context context, float x, float y,
			float coefficient) {
		final float focusAreaSize = 333;
		// With coefficient 1 the area side is 333, truncated to an int.
		int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
		// Camera.Area coordinates run from -1000 to 1000 across the sensor, which the preview
		// shows rotated 90 degrees, so the tap's y gives centerX and its reversed x gives
		// centerY. For example, a tap at y=960 on a screen 1920 high gives centerX 0, the middle.
		int centerX = (int) (y / PixelUtil.getScreenMetrics(context).y * 2000 - 1000);
		int centerY = (int) (1000 - x / PixelUtil.getScreenMetrics(context).x * 2000);
		// The square is centred on the tap and clamped to -1000..1000, so it shrinks near an edge:
		// centerX 900 gives left 734 and a right of 1067, clamped to 1000.
		int left = clamp(centerX - areaSize / 2, -1000, 1000);
		int right = clamp(left + areaSize, -1000, 1000);
		int top = clamp(centerY - areaSize / 2, -1000, 1000);
		int bottom = clamp(top + areaSize, -1000, 1000);
		return new Rect(left, top, right, bottom);
	}

	/**
	 * Limits x to the inclusive range min to max.
	 */
	private int clamp(int x, int min, int max) {
		if (x > max)
			return max;
		if (x < min)
			return min;
		return x;
	}

	public boolean isPreviewing() {
		return this.isPreviewing;
	}

	/**
	 * Shoots only while previewing with the gate open, with null shutter and raw callbacks; the
	 * JPEG arrives in pictureCallback and the gate stays closed afterwards.
	 */
	public void doTakePicture(PictureCallback pictureCallback) {
		if (isPreviewing && (mCamera != null) && canTakePicture) {
			mCamera.takePicture(null, null, pictureCallback);
			canTakePicture = false;
		}
	}

	ShutterCallback mShutterCallback = new ShutterCallback()
	// 快门按下的回调
	{
		public void onShutter() {

		}
	};

	PictureCallback mRawCallback = new PictureCallback()
	// 拍摄的未压缩原数据的回调
	{
		public void onPictureTaken(byte[] data, Camera camera) {

		}
	};

	/**
	 * Stops frames without releasing the camera so resumePreview can restart on the same display;
	 * both require an open camera.
	 */
	public void pausePreview() {
		mCamera.stopPreview();
		isPreviewing = false;
	}

	public void resumePreview() {
		mCamera.startPreview();
		isPreviewing = true;
	}

	private boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			// this device has a camera
			return true;
		} else {
			// no camera on this device
			return false;
		}
	}

	/**
	 * Asks PackageManager whether this package holds the CAMERA permission; it does not prompt the
	 * user.
	 */
	private boolean checkCamerePermission(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean permission = (PackageManager.PERMISSION_GRANTED == pm
				.checkPermission("android.permission.CAMERA",
						context.getPackageName()));
		if (permission) {
			return true;
		}
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Height over width: a 1080x1920 portrait surface gives 1.778. It is stored on every size
		// change, though an already running preview keeps its old sizes.
		previewRate = (float) height / (float) width;

		if (mCamera == null) {
			try {
				mCamera = Camera.open(mCameraPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		doStartPreview(holder);

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// With the camera released and set to null, the next surfaceChanged opens it again.
		doStopCamera();
	}

	/**
	 * Probes by opening the default camera: a throw counts as in use, otherwise it is released at
	 * once. Camera.open() returns null when there is no back camera, and that is reported as not
	 * in use.
	 */
	public static boolean isCameraInUse() {
		Camera camera = null;
		try {
			camera = Camera.open();
		} catch (Exception e) {
			// opening failed, so another client holds the camera
			return true;
		}

		if (camera != null) {
			camera.release();
		}

		return false;
	}

}
