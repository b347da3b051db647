// Stand-in for the WeChat SDK's send-message request (SendMessageToWX.Req): message and scene.
package com.tencent.b.b.b;

public class j extends a {
	public q b;
	public int c;
}
