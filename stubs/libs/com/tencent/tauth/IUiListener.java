// Stand-in for the Tencent QQ SDK's IUiListener: how sign-in and user info answer.
package com.tencent.tauth;

public interface IUiListener {
	/** the answer is a JSONObject */
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
