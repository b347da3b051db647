/*
 * Decodes camera preview frames one at a time until one holds a code, then passes the result and a
 * thumbnail to Pairing. The constructor starts the preview through CameraManager and asks for a
 * single frame, so CameraManager.init and openDriver must have run first; otherwise no frame is
 * ever asked for. Each frame arrives in onPreviewFrame, which posts it to this handler.
 * handleMessage then decodes it and either asks for the next frame or stops the loop.
 * quitSynchronously ends the loop from outside.
 */
package com.solrania.cuptime.zxing;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.solrania.cuptime.activity.Pairing;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Decodes the camera's preview frames for Pairing until one holds a code,
 * then gives its text to Pairing.handleDecodeResult.
 */
public final class DecodeHandler extends Handler implements Camera.PreviewCallback {

	private static final int DECODE = 1;

	private final Pairing activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * Cleared after the first successful decode or by quitSynchronously; any frame handled after
	 * that is dropped unread.
	 */
	private boolean running = true;

	public DecodeHandler(Pairing activity, Vector formats, String charset) {
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// An empty formats vector adds no hint, so the reader tries every format it supports.
		if (formats != null && !formats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		}
		if (charset != null) {
			hints.put(DecodeHintType.CHARACTER_SET, charset);
		}
		reader.setHints(hints);
		CameraManager.get().startPreview();
		// The callback is one-shot, so each later frame has to be requested again; handleMessage
		// does this after a frame with no code.
		CameraManager.get().requestPreviewFrame(this);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The size travels in arg1 and arg2 and the bytes in obj, so decoding runs on this
		// handler's looper rather than inside the camera callback.
		obtainMessage(DECODE, size.width, size.height, data).sendToTarget();
	}

	@Override
	public void handleMessage(Message message) {
		if (!running || message.what != DECODE) {
			return;
		}
		int width = message.arg1;
		int height = message.arg2;
		// The crop is the whole frame and it is not mirrored; the source reads the leading
		// width*height bytes as the luminance plane.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) message.obj,
				width, height, 0, 0, width, height, false);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// Clears the state decodeWithState keeps, whether or not this frame decoded, so the
			// next frame starts fresh.
			reader.reset();
		}
		if (result == null) {
			CameraManager.get().requestPreviewFrame(this);
			return;
		}
		// Set before calling the activity, so frames already queued are ignored.
		running = false;
		// ZXing's thumbnail is half the frame in each direction, e.g. a 640x480 frame gives a
		// 320x240 bitmap.
		Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		activity.handleDecodeResult(result, barcode);
	}

	public void quitSynchronously() {
		running = false;
		CameraManager.get().stopPreview();
		// stopPreview also clears the one-shot callback, and removeMessages drops frames already
		// queued, so none reaches handleMessage.
		removeMessages(DECODE);
	}
}
