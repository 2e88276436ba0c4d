package renretia.cryptedqrmobilereader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivovik.common.scan.DecodeResultByte;
import com.brivovik.common.scan.IDecodeResultByteCallback;
import com.brivovik.common.scan.PreviewFrame;
import com.brivovik.common.scan.BrivovikDecodeByteManager;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Scanner screen: owns the camera preview, feeds one preview frame at a time to the byte decoder,
 * and plays a repeating fail beep while no code has been read.
 */
public class RenretiaScanActivity extends Activity implements Camera.ErrorCallback, SurfaceHolder.Callback, Camera.PreviewCallback, Camera.AutoFocusCallback, MediaPlayer.OnPreparedListener, IDecodeResultByteCallback
{
	private static final int		MSG_AUTO_FOCUS				= 1;
	private static final String		TAG							= RenretiaScanActivity.class.getName();

	private SurfaceView				mSurfaceView				= null;
	private SurfaceHolder			mSurfaceHolder				= null;
	private boolean					mHasSurface					= false;
	private boolean					mInitCam					= false;

	Camera							mCamera						= null;
	private boolean					mPreviewing					= false;
	private boolean					mPausing					= false;
	private boolean					mFocusing					= false;

	private AudioManager			mAudioManager				= null;
	private Vibrator				mVibrator					= null;
	private MediaPlayer				mMediaSuccess				= null;
	private MediaPlayer				mMediaFail					= null;
	private TimerTask				mTimerTask					= null;
	private Timer					mTimer						= null;
	private boolean					mStopTimer					= false;
	boolean							mIsScanSound				= true;
	boolean							mIsScanBeep					= true;

	private Handler					mHandler					= new Handler();

	private Locale					mLocale						= null;
	private BrivovikDecodeByteManager	mDecodeManager				= null;

	private CameraOverlayView       mCamOverlayView				= null;
	private int						mPreviewWidth;
	private int						mPreviewHeight;

	private View					mMultiLayout				= null;
	private String					mScanMsgFormat				= "";
	private String					mInvalidBarcode				= "";
	private boolean					mIsMultiBarcodeScaned		= false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flash = (Button) findViewById(R.id.Flash);
		flash2 = (Button) findViewById(R.id.licenseiFace);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Resources res = getResources();

		setContentView(R.layout.activity_renretia_scan);

		mSurfaceView = (SurfaceView)findViewById(R.id.camera_preview);
		mCamOverlayView = (CameraOverlayView)findViewById(R.id.camera_overlay_view);
		mMultiLayout = findViewById(R.id.multi_layout);

		mMediaSuccess = MediaPlayer.create(getBaseContext(), R.raw.sca_beep);

		mScanMsgFormat = res.getString(R.string.multi_scan_comment);
		mInvalidBarcode = res.getString(R.string.invalid_data);

		mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		mAudioManager = (AudioManager)getBaseContext().getSystemService(AUDIO_SERVICE);

		mLocale = Locale.getDefault();

