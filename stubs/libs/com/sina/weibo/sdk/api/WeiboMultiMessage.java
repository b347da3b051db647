// Stand-in for the Weibo SDK's WeiboMultiMessage: the image it shares.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public ImageObject imageObject;
}
