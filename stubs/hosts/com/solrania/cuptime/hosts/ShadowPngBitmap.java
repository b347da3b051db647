// Stand-in for the phone's PNG encoder, plugged in as a Robolectric shadow of Bitmap: PNG is lossless and
// Android ignores the quality asked for it, where Robolectric's writer stores a quality-100 PNG uncompressed
// (a 150x150 share thumbnail then outgrows the 64 KB the WeChat SDK accepts). PNG is written fully compressed.
package com.solrania.cuptime.hosts;

import android.graphics.Bitmap;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

@Implements(Bitmap.class)
public class ShadowPngBitmap extends ShadowLegacyBitmap {

	@Implementation
	@Override
	protected boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream) {
		return super.compress(format, format == Bitmap.CompressFormat.PNG ? 0 : quality, stream);
	}
}
