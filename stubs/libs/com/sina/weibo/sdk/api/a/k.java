// Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest: transaction and message.
package com.sina.weibo.sdk.api.a;

import com.sina.weibo.sdk.api.h;

public class k {
	public String a;
	public h b;
}
