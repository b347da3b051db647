// Stand-in for the JPush SDK's RichPushMessage: a message with a page (content and resource files).
package cn.jpush.android.data;

import java.util.List;

public class RichPushMessage extends PushMessage {
	public String richContent;
	public String resourcePath;
	public List<String> resourceFiles;

	@Override
	public boolean isActivityIntent() {
		return true;
	}
}
