// Stand-in for the JPush SDK's PushService: the thread that pushes arrive on (the main thread).
package cn.jpush.android.service;

public class PushService {
	public static long mainThreadId;
}
