/*
 * Encodes a bitmap to PNG bytes, optionally freeing the bitmap once it has been encoded.
 */
package com.solrania.cuptime.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** A bitmap as PNG bytes (share thumbnails). */
public class ImageEncoder {

	public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Safe only after compress, which has already written every byte; the bitmap can't be
		// drawn after it is recycled.
		if (recycle)
			bitmap.recycle();
		return out.toByteArray();
	}
}
