/*
 * Stand-in for the camera scanner screen that apps copy in from zxing's sample, which no registry
 * serves under this name. It opens the camera, decodes its preview frames with zxing's core, and on
 * the first decoded code returns RESULT_OK with the text in the extra "result". Back returns
 * RESULT_CANCELED, as for any activity.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private Camera mCamera;
	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		setContentView(preview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCamera = Camera.open();
		mCamera.setPreviewCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			finish();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** Frames come in the camera's default NV21 format, whose first plane is the luminance. */
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			String text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			releaseCamera();
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();
		} catch (NotFoundException e) {
			// no code in this frame: wait for the next one
		} finally {
			mReader.reset();
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
