// Stand-in for the WeChat SDK's media message (WXMediaMessage): thumbnail bytes and media object.
package com.tencent.b.b.b;

public class q {
	public byte[] d;
	public p e;
}
