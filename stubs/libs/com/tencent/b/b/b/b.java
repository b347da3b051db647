// Stand-in for the WeChat SDK's response (BaseResp): the error code (0 ok, -2 cancelled, -4 denied).
package com.tencent.b.b.b;

public class b {
	public int a;
}