		SurfaceHolder holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		initCamera(holder);
		setAdjustLayout();
	}

	@Override
	public void onDecodeSucceed(DecodeResultByte result) {
		if(mIsScanSound) {
			if(mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
				mMediaSuccess.start();
			}
			else {
				mVibrator.vibrate(100);
			}
		}
		else {
			mVibrator.vibrate(100);
		}

		// The preview callback is one-shot, so every outcome except a positive result must re-arm
		// it, or scanning stops.
		byte[] byteArray = result.getByteData();
		if (byteArray == null) {
			Toast.makeText(this, mInvalidBarcode, Toast.LENGTH_SHORT).show();
			setPreviewCallback();
		}
		else {
			int nRtn = IntentManager.get().displayByteData(this, byteArray);
			// A result of 0 or less shows the invalid-data toast and keeps scanning. Exactly 0
			// marks a multi-barcode scan in progress. A positive result ends scanning by closing
			// the camera.
			if(nRtn <= 0) {
				Toast.makeText(this, mInvalidBarcode, Toast.LENGTH_SHORT).show();
				setPreviewCallback();
				if (nRtn == 0) {
					mIsMultiBarcodeScaned = true;
				}
			}
			else {
				mIsMultiBarcodeScaned = false;
				closeCamera();
			}
		}
	}

	@Override
	public void onDecodeFailed(DecodeResultByte result) {
		setPreviewCallback();
	}

	@Override
	public void onUnknownBarcode(DecodeResultByte result) {
		Toast.makeText(this, mInvalidBarcode, Toast.LENGTH_SHORT).show();
		setPreviewCallback();
	}

	private void startScanBeep() {
		// A restarted preview stops the earlier timer and releases the earlier player first.
		stopScanBeep();
		if(mMediaFail != null) {
			mMediaFail.release();
		}
		// create() returns the player already prepared, so the timer is started here.
		mMediaFail = MediaPlayer.create(getBaseContext(), R.raw.sca_beep_fail);
		onPrepared(mMediaFail);
		mStopTimer = false;
	}

	private void playScanBeep() {
		final Runnable updater = new Runnable() {
			public void run() {
				// mStopTimer is checked again here because runnables posted before stopScanBeep
				// can still run afterwards.
				if(mIsScanBeep && (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE)
						&& !mStopTimer) {
					try {
						mMediaFail.start();
					} catch (IllegalStateException ex) {
						Log.e(TAG, ""+ex.getMessage());
					}
				}
			}
		};

		// The start is posted through mHandler, which was created on the activity's thread, rather
		// than called from the Timer thread.
		mHandler.post(updater);

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				playScanBeep();
			}
		};
		mTimer = new Timer();
		// The first fail beep comes 3 s after the player is ready, then every 2 s. The task runs
		// on the Timer's thread.
		mTimer.schedule(mTimerTask, 3000, 2000);
	}

	private void stopScanBeep() {
		mStopTimer = true;
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	public void onResume() {
		super.onResume();
		mPausing = false;

		// The camera is reopened here only if the surface outlived the pause. Otherwise
		// surfaceCreated and surfaceChanged bring the preview back.
		if(!mInitCam && mHasSurface) {
			initCamera(mSurfaceHolder);
			setAdjustLayout();
			setPreviewDisplay(mSurfaceHolder);
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// onPause and onStop both call onClose. Its steps check for null and for running state, so
		// a second call does nothing more.
		onClose();
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		onClose();
		super.onStop();
	}

	protected void onClose() {
		mPausing = true;
		stopScanBeep();
		closeCamera();
		mFocusing = false;

		if(mDecodeManager != null && mDecodeManager.getStatus() == AsyncTask.Status.RUNNING) {
			mDecodeManager.cancel(true);
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		if(mMediaSuccess != null) {
			mMediaSuccess.release();
			mMediaSuccess = null;
		}
		if(mMediaFail != null) {
			mMediaFail.release();
			mMediaFail = null;
		}
		if(mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		mCamOverlayView = null;

		mSurfaceView = null;
		mSurfaceHolder = null;
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The mask removes the pointer index, so only a first-finger touch starts a focus.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				startOneShotAutoFocus();
				break;
			}
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		initCamera(holder);
		mHasSurface = true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.d(TAG, "surfaceChanged");
		if(holder.getSurface() == null) {
			return;
		}

		// The holder is kept even while pausing so that onResume can reuse it.
		mSurfaceHolder = holder;

		if(mPausing) {
			return;
		}

		if(mCamera != null) {
			setPreviewDisplay(mSurfaceHolder);
			startPreview();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
		mSurfaceHolder = null;
		mHasSurface = false;
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		// Only one decode task runs at a time. Frames that arrive while one is running are
		// dropped.
		if(mDecodeManager == null || mDecodeManager.getStatus() != AsyncTask.Status.RUNNING) {
			mDecodeManager = new BrivovikDecodeByteManager();
			mDecodeManager.setDecodeResultCallback(this);
			mDecodeManager.execute(new PreviewFrame(data, mPreviewWidth, mPreviewHeight));
		}
	}

	public void onAutoFocus(boolean success, Camera camera) {
		mFocusing = false;
		if(success) {
			drawFocusStatus(1);
		}
		else {
			drawFocusStatus(2);
		}

		// Re-arms focus 2 s after every result, so focusing cycles while previewing. Type 1 means
		// focused and type 2 means failed.
		startDelayAutoFocus(2000);
	}

	@Override
	public void onError(int error, Camera camera) {
	}

	private class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Focus
				case MSG_AUTO_FOCUS:
					startOneShotAutoFocus();
					break;
			}
		}
	}

	/**
	 * Created on the thread that constructs the activity, so delayed focus messages run there.
	 */
	public final Handler mMainHandler = new MainHandler();

	public void showMultibarcodeScanMessage(int nVolCnt, int nIdx, boolean bExist) {
		if(bExist) {
			int resID;
			int drawableID;
			// With more than four volumes, every index from 4 up shares slot 4 and its "more"
			// icon. For example, 6 volumes and index 5 gives slot 4.
			if(nVolCnt > 4 && nIdx >= 4) {
				resID = getResources().getIdentifier("sca_pagenum_4", "id", getPackageName());
				drawableID = getResources().getIdentifier("sca_number_more_disable", "drawable", getPackageName());
			}
			else {
				resID = getResources().getIdentifier("sca_pagenum_"+nIdx, "id", getPackageName());
				drawableID = getResources().getIdentifier("sca_number_"+nIdx+"_on", "drawable", getPackageName());
			}
			ImageView numImg = (ImageView) findViewById(resID);
			if (numImg != null) {
				numImg.setImageResource(drawableID);
			}
		}
	}

	public void displayMultibarcodeStatus(int nVolCnt, int nDecodedCnt, int[] decodeVolume) {
		int resID, drawableID;
		mMultiLayout.setVisibility(View.VISIBLE);

		// All four slots are hidden first, so slots left over from an earlier count with more
		// volumes do not stay visible.
		for(int i=1; i<=4; i++) {
			resID = getResources().getIdentifier("sca_pagenum_" + i, "id", getPackageName());
			ImageView numImg = (ImageView) findViewById(resID);
			if (numImg != null) {
				numImg.setVisibility(View.GONE);
			}
		}

		for(int i=1; i<=nVolCnt; i++) {
			if(i <= 4) {
				resID = getResources().getIdentifier("sca_pagenum_" + i, "id", getPackageName());
				drawableID = getResources().getIdentifier("sca_number_" + i + "_disable", "drawable", getPackageName());
				ImageView numImg = (ImageView) findViewById(resID);
				if (numImg != null) {
					numImg.setImageResource(drawableID);
					numImg.setVisibility(View.VISIBLE);
				}
			}
		}

		if(nVolCnt > 4) {
			resID = getResources().getIdentifier("sca_pagenum_4", "id", getPackageName());
			drawableID = getResources().getIdentifier("sca_number_more_disable", "drawable", getPackageName());
			ImageView numImg = (ImageView) findViewById(resID);
			if (numImg != null) {
				numImg.setImageResource(drawableID);
				numImg.setVisibility(View.VISIBLE);
			}
		}

		// Volumes are numbered from 1. A volume counts as decoded when its number appears anywhere
		// in decodeVolume.
		for (int i = 1; i <= nVolCnt; i++) {
			boolean bDecoded = false;

			for (int j = 0; j < decodeVolume.length; j++) {
				if (i == decodeVolume[j]) {
					bDecoded = true;
					break;
				}
			}

			showMultibarcodeScanMessage(nVolCnt, i, bDecoded);
		}
	}

	private void hideMultibarcodeStatus() {
		mMultiLayout.setVisibility(View.GONE);
	}

	public void drawCameraFrame() {
		if(mCamOverlayView != null) mCamOverlayView.drawCameraFrame();
	}

	public void drawFocusStatus(int nType) {
		if(mCamOverlayView != null) mCamOverlayView.drawFocus(nType);
	}

	public synchronized boolean initCamera(SurfaceHolder holder) {
		Log.d(TAG, "initCamera");
		// Calling this again is harmless: onCreate and surfaceCreated both call it, and an open
		// camera returns true without reopening.
		if(mInitCam || mCamera != null) {
			return true;
		}

		try {
			if (holder == null) {
				throw new Exception("Invalid SurfaceHolder");
			}

			mCamera = Camera.open();
			if (mCamera == null) {
				throw new Exception("Camera open failure");
			}

			// Build.VERSION.SDK is a string, so it is parsed before comparing.
			if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
				setCameraDisplayOrientation();
			}
			mCamera.setErrorCallback(this);
			mInitCam = true;
			return true;
		} catch (Exception ex) {
			Log.e(TAG, "" + ex.getMessage());
			return false;
		}
	}

	private boolean startPreview() {
		if(mPausing || isFinishing()) {
			return false;
		}

		// A running preview is stopped first, so the camera is never started twice. A failure
		// closes the camera, and a later initCamera can reopen it.
		if(mPreviewing) {
			stopPreview();
		}

		try {
			mCamera.startPreview();
			startScanBeep();
		} catch (Throwable ex) {
			Log.e(TAG, "startPreview failed " + ex.getMessage());
			closeCamera();
			return false;
		}
		mPreviewing = true;
		// This arms the first frame for decoding. After this, the decode callbacks re-arm it.
		setPreviewCallback();
		startDelayAutoFocus(2000);

		return true;
	}

	private void stopPreview() {
		Log.d(TAG, "stopPreview");
		if(mCamera != null && mPreviewing) {
			// The preview callback is cleared before stopping, so no frame is delivered to a
			// stopping camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
		}

		mPreviewing = false;
	}

	private void startDelayAutoFocus(long delayMillis) {
		if(mMainHandler != null) {
			Message message = mMainHandler.obtainMessage(MSG_AUTO_FOCUS);
			mMainHandler.sendMessageDelayed(message, delayMillis);
		}
	}

	public void startAutoFocus() {
		if(mCamera != null && !mFocusing ) {
			try {
				mFocusing = true;
				mCamera.autoFocus(this);
				return;
			} catch (Exception ex) {
			}
		}
	}

	public boolean stopAutoFocus() {
		if(!mFocusing ) {
			return true;
		}

		mCamera.cancelAutoFocus();

		return false;
	}

	public void startOneShotAutoFocus() {
		if(mCamera != null && mPreviewing && !mFocusing) {
			mFocusing = true;
			mCamera.autoFocus(this);
		}
	}

	public void setPreviewCallback() {
		if(mCamera != null && mPreviewing) {
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	public synchronized void closeCamera() {
		if(mCamera != null) {
			try {
				stopPreview();

				mCamera.release();
				mCamera = null;
			} catch (Exception ex) {
			}
		}
		// This is cleared even if release threw, so the next initCamera tries to open again.
		mInitCam = false;
	}

	private boolean setPreviewDisplay(SurfaceHolder holder) {
		if(mCamera == null || holder == null) {
			return false;
		}
		try {
			mCamera.setPreviewDisplay(holder);
		}
		catch (Exception ex) {
			Log.e(TAG, "" + ex.getMessage());
			closeCamera();
			return false;
		}

		try {
			// These parameters are kept for the flash toggle. Focus mode and format are applied
			// only when supported. A parameter failure is logged, but the display still counts as
			// set.
			mParameters = mCamera.getParameters();
			mParameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
			setParamsFocusMode(mParameters, Camera.Parameters.FOCUS_MODE_AUTO);
			setPreviewFormat(mParameters, ImageFormat.NV21);

			mCamera.setParameters(mParameters);
		}
		catch (RuntimeException ex) {
			Log.e(TAG, "" + ex.getMessage());
		}
		catch (Exception ex) {
			Log.e(TAG, "" + ex.getMessage());
		}

		return true;
	}

	public void setCameraDisplayOrientation() {
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(0, info);
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}

		int result = 0;
		// Adding 360 keeps the value non-negative before the modulo. For example, sensor 90 at
		// rotation 0 gives 90, sensor 90 at rotation 90 gives 0, and sensor 0 at rotation 270
		// gives (0-270+360)%360 = 90.
		result = (info.orientation - degrees + 360) % 360;

		if(mCamera != null) {
			mCamera.setDisplayOrientation(result);
		}
	}

	@SuppressLint("NewApi")
	public void setAdjustLayout() {
		int nDispWidth;
		int nDispHeight;
		Point ptDisplay = new Point();

		if(Integer.parseInt(Build.VERSION.SDK) < 12) {
			int nWidth;
			int nHeight;
			nWidth = getResources().getDisplayMetrics().widthPixels;
			nHeight = getResources().getDisplayMetrics().heightPixels;
			ptDisplay.x = nWidth;
			ptDisplay.y = nHeight;
		}
		else {
			Display display = getWindowManager().getDefaultDisplay();
			display.getSize(ptDisplay);
		}

		// Width is always the longer side, so sizes compare the same way in either orientation.
		if (ptDisplay.x > ptDisplay.y) {
			nDispWidth = ptDisplay.x;
			nDispHeight = ptDisplay.y;
		}
		else {
			nDispWidth = ptDisplay.y;
			nDispHeight = ptDisplay.x;
		}

		Camera.Size size = getBestPreviewSize(mCamera, nDispWidth, nDispHeight);
		if(size == null) {
			size = getMaxPreviewSize(mCamera);
		}
		if(size != null) {
			mPreviewWidth = size.width;
			mPreviewHeight = size.height;

			// When the preview already fills the display, the surface takes the preview size,
			// swapped back to portrait if the display is taller than wide.
			if(mPreviewWidth >= nDispWidth && mPreviewHeight >= nDispHeight) {
				if (ptDisplay.x > ptDisplay.y) {
					ptDisplay.x = mPreviewWidth;
					ptDisplay.y = mPreviewHeight;
				} else {
					ptDisplay.y = mPreviewWidth;
					ptDisplay.x = mPreviewHeight;
				}
			}
			else
			{
				// Scales up by the larger ratio so the surface covers both display sides, and the
				// overflow is cropped. For example, a 1920x1080 display with a 1280x960 preview
				// gives rates 1.5 and 1.125, so the surface is 1920x1440.
				float fWidthRate = (float)nDispWidth / (float)mPreviewWidth;
				float fHeightRate = (float)nDispHeight / (float)mPreviewHeight;
				float fRate = Math.max(fWidthRate, fHeightRate);
				if (ptDisplay.x > ptDisplay.y) {
					ptDisplay.x = (int)(mPreviewWidth * fRate);
					ptDisplay.y = (int)(mPreviewHeight * fRate);
				} else {
					ptDisplay.y = (int)(mPreviewWidth * fRate);
					ptDisplay.x = (int)(mPreviewHeight * fRate);
				}
			}
		}


		if(mSurfaceView != null) {
			mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(ptDisplay.x, ptDisplay.y));
		}
	}

	protected static Camera.Size getBestPreviewSize(Camera camera, int width, int height) {
		if(camera == null) {
			return null;
		}

		Camera.Size size = null;
		int diff = Integer.MAX_VALUE;
		Camera.Parameters params = camera.getParameters();
		if(params != null) {
			for (Camera.Size candidate : params.getSupportedPreviewSizes()) {
				// The distance is the sum of the width and height differences. For example,
				// 1920x1088 against a 1920x1080 target scores 8. An exact match returns at once,
				// and ties keep the first size listed. This returns null for a null camera or an
				// empty list.
				int newDiff = Math.abs(candidate.width - width) + Math.abs(candidate.height - height);
				if (newDiff == 0) {
					return candidate;
				} else if (newDiff < diff) {
					size = candidate;
					diff = newDiff;
				}
			}
		}

		return size;
	}

	/**
	 * Returns the supported size with the largest area, keeping the first on ties. The camera must
	 * be non-null.
	 */
	protected static Camera.Size getMaxPreviewSize(Camera camera) {
		Camera.Size result = null;

		Camera.Parameters p = camera.getParameters();
		if(p != null) {
			for (Camera.Size size : p.getSupportedPreviewSizes()) {
				if (result == null) {
					result = size;
				} else {
					int resultArea = result.width * result.height;
					int newArea = size.width * size.height;

					if (newArea > resultArea) {
						result = size;
					}
				}
			}
			return result;
		}

		return null;
	}

	protected static boolean isSupportFocusMode(Camera.Parameters params, String strMode) {
		if(params != null) {
			List<String> arMode = params.getSupportedFocusModes();
			if (arMode != null && !arMode.isEmpty() && arMode.contains(strMode)) {
				return true;
			}
		}

		return false;
	}

	protected static boolean setParamsFocusMode(Camera.Parameters params, String strMode) {
		if(!isSupportFocusMode(params, strMode)) {
			return false;
		}

		params.setFocusMode(strMode);
		return true;
	}

	protected static boolean isSupportPreviewFormat(Camera.Parameters params, int nFormat) {
		if(params != null) {
			List<Integer> arFormat = params.getSupportedPreviewFormats();
			if (arFormat != null && !arFormat.isEmpty() && arFormat.contains(nFormat)) {
				return true;
			}
		}
		return false;
	}

	protected static boolean setPreviewFormat(Camera.Parameters params, int nFormat) {
		if(!isSupportPreviewFormat(params, nFormat)) {
			return false;
		}
		try {
			params.setPreviewFormat(nFormat);
		}
		catch (RuntimeException ex) {
			return false;
		}

		return true;
	}

	Camera.Parameters mParameters;
	private Button flash;
	private Button flash2;
	boolean hasFlash;
	boolean flashOn=false;

	public void attivaFlash(View v)
	{
		hasFlash = getApplicationContext().getPackageManager().
				hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		if (!hasFlash) {
			Toast.makeText(RenretiaScanActivity.this, "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
		}
		else if (mCamera != null)
		{
			// This uses mParameters from setPreviewDisplay. Torch is preferred over the plain on
			// mode. If neither is supported, the parameters are reapplied unchanged and flashOn
			// still becomes true. A closed camera has no flash to switch.
			if(flashOn)
			{
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(mParameters);
				flashOn = false;
			}
		else
		{
			List<String> supportedFlashModes = mParameters.getSupportedFlashModes();
			if(supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)){
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			} else if(supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)){
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			}
			mCamera.setParameters(mParameters);
			flashOn = true;
		}
	}
	}

	public void back() {
		onClose();
		Intent indietro = new Intent(RenretiaScanActivity.this, MainActivity.class);
		startActivity(indietro);
	}

	@Override
	public void onBackPressed(){
		onClose();
		Intent indietro = new Intent(RenretiaScanActivity.this, MainActivity.class);
		startActivity(indietro);
	}
}
