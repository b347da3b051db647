// Stand-in for the WeChat SDK's image object (WXImageObject): keeps the image as PNG bytes.
package com.tencent.b.b.b;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class p {
	public byte[] a;

	public p(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		a = out.toByteArray();
	}
}
