/*
 * Runs a camera barcode scan screen and hands the decoded text back to whichever activity started
 * it. The camera is opened only once a preview surface exists: onResume opens it directly when
 * hasSurface is already true, and otherwise registers this activity as the surface callback so
 * that surfaceCreated opens it later. initCamera opens the camera driver and builds the decoding
 * handler. handleDecode is the public entry for a decoded Result: it beeps and vibrates, sets
 * RESULT_OK with a "scan_result" extra (or RESULT_CANCELED for empty text), and finishes. onPause
 * drops the handler and closes the camera driver, so each resume starts from scratch.
 */
package com.velberia.share_android_2.activitys.drivercontainer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.velberia.share_android_2.activitys.R;
import com.velberia.share_android_2.google.zxing.camera.CameraManager;
import com.velberia.share_android_2.google.zxing.decoding.CaptureActivityHandler;
import com.velberia.share_android_2.google.zxing.decoding.InactivityTimer;
import com.velberia.share_android_2.google.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
	/**
	 * True while the preview surface exists. surfaceCreated sets it, surfaceDestroyed clears it,
	 * and onResume reads it to decide whether to open the camera now or wait for the callback.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private ViewfinderView viewfinderView;
	private CaptureActivityHandler handler;
	/**
	 * decodeFormats and characterSet are passed to the handler constructor. Nothing else assigns
	 * them, and onResume sets both to null, so the handler always receives null for each.
	 */
	private Vector
			decodeFormats;
	private String characterSet;
	/**
	 * Attached to the media player in initBeepSound as its completion listener.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new BeepCompletionListener(this);

	/**
	 * Builds the beep player at most once, and only while beeping is enabled. It plays on the
	 * music stream, and the activity's volume keys are bound to that same stream. If the raw
	 * resource cannot be loaded or prepared, the player is set back to null, so
	 * playBeepSoundAndVibrate plays no sound.
	 */
	private void initBeepSound() {
		if (playBeep && (mediaPlayer == null)) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.1F, 0.1F);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * A missing player silently skips the sound. Vibration is independent of the sound and lasts
	 * 200 ms.
	 */
	private void playBeepSoundAndVibrate() {
		if ((playBeep) && (mediaPlayer != null)) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(200L);
		}
	}

	/**
	 * If opening the driver throws IOException or RuntimeException, the method returns without
	 * creating a handler, so no decoding starts. An existing handler is reused; onPause nulls it
	 * so the next call builds a fresh one.
	 */
	private void initCamera(SurfaceHolder holder) {
		try {
			CameraManager.get().openDriver(holder);
		} catch (IOException e) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(
					this, decodeFormats, characterSet);
		}
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		viewfinderView.drawResultBitmap(barcode);

		playBeepSoundAndVibrate();

		// TextUtils.isEmpty treats both null and "" as empty, and either case makes the caller
		// receive RESULT_CANCELED.
		if (!TextUtils.isEmpty(rawResult.getText())) {
			Intent intent = new Intent();
			intent.putExtra("scan_result", rawResult.getText());
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);

		}

		finish();
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		CameraManager.init(getApplication());
		viewfinderView = ((ViewfinderView) findViewById(R.id.viewfinder_view));
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped and dropped before the camera driver is closed, and the null lets
		// initCamera create a new one on the next resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onResume() {
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// A surface that survived the pause will not fire surfaceCreated again, so the camera must
		// be opened here directly.
		if (hasSurface)
			initCamera(surfaceHolder);
		else {
			surfaceHolder.addCallback(this);
			// Push-buffer surfaces are required for camera preview on older Android releases and
			// are ignored on newer ones.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Beeping is disabled whenever the ringer is silent or set to vibrate; vibration is still
		// enabled below.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera a second time when onResume has already done so for
		// the same surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
