// Stand-in for the JPush SDK's StringUtils.
package cn.jpush.android.util;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
