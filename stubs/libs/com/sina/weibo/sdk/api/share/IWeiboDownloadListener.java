// Stand-in for the Weibo SDK's IWeiboDownloadListener: onCancel() is called when the client download is cancelled.
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {
	void onCancel();
}
