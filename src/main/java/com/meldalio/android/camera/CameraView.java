/*
 * Shows a live camera preview on a surface and saves JPEG photos to files. surfaceCreated opens
 * the default camera. surfaceChanged sets the preview and picture sizes, focus mode, rotation,
 * JPEG settings and flash, then starts the preview. surfaceDestroyed stops and releases
 * everything. When the chosen focus mode needs explicit requests, an AutofocusManager drives
 * focusing and shares the public focused and waitForFocus flags with this view; takeAPicture
 * stores its callbacks in fields and either shoots at once or leaves the shot to the manager until
 * focus succeeds.
 */
package com.meldalio.android.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.meldalio.android.util.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraView";
	private OnCameraOpenErrorListener onCameraOpenError;
	private AutofocusManager mAutofocusManager;
	/**
	 * AutofocusManager writes this after each focus result and on every restart; takeAPicture
	 * reads it.
	 */
	public boolean focused = false;
	/**
	 * True only when the chosen focus mode is macro or auto, the modes that need explicit
	 * autofocus calls.
	 */
	boolean startAutofocus = false;
	/**
	 * Set when a picture is requested before focus is reached; AutofocusManager then shoots using
	 * the saved callbacks.
	 */
	public boolean waitForFocus = false;
	public Camera mCamera;
	Camera.PictureCallback mPictureCallback;
	Camera.ShutterCallback shutterCallback;
	boolean flashSupported = false;

	private Context mContext;

	private SurfaceHolder holder;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);

		holder = getHolder();
		holder.addCallback(this);

		mContext = context;

		// The legacy camera preview needs push-buffer surfaces on older Android versions; newer
		// versions ignore this setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();

			List<String> flashModes = params.getSupportedFlashModes();
			// Flash counts as usable only when some mode other than off is offered; a list holding
			// just off counts as no flash.
			if (flashModes == null || flashModes.size() == 0){
				flashSupported = false;
			}
			else if (flashModes.size() == 1 && Camera.Parameters.FLASH_MODE_OFF.equals(flashModes.get(0))){
				flashSupported = false;
			}
			else {
				flashSupported = true;
			}

			// Preview and picture sizes are chosen separately from their supported lists by the
			// same ratio-and-area rule; a null result keeps the camera's default size.
			Camera.Size prevSize = getPictureSizeInRatioClosestTo(width, height, params.getSupportedPreviewSizes());
			if (prevSize != null)
				params.setPreviewSize(prevSize.width, prevSize.height);

			Camera.Size pictureSize = getPictureSizeInRatioClosestTo(width, height,
					params.getSupportedPictureSizes());
			if (pictureSize != null)
				params.setPictureSize(pictureSize.width, pictureSize.height);


			//set focusMode
			List<String> focusModes = params.getSupportedFocusModes();
            if(focusModes != null) {
				MLog.v(TAG, "FocusModes: "+focusModes);
            	String focusMode = "";
            	// Modes are tried in this order of preference. Continuous modes focus on their
            	// own, so the autofocus manager is used only for macro and auto.
            	if( focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ) {
					focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
					startAutofocus = false;
            	}
            	else if( focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) ) {
					focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
					startAutofocus = false;
            	}

            	else if( focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO) ) {
					focusMode = Camera.Parameters.FOCUS_MODE_MACRO;
					startAutofocus = true;
            	}
            	else if( focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO) ) {
					focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
					startAutofocus = true;
            	}

            	else if( focusModes.contains(Camera.Parameters.FOCUS_MODE_EDOF) ) {
					focusMode = Camera.Parameters.FOCUS_MODE_EDOF;
            		startAutofocus = false;
            	}
            	else if( focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED) ) {
					focusMode = Camera.Parameters.FOCUS_MODE_FIXED;
            		startAutofocus = false;
            	}
            	else if( focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY) ) {
					focusMode = Camera.Parameters.FOCUS_MODE_INFINITY;
					startAutofocus = false;
            	}

            	// focusMode keeps its initial value when none of the listed modes is supported,
            	// and the camera's current mode is then left unchanged.
            	if(focusMode != "") {
					MLog.v(TAG, "Setting FocusMode : "+focusMode);
            		params.setFocusMode(focusMode);
            	}
            }

			// Both the preview and the JPEG are turned 90 degrees for a portrait layout;
			// processImage still checks the decoded shape in case the rotation is only recorded in
			// metadata.
			mCamera.setDisplayOrientation(90);
			params.setRotation(90);

			params.setPictureFormat(ImageFormat.JPEG);
			params.setJpegQuality(80);

			if(flashSupported) {
				params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			}

			// If the camera rejects the parameter set, the error is logged and the preview still
			// starts with the camera's earlier settings.
			try {
				mCamera.setParameters(params);
			} catch (RuntimeException e) {
				MLog.e(TAG, "setting camera parameters", e);
			}

			MLog.v(TAG, "calling startPreview()");
			mCamera.startPreview();
			if (startAutofocus) {
				MLog.v(TAG, "calling autoFocus()");
				// The AutofocusManager constructor already calls autoFocus and registers an
				// accelerometer listener. It is stopped in surfaceDestroyed, or here when a new
				// one replaces it.
				if (mAutofocusManager != null)
					mAutofocusManager.stop();
				mCamera.autoFocus(mAutofocusManager = new AutofocusManager(this, mContext, mCamera));
			}
		}
	}

	/**
	 * Sort key for candidate sizes: ascending area, and for equal areas the larger ratio
	 * difference sorts first. Reversed, this puts the biggest sizes first and, among sizes of
	 * equal area, the closest ratio first.
	 */
	private class SizeHelper implements Comparable<SizeHelper> {
		public int index;
		public int areaSize;
		public float ratioDiff;

		@Override
		public int compareTo(SizeHelper another) {
			if (areaSize != another.areaSize) {
				return areaSize - another.areaSize;
			} else {
				if (ratioDiff > another.ratioDiff) {
					return -1;
				} else {
					if (ratioDiff < another.ratioDiff) {
						return 1;
					} else {
						return 0;
					}
				}
			}
		}

		@Override
		public boolean equals(Object object) {
			boolean retVal = false;

			if (object instanceof SizeHelper) {
				retVal = true;

				SizeHelper compObject = (SizeHelper) object;

				retVal &= compObject.index == index;
				retVal &= compObject.areaSize == areaSize;
				retVal &= compObject.ratioDiff != ratioDiff ? false : true;
			}

			return retVal;
		}
	}

	/**
	 * Returns the largest supported size whose long-to-short ratio lies within a tolerance of
	 * height/width. The tolerance starts at 0.05 and widens by 0.05 on each pass until a size
	 * matches; a null or empty list gives null.
	 */
	private Camera.Size getBiggestSizeInRatio(int width, int height, List<Camera.Size> supportedSizes) {
		if (supportedSizes == null || supportedSizes.size() == 0)
			return null;

		Camera.Size camPrevSize = null;
		float diffAllowed = 0.05f;

		float height_width = (float) height / (float) width;

		SizeHelper[] sizeHelpers = new SizeHelper[supportedSizes.size()];
		for (int i = 0; i < sizeHelpers.length; i++) {
			Camera.Size curSize = supportedSizes.get(i);

			SizeHelper curSizeHelper = new SizeHelper();
			sizeHelpers[i] = curSizeHelper;

			curSizeHelper.index = i;
			curSizeHelper.areaSize = curSize.width * curSize.height;
			// Dividing the long side by the short side makes a size's ratio the same in either
			// orientation. It is compared with the surface's height/width, which is the
			// long-to-short ratio for a portrait surface.
			curSizeHelper.ratioDiff = Math.abs(height_width
					- (curSize.height > curSize.width ? (float) curSize.height / curSize.width
							: (float) curSize.width / curSize.height));
		}

		// order by size -> biggest first
		Arrays.sort(sizeHelpers, Collections.reverseOrder());

		while (true) {
			for (SizeHelper szHlp : sizeHelpers) {
				if (szHlp.ratioDiff < diffAllowed) {
					camPrevSize = supportedSizes.get(szHlp.index);

					break;
				}
			}

			if (camPrevSize == null) {
				diffAllowed += 0.05f;
			} else {
				break;
			}
		}

		return camPrevSize;
	}

	/**
	 * Picks the largest supported size whose area is below the surface area times a factor and
	 * whose ratio lies within a tolerance of height/width. Each failed pass raises the factor by
	 * 0.25, starting from 1.5; once the factor reaches 3, each pass also raises the tolerance by
	 * 0.05. Example: a 1080x1920 surface has area 2,073,600, so the first limit is 3,110,400. A
	 * 4000x3000 size is skipped for its area, while 1920x1080 has a ratio difference of 0 and is
	 * chosen.
	 */
	private Camera.Size getPictureSizeInRatioClosestTo(int width, int height, List<Camera.Size> supportedSizes) {
		if (supportedSizes == null || supportedSizes.size() == 0)
			return null;

		Camera.Size camPrevSize = null;
		float diffAllowed = 0.05f;
		float surface_factor_allowed = 1.5f;
		float height_width = (float) height / (float) width;

		SizeHelper[] sizeHelpers = new SizeHelper[supportedSizes.size()];
		for (int i = 0; i < sizeHelpers.length; i++) {
			Camera.Size curSize = supportedSizes.get(i);

			SizeHelper curSizeHelper = new SizeHelper();
			sizeHelpers[i] = curSizeHelper;

			curSizeHelper.index = i;
			curSizeHelper.areaSize = curSize.width * curSize.height;
			curSizeHelper.ratioDiff = Math.abs(height_width
					- (curSize.height > curSize.width ? (float) curSize.height / curSize.width
							: (float) curSize.width / curSize.height));
		}

		{		
			Arrays.sort(sizeHelpers, Collections.reverseOrder());

			int surface_orig = width * height;

			while (true) {
				// The limit is recomputed on each pass from the original area, so only the growing
				// factor loosens it.
				int surface_tmp = (int) (surface_orig * surface_factor_allowed);

				for (SizeHelper szHlp : sizeHelpers) {
					if (szHlp.areaSize < surface_tmp) {

						if (szHlp.ratioDiff < diffAllowed) {
							camPrevSize = supportedSizes.get(szHlp.index);

							break;
						}
					}
				}

				if (camPrevSize == null) {
					surface_factor_allowed += 0.25f;

					// Below a factor of 3 only the area limit grows; after that, every further
					// pass also widens the ratio tolerance.
					if (surface_factor_allowed >= 3f) {
						diffAllowed += 0.05f;
					}
				} else {
					break;
				}
			}
		}

		return camPrevSize;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera is opened only while none is held; surfaceDestroyed clears it.
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
			} catch (Exception e) {
				MLog.e(TAG, "Error while opening camera.", e);
				// The listener is told of the failure. The view then has no camera, and
				// surfaceChanged does nothing.
				if (onCameraOpenError != null) {
					onCameraOpenError.onCameraOpenError(e);
				}
			}

			if (mCamera == null) {
				MLog.e(TAG, "Error while opening camera.");
			} else {
				try {
					mCamera.setPreviewDisplay(holder);
				} catch (IOException e) {
					// When the camera cannot get a display, it is released at once instead of
					// being held open.
					mCamera.release();
					mCamera = null;
				}
			}
		}
	}

	public void setOnCameraOpenErrorListener(OnCameraOpenErrorListener camOpenError) {
		this.onCameraOpenError = camOpenError;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stopping the manager unregisters its accelerometer listener and cancels any pending
		// focus before the camera is released.
		if (mAutofocusManager != null)
			mAutofocusManager.stop();

		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}
	
	public boolean isFlashSupported() {
		return flashSupported;
	}

	public enum Flash {
		NONE, AUTO, ON, OFF
	};

	/**
	 * Takes effect only when surfaceChanged found a usable flash; NONE returns without changing
	 * the parameters.
	 */
	public void setFlash(Flash flash) {
		if(flashSupported) {
			if (mCamera == null) {
				MLog.e(TAG, "mCamera == null");
			} else {
				Camera.Parameters parameters = mCamera.getParameters();

				if (flash == Flash.AUTO) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				} else if (flash == Flash.ON) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				} else if (flash == Flash.OFF) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				} else if (flash == Flash.NONE) {
					return;
				}
				mCamera.setParameters(parameters);
			}
		}
	}

	public interface OnCameraOpenErrorListener {
		void onCameraOpenError(Exception e);
	}

	public interface OnPictureTakenListener {
		void onPictureTaken();
	}

	/**
	 * The callbacks are kept in fields so that AutofocusManager can take the same shot later
	 * through takeAPictureUsingSavedCallbacks. In an explicit-autofocus mode, an unfocused camera
	 * defers the shot by setting waitForFocus; otherwise the picture is taken at once. An open
	 * camera is required.
	 */
	public void takeAPicture(final File file, final OnPictureTakenListener onPicTaken) {
		mPictureCallback = new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				processImage(file, data);
				if (onPicTaken != null)
					onPicTaken.onPictureTaken();
			}
		};

		shutterCallback = new Camera.ShutterCallback() {
			@Override
			public void onShutter() {
			}
		};

		MLog.v(TAG, "takeAPicture: startAutofocus:" + startAutofocus);
		if (startAutofocus) {
			MLog.v(TAG, "focused:" + focused);
			if ( focused ) {
				MLog.v(TAG, "waitForFocus:" + waitForFocus);
				if( waitForFocus ) {
					waitForFocus = false;
				}
				mCamera.takePicture(shutterCallback, null, mPictureCallback);
			} else {
				MLog.v(TAG, "takeAPicture - setting waitForFocus = true");
				waitForFocus = true;
			}
		} else {
			mCamera.takePicture(shutterCallback, null, mPictureCallback);
		}
	}

	/**
	 * AutofocusManager.onAutoFocus calls this after a successful focus; it uses the callbacks
	 * stored by the last takeAPicture.
	 */
	public void takeAPictureUsingSavedCallbacks() {
		MLog.v(TAG, "takeAPictureUsingSavedCallbacks");
		mCamera.takePicture(shutterCallback, null, mPictureCallback);
	}

	private void processImage(File file, byte[] data) {
		MLog.v(TAG, "processImage");

        boolean isRotated = false;

        {
			// check if the picture is delivered rotated
			BitmapFactory.Options options=new BitmapFactory.Options();
			// Decoding only the bounds reads the JPEG's dimensions without allocating any pixels.
			options.inJustDecodeBounds=true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int h = options.outHeight;
			int w = options.outWidth;

			// An image wider than it is tall is taken to be still in landscape and in need of
			// rotation to portrait.
			if(w > h) {
				//set isRotated to true if picture width > picture height
				isRotated = true;
			}
		}

        // Any earlier file at this path is removed before the new one is written.
        if(file.exists())
        	file.delete();

		if( isRotated ) {
			Bitmap bmp = null;

			// un-rotate the picture
			{
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

				Matrix matrix = new Matrix();
				// Rotating by 90 degrees turns a landscape image such as 4000x3000 into a
				// 3000x4000 portrait one, which is then re-encoded as JPEG at quality 75.
				matrix.postRotate(90);

				Bitmap rotatedPartBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), matrix, false);

				// recycle the unrotated bitmap
				bmp.recycle();

				bmp = rotatedPartBitmap;
			}

			try {
				writeBitmapToFile(bmp, file);
				bmp.recycle();
			} catch (IOException e) {
				MLog.e(CameraView.class.getSimpleName(), "Exception while saving picture", e);
			}
		} else {
			try {
				// The image is already portrait, so the camera's JPEG bytes, encoded at quality 80
				// as set in surfaceChanged, are written unchanged.
				writeBytesToFile(data, file);
			} catch (IOException e) {
				MLog.e(CameraView.class.getSimpleName(), "Exception while saving picture", e);
			}
		}

	}

	/**
	 * The stream is closed in finally even when compress or flush throws; the exception still
	 * reaches processImage, which logs it.
	 */
	private void writeBitmapToFile(Bitmap bitmap, File file) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);

		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);

			fos.flush();
		} finally {
			fos.close();
		}
	}

	private void writeBytesToFile(byte[] data, File file) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);

		try {
			fos.write(data);

			fos.flush();
		} finally {
			fos.close();
		}
	}
}
