// Stand-in for the Tencent QQ SDK's listener (IUiListener): how sign-in and user info answer.
package com.tencent.tauth;

public interface b {
	/** done, with the answer (a JSONObject) */
	void a(Object response);

	/** failed */
	void a(d error);

	/** cancelled by the user */
	void a();
}
