// Stand-in for the Weibo SDK's IWeiboHandler: its Response receives the share's answer.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse resp);
	}
}
