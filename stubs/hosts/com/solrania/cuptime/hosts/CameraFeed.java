package com.solrania.cuptime.hosts;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solrania.cuptime.R;
import com.solrania.cuptime.activity.Pairing;
import com.solrania.cuptime.zxing.CameraManager;

import java.util.Arrays;

import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the phone's camera held over a QR code, on top of Robolectric's ShadowCamera:
 *   CameraFeed.show(pairing, "MyCup")   creates Pairing's preview surface (its SurfaceHolder callbacks, which
 *   open the camera through CameraManager) and delivers one preview frame (NV21: the luminance plane holds
 *   a QR code of the text made with zxing's QRCodeWriter, the chroma planes are grey) to the preview callback.
 * Idle the main looper afterwards: the decoder works on the frame from there.
 */
public class CameraFeed {

	public static void show(Pairing pairing, String text) throws WriterException {
		SurfaceView surface = (SurfaceView) pairing.findViewById(R.id.preview_view);
		SurfaceHolder holder = surface.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
	}

	/** A width x height NV21 frame showing the QR code of text, black on white, in its middle. */
	static byte[] frame(String text, int width, int height) throws WriterException {
		int side = Math.min(width, height) * 2 / 3;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[width * height * 3 / 2];
		int left = (width - code.getWidth()) / 2;
		int top = (height - code.getHeight()) / 2;
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				boolean dark = x >= left && y >= top && x - left < code.getWidth() && y - top < code.getHeight()
						&& code.get(x - left, y - top);
				frame[y * width + x] = (byte) (dark ? 0 : 255);
			}
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		return frame;
	}
}
