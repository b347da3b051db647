// Stand-in for the WeChat SDK's request base (BaseReq): the transaction id.
package com.tencent.b.b.b;

public abstract class a {
	public String a_3;
}
