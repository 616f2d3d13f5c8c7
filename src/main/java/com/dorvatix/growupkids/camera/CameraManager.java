/*
 * Drives a camera for a photo screen. It picks the front or back camera, sets orientation, 4:3
 * sizes, focus and flash, shows the preview on the take_preview surface, and saves each shot under
 * TAKE_DIR in a folder per task id. Preview starts only when the camera is open and the surface
 * exists; openCamera and surfaceCreated each check this, so they may run in either order. Public
 * methods are synchronized on this object and share the camera, previewing and surfaceReady state
 * with the picture callback. Each shot is saved and decoded on a new thread before the callback
 * fires.
 */
package com.dorvatix.growupkids.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.utils.BitmapUtils;
import com.dorvatix.growupkids.utils.FileUtil;
import com.dorvatix.growupkids.utils.ImageUtil;
import com.dorvatix.growupkids.utils.log.LogUtil;
import com.client.growupkids.R;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 相机管理：预览显示在 root 里的 take_preview 上，拍照存到 TAKE_DIR/任务id
 */
public class CameraManager implements SurfaceHolder.Callback {

	private static final String TAG = CameraManager.class.getSimpleName();

	public interface TakePicCallback {
		/** 在后台线程回调；bitmap 是缩略图，pictureFile 是保存的照片 */
		void onPictureTaken(Bitmap bitmap, File pictureFile, Camera camera);
	}

	private Context context;
	private SurfaceHolder holder;
	private TakePicCallback callback;

	private Camera camera;
	/**
	 * Starts on the back camera; switchCamera changes it only if a camera with the other facing
	 * exists.
	 */
	private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
	/** 照片需要旋转的角度 */
	private int rotation;
	private boolean surfaceReady = false;
	private boolean previewing = false;
	private boolean flashOn = false;
	/** true 时保存相机的原图，否则保存压缩后的正方形照片 */
	private boolean saveRaw = false;

	public CameraManager(Context context, ViewGroup root, TakePicCallback callback) {
		this.context = context;
		this.callback = callback;
		SurfaceView preview = (SurfaceView) root.findViewById(R.id.take_preview);
		holder = preview.getHolder();
		holder.addCallback(this);
	}

	public void setSaveRaw(boolean saveRaw) {
		this.saveRaw = saveRaw;
	}

	/**
	 * Does nothing if a camera is already open, if no camera matches facing, or if Camera.open
	 * fails. In the last two cases camera stays null, so takePicture is ignored.
	 */
	public synchronized void openCamera() {
		if (camera != null) {
			return;
		}
		int cameraId = findCamera(facing);
		if (cameraId < 0) {
			return;
		}
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			LogUtil.e(TAG, "open camera failed: " + e);
			return;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = getDisplayDegrees();
		int displayOrientation;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Example: a front camera with orientation 270 and the display at 0 gives rotation 270
			// and displayOrientation (360 - 270) % 360 = 90.
			rotation = (info.orientation - degrees + 360) % 360;
			// 前置摄像头预览是镜像的
			displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			// Example: a back camera with orientation 90 and the display at 0 gives 90 for both
			// rotation and displayOrientation.
			rotation = (info.orientation + degrees) % 360;
			displayOrientation = rotation;
		}
		camera.setDisplayOrientation(displayOrientation);

