package com.solrania.cuptime.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.solrania.cuptime.storage.UserSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The user's avatar and the shared screenshot on the storage card: save, load scaled down, round the corners. */
public class BitmapUtils {

	/** Saves the user's avatar to UserSession.headImagePath. */
	public static void savePng(Bitmap bitmap, Context context) throws IOException {
		save(bitmap, UserSession.headImagePath, Bitmap.CompressFormat.PNG);
	}

	/** Saves what the activity's window shows to cupImageDir + "screenShot.png", the picture that is shared. */
	public static void saveScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Sized to the decor view as it is now laid out; ARGB_8888 keeps transparency.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try {
			save(bitmap, UserSession.cupImageDir + "screenShot.png", Bitmap.CompressFormat.PNG);
		} catch (IOException e) {
			// A failed save is only logged; the caller is not told.
			e.printStackTrace();
		}
	}

	/** Saves the picked avatar to UserSession.tempHeadImagePath. */
	public static void saveJpeg(Bitmap bitmap) throws IOException {
		save(bitmap, UserSession.tempHeadImagePath, Bitmap.CompressFormat.JPEG);
	}

	private static void save(Bitmap bitmap, String path, Bitmap.CompressFormat format) throws IOException {
		// Makes cupImageDir first, because FileOutputStream cannot create a missing parent
		// directory.
		prepareStorage();
		FileOutputStream out = new FileOutputStream(path);
		try {
			// Quality 100; PNG is lossless and ignores it, while JPEG keeps the most detail.
			bitmap.compress(format, 100, out);
			out.flush();
		} finally {
			// In finally, so a failed compress or flush still releases the file.
			out.close();
		}
	}

	/** Decodes the picture at path, scaled down by powers of two to about 240 pixels. */
	public static Bitmap decodeSampledBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size; no pixels are decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles while both halved sides stay at least 240: 1000x800 stops at 2 (500x400), since
		// 1000/4 x 800/4 is 250x200.
		while (options.outWidth / (sampleSize * 2) >= 240 && options.outHeight / (sampleSize * 2) >= 240) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The bitmap scaled to width x height with corners rounded by radius; null when there is no bitmap. */
	public static Bitmap createRoundedBitmap(int width, int height, Bitmap bitmap, float radius) {
		if (bitmap == null)
			return null;
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// SRC_IN keeps the bitmap only where the rounded rectangle was drawn, so the corners come
		// out transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The whole source is stretched to width x height; its aspect ratio is not kept.
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
		return output;
	}

	/** Makes the avatar directory on the storage card. */
	public static void prepareStorage() {
		File dir = new File(UserSession.cupImageDir);
		if (!dir.exists())
			dir.mkdirs();
	}
}
