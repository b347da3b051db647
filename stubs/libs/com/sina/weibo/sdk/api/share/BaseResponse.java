// Stand-in for the Weibo SDK's BaseResponse: the error code (0 ok, 2 failed).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
