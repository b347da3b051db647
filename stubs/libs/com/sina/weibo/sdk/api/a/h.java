// Stand-in for the Weibo SDK's IWeiboHandler.Response: a(resp) receives the share's answer.
package com.sina.weibo.sdk.api.a;

public interface h {
	void a(e resp);
}
