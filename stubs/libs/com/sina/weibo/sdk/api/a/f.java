// Stand-in for the Weibo SDK's IWeiboDownloadListener: a() is called when the client download is cancelled.
package com.sina.weibo.sdk.api.a;

public interface f {
	void a();
}
