// Stand-in for the WeChat SDK's event handler (IWXAPIEventHandler): a(req) onReq, a(resp) onResp.
package com.tencent.b.b.b;

public interface f {
	void a(a req);

	void a(b resp);
}