		Camera.Parameters params = camera.getParameters();
		// 预览和照片都取 4:3，预览顶部的正方形就是保存的照片
		Camera.Size size = getLargest43(params.getSupportedPreviewSizes());
		// With no 4:3 size available, the camera's current size is kept.
		if (size != null) {
			params.setPreviewSize(size.width, size.height);
		}
		size = getLargest43(params.getSupportedPictureSizes());
		if (size != null) {
			params.setPictureSize(size.width, size.height);
		}
		// The angle is handed to the camera for the JPEG it produces. savePicture later reads the
		// angle from the file through ImageUtil.defineExifOrientation.
		params.setRotation(rotation);
		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		setFlashMode(params);
		camera.setParameters(params);
		// If the surface does not exist yet, surfaceCreated starts the preview later.
		if (surfaceReady) {
			startPreview();
		}
	}

	public synchronized void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// Reset even when no camera was open, so takePicture waits for a fresh preview.
		previewing = false;
	}

	/**
	 * 前后摄像头切换，没有另一个摄像头时不变
	 */
	public synchronized void switchCamera() {
		int other = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		if (findCamera(other) < 0) {
			return;
		}
		facing = other;
		// Release must come first, because openCamera returns at once while camera is non-null.
		releaseCamera();
		openCamera();
	}

	public synchronized void switchFlash(boolean on) {
		// The flag is kept even with no open camera; openCamera applies it later through
		// setFlashMode.
		flashOn = on;
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			setFlashMode(params);
			camera.setParameters(params);
		}
	}

	/**
	 * 拍照，照片存到 TAKE_DIR/taskId/时间.jpg，处理完在后台线程回调
	 */
	public synchronized void takePicture(final String taskId) {
		// 预览停止时（拍照处理中、相机未开）不能拍
		if (camera == null || !previewing) {
			return;
		}
		// Clearing previewing here blocks a second shot until the callback restarts the preview.
		previewing = false;
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(final byte[] data, final Camera camera) {
				// The preview is restarted only if the camera that took the shot is still the
				// current one. A shot that completes after a switch or release therefore does not
				// restart a camera no longer in use.
				synchronized (CameraManager.this) {
					// 拍照后预览停止，重新开始
					if (camera == CameraManager.this.camera) {
						startPreview();
					}
				}
				// Saving, recompressing and decoding run on a new thread, and the callback is made
				// from that thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						File file = savePicture(data, taskId);
						Bitmap bitmap = BitmapUtils.createBitmap(file.getAbsolutePath(), true);
						callback.onPictureTaken(bitmap, file, camera);
					}
				}).start();
			}
		});
	}

	private File savePicture(byte[] data, String taskId) {
		// String.valueOf turns a null taskId into a folder named "null". The millisecond time
		// stamp gives each shot its own file name.
		File file = new File(new File(Config.TAKE_DIR, String.valueOf(taskId)), System.currentTimeMillis() + ".jpg");
		String path = file.getAbsolutePath();
		FileUtil.saveFile(data, path);
		if (!saveRaw) {
			// 旋转正并取顶部的正方形（预览上的取景框），压缩后覆盖原图
			Bitmap bmp = ImageUtil.createBitmap(path, true);
			if (bmp != null) {
				int degrees = ImageUtil.defineExifOrientation(path).rotation;
				// For a 3264 × 2448 photo, side is 2448, so the target size is a 2448 × 2448
				// square.
				int side = Math.min(bmp.getWidth(), bmp.getHeight());
				bmp = ImageUtil.considerExactScaleAndOrientatiton(bmp, new ImageSize(side, side), degrees, false);
				// The recompressed image overwrites the camera's file at the same path.
				BitmapUtils.compressBmpToFile(bmp, path);
			}
		}
		return file;
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// previewing becomes true only when starting succeeds. On IOException it stays false
			// and takePicture keeps refusing.
			previewing = true;
		} catch (IOException e) {
			LogUtil.e(TAG, "start preview failed: " + e);
		}
	}

	private void setFlashMode(Camera.Parameters params) {
		String mode = flashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
		List<String> modes = params.getSupportedFlashModes();
		if (modes != null && modes.contains(mode)) {
			params.setFlashMode(mode);
		}
	}

	private int findCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Returns the first camera index with the wanted facing, or -1 when there is none.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}

	private int getDisplayDegrees() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		switch (wm.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	private Camera.Size getLargest43(List<Camera.Size> sizes) {
		Camera.Size result = null;
		if (sizes != null) {
			for (Camera.Size s : sizes) {
				// width*3 == height*4 keeps only exact 4:3 sizes, such as 1600 × 1200 (4800 =
				// 4800), and the widest one wins. The result is null when none match.
				if (s.width * 3 == s.height * 4 && (result == null || s.width > result.width)) {
					result = s;
				}
			}
		}
		return result;
	}

	@Override
	public synchronized void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (camera != null && !previewing) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		// Only the preview stops here; the camera stays open so surfaceCreated can restart the
		// preview.
		if (camera != null) {
			camera.stopPreview();
		}
		previewing = false;
	}
}
