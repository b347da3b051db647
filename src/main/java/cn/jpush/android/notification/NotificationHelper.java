/*
 * Turns incoming push messages into system notifications and related broadcasts. dispatchMessage
 * is the entry point: it loads the extra content at extraUrl when needed, downloads a small or
 * large icon, then either broadcasts the message back to the app or calls sendNotification.
 * sendNotification derives a notification id from the message and builds the notification, either
 * itself through buildNotification or through a NotificationStyle. It then attaches a
 * PendingIntent keyed by that id, posts the notification, and reports or broadcasts the event. The
 * cancel methods recompute the same ids to remove notifications, and a shared queue of posted ids
 * caps how many styled notifications stay visible.
 */
package cn.jpush.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.AppHolder;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.data.RichPushMessage;
import cn.jpush.android.util.AndroidUtils;
import cn.jpush.android.util.FileUtils;
import cn.jpush.android.util.HttpUtils;
import cn.jpush.android.util.Logger2;
import cn.jpush.android.util.PathUtils;
import cn.jpush.android.util.PreferenceUtils;
import cn.jpush.android.util.StringUtils;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushReporter;
import cn.jpush.android.service.PushService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.Adler32;

public final class NotificationHelper {
	static {
		// The 38 slots are filled from encoded literals and then read by fixed index throughout
		// the class.
		String[] map = new String[38];
		for (int entry = 0; entry < map.length; entry++) {
			// Each entry is XOR-decoded with a rotating five-value key
			char[] chars = "".toCharArray();
			int index = 0;
			while (index < chars.length) {
				int key;
				switch (index % 5) {
				case 0:
					key = 103;
					break;
				case 1:
					key = 109;
					break;
				case 2:
					key = 12;
					break;
				case 3:
					key = 53;
					break;
				default:
					key = 84;
					break;
				}
				chars[index] = (char) (key ^ chars[index]);
				index++;
			}
			map[entry] = new String(chars).intern();
		}

		// Every getSystemService call below reads slot 7, so it must hold the NotificationManager
		// service name.
		map[7] = Context.NOTIFICATION_SERVICE;
		strings = map;
		// a temp queue which is used to store notificationIds
		notificationIds = new ConcurrentLinkedQueue<Integer>();
	}

	private static final String[] strings;
	/**
	 * Ids of styled notifications in posting order, shared by all callers; the concurrent queue
	 * lets posts from different threads add and remove ids without external locking.
	 */
	private static Queue<Integer> notificationIds;

	/**
	 * Maps the message's icon type to a drawable. -1 looks the icon up in the app's resources
	 * through readResourceIds and falls back to a star when the lookup fails or yields a
	 * non-positive id. 0, 2 and 3 pick fixed system icons, and every other value, 1 included,
	 * keeps the share icon.
	 */
	private static int getIconResource(int iconType) {
		int iconRes = android.R.drawable.ic_menu_share;
		switch (iconType) {
		case -1: {
			HashMap<String, Integer> map = readResourceIds(strings[24],
					new String[] { strings[23] });
			try {
				// map.get returns null when the field was not found, and unboxing that null
				// throws, which lands in the catch and triggers the fallback below.
				iconRes = map.get(strings[23]);
			} catch (Exception e) {
				iconRes = 0;
				Logger2.error();
			}
			if (iconRes <= 0) {
				iconRes = android.R.drawable.star_big_on;
			}
			break;
		}
		case 0:
			iconRes = android.R.drawable.sym_action_email;
			break;
		case 2:
			iconRes = android.R.drawable.star_big_on;
			break;
		case 3:
			iconRes = android.R.drawable.ic_menu_gallery;
			break;
		default:
			break;
		}
		return iconRes;
	}

	/**
	 * Prefers the message's explicit notification id and falls back to its message id, so two
	 * messages sharing a notification id replace each other's notification.
	 */
	public static int getNotificationId(final PushMessage message,
			int notificationType) {
		final String messageId = message.msgId;
		return NotificationHelper
				.hashToNotificationId(
						!StringUtils.isEmpty(message.notificationId) ? message.notificationId
								: messageId, notificationType);
	}

	/**
	 * A numeric id is used as is, e.g. "42" gives 42 regardless of type. Any other text is hashed
	 * with Adler32 and offset by 13889152 per type, so the same key yields different ids for type
	 * 0 and type 1. An empty or null id gives 0.
	 */
	private static int hashToNotificationId(final String id, int type) {
		int notificationId = 0;
		if (TextUtils.isEmpty(id)) {
			Logger2.debug();
			notificationId = 0;
		} else {
			try {
				notificationId = Integer.valueOf(id);
			} catch (final Exception e) {
				Logger2.error();
				Adler32 adler32 = new Adler32();
				adler32.update(id.getBytes());
				// The checksum is a long, and narrowing it to int can make it negative, hence the
				// absolute value.
				int checksum = (int) adler32.getValue();
				notificationId = (checksum < 0 ? Math.abs(checksum) : checksum)
						+ 13889152 * type;
				// Adding the type offset can overflow past Integer.MAX_VALUE into negatives;
				// taking the absolute value brings the result back to a positive id.
				if (notificationId < 0) {
					notificationId = Math.abs(notificationId);
				}
			}
		}
		return notificationId;
	}

	/**
	 * Builds a plain notification, or returns null when a large icon was requested but cannot be
	 * shown. notificationId doubles as the PendingIntent request code, so each id gets its own
	 * PendingIntent, while FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the
	 * same id.
	 */
	public static Notification buildNotification(final Context context,
			final int notificationId, final Intent intent,
			final PushMessage message, final boolean isAppIcon,
			boolean isBroadcast) {
		// -1 marks that no icon has been chosen yet; only a negative value sends the choice to
		// getIconResource.
		int iconRes = -1;
		if (isAppIcon) {
			Logger2.debug();
			try {
				final PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), PackageManager.GET_GIDS);
				iconRes = packageInfo.applicationInfo.icon;
			} catch (final PackageManager.NameNotFoundException e) {
				iconRes = -1;
				Logger2.exception();
			}
		} else {
			iconRes = -1;
		}
		if (iconRes < 0) {
			iconRes = getIconResource(message.iconType);
		}
		final Notification notification = new Notification();
		notification.when = System.currentTimeMillis();
		notification.icon = iconRes;
		notification.tickerText = message.ticker;
		notification.flags = getNotificationFlags(message.notificationFlag);
		// defaultsType 0 enables sound, vibration and lights; 1, 2 and 3 pick one of them, and
		// unknown values fall back to lights only.
		switch (message.defaultsType) {
		case 0:
			notification.defaults = Notification.DEFAULT_ALL;
			break;
		case 1:
			notification.defaults = Notification.DEFAULT_SOUND;
			break;
		case 2:
			notification.defaults = Notification.DEFAULT_VIBRATE;
			break;
		case 3:
			notification.defaults = Notification.DEFAULT_LIGHTS;
			break;
		default:
			notification.defaults = Notification.DEFAULT_LIGHTS;
			break;
		}
		// Custom-style messages override the defaults above with sound plus vibration, and quiet
		// time silences them completely.
		if (message.customStyleEnabled) {
			notification.defaults = Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE;
			if (AndroidUtils.isQuietTime(context)) {
				notification.defaults = 0;
			}
		}
		PendingIntent pi = null;
		if (isBroadcast) {
			pi = PendingIntent.getBroadcast(context, notificationId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pi = PendingIntent.getActivity(context, notificationId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// Without a large icon, the title and ticker go into the extras. With one, the bitmap is
		// shown through a custom RemoteViews layout whose layout and image view ids are looked up
		// by reflection.
		if (StringUtils.isEmpty(message.largeIconPath)) {
			notification.extras.putCharSequence(Notification.EXTRA_TITLE, message.title);
			notification.extras.putCharSequence(Notification.EXTRA_TEXT, message.ticker);
			notification.contentIntent = pi;
		} else {
			try {
				Bitmap bitmap = BitmapFactory
						.decodeFile(message.largeIconPath);
				if (bitmap != null) {

					HashMap<String, Integer> idMap = readResourceIds(
							strings[16], new String[] { strings[18] });
					Integer imageViewId = idMap.get(strings[18]);
					idMap = readResourceIds(strings[19],
							new String[] { strings[17] });
					Integer layoutId = idMap.get(strings[17]);
					// Both ids must resolve to positive values; if the app lacks the layout or the
					// view, no notification is built rather than one with a broken layout.
					if (imageViewId != null && layoutId != null
							&& imageViewId.intValue() > 0
							&& layoutId.intValue() > 0) {
						RemoteViews contentView = null;
						contentView = new RemoteViews(context.getPackageName(),
								layoutId.intValue());
						contentView.setImageViewBitmap(imageViewId, bitmap);
						notification.contentView = contentView;
						notification.contentIntent = pi;
					} else {
						Logger2.warn();
						return null;
					}

				} else {
					Logger2.warn();
					return null;
				}
			} catch (Exception e) {
				Logger2.failure();
				return null;
			}
		}
		return notification;
	}

	/**
	 * Reads resource ids by reflection from the nested classes of the app's
	 * generated resource class
	 * 
	 * @param className
	 *            Part of the name of the nested class which contains the ids
	 * @param names
	 *            The array of the name of the resource
	 * @return Ids of the resources corresponding to the names
	 * @throws NullPointerException
	 */
	public static HashMap<String, Integer> readResourceIds(String className,
			String[] names) {
		// Both the nested class name and at least one resource name are required.
		if (StringUtils.isEmpty(className) || names == null
				|| names.length == 0) {
			throw new NullPointerException(strings[27]);
		}
		final HashMap<String, Integer> resourceIds = new HashMap<String, Integer>();

		try {
			// The resource class is located from the application's package name, so only resources
			// generated under that package can be found.
			final Class<?> rClass = Class.forName(AppHolder.appContext
					.getPackageName() + strings[26]);

			for (final Class<?> nestedClass : rClass.getDeclaredClasses()) {
				// The match is a substring test on the nested class's full name, and the first
				// match wins.
				if (nestedClass.getName().contains(className)) {
					for (String name : names) {
						Field field = nestedClass.getDeclaredField(name);
						// Resource fields are static, so the object passed to getInt is ignored.
						resourceIds.put(name, field.getInt(name));
					}
					break;
				}
			}
		} catch (final Exception e) {
			Logger2.failure();
		}

		return resourceIds;
	}

	/**
	 * A null context falls back to the application context held by AppHolder.
	 */
	public static void cancelNotification(final Context context,
			final int notificationId) {
		new StringBuilder(strings[22]).append(notificationId).toString();
		Logger2.debug();
		if (context == null) {
			((NotificationManager) AppHolder.appContext
					.getSystemService(strings[7])).cancel(notificationId);
		} else {
			((NotificationManager) context.getSystemService(strings[7]))
					.cancel(notificationId);
		}
	}

	/**
	 * dispatchMessage performs network downloads, so when it is called on the service's main
	 * thread the work moves to a new thread; on any other thread it runs inline and blocks the
	 * caller.
	 */
	public static void postNotification(final Context context,
			final PushMessage message) {
		if (Thread.currentThread().getId() == PushService.mainThreadId) {

			Logger2.info();
			Thread thread = new Thread(
					new PostNotificationTask(context, message));
			thread.start();
		} else {
			dispatchMessage(context, message);
		}
	}

	/**
	 * 隐藏Notification 取消notification
	 * 
	 * @param context
	 *            Context
	 * @param message
	 *            PushMessage 通知消息内容
	 */
	public static void cancelMessageNotification(final Context context,
			final PushMessage message, int notificationId) {
		new StringBuilder(strings[15]).append(message.msgId).toString();
		Logger2.debug();

		NotificationManager notificationManager = null;
		if (context == null) {
			notificationManager = (NotificationManager) AppHolder.appContext
					.getSystemService(strings[7]);
		} else {
			notificationManager = (NotificationManager) context
					.getSystemService(strings[7]);
		}

		// The id is recomputed from the message with type 0, the same derivation sendNotification
		// uses, so the notification it posted is the one removed.
		notificationManager.cancel(getNotificationId(message, 0));
	}

	/**
	 * 显示Notification 发送通知
	 * 
	 * @param context
	 *            Context
	 * @param message
	 *            PushMessage 通知消息内容
	 * @param isAppIcon
	 *            boolean 是否使用app的icon
	 * @param isBroadcast
	 *            boolean 是否使用广播调用
	 */
	public static void sendNotification(final Context context,
			final PushMessage message, boolean isAppIcon, boolean isBroadcast) {
		Logger2.verbose();

		int notificationId = getNotificationId(message, 0);
		// Messages without custom style, and custom ones not meant to show as a notification, take
		// the plain path; the rest are handled only when they are RichPushMessage instances.
		if (!message.customStyleEnabled || !message.showAsNotification) {

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(strings[7]);

			Intent intent = null;
			Notification notification = null;
			// When the message carries actions, a tap is delivered as a broadcast carrying the
			// whole message, so isBroadcast is forced to true. Otherwise the app's launch intent
			// is used, and its PendingIntent is always an activity one.
			if (message.actions != null && message.actions.size() > 0) {
				intent = new Intent();
				intent.putExtra(strings[10], message);
				intent.setAction(strings[13]);
				intent.addCategory(strings[1]);
				isBroadcast = true;
				notification = buildNotification(context, notificationId,
						intent, message, isAppIcon, isBroadcast);
			} else {
				intent = AndroidUtils.buildLaunchIntent(context, message,
						isBroadcast);
				notification = buildNotification(context, notificationId,
						intent, message, isAppIcon, false);
			}

			if (message instanceof RichPushMessage) {
				((RichPushMessage) message).richContent.length();
			}

			if (notification != null) {
				// A file URL with a non-app icon defers posting: the file is downloaded
				// asynchronously. A handler built on the main looper with the notification and the
				// manager goes to the download callback, together with the id and the message.
				if (!isAppIcon && !TextUtils.isEmpty(message.fileUrl)) {
					NotificationHandler handler = new NotificationHandler(
							context.getMainLooper(), notification,
							notificationManager);
					final String filePath = context.getFilesDir()
							.getAbsolutePath() + strings[6];

					HttpUtils.downloadToFile(message.fileUrl, filePath,
							new DownloadCallback(handler, notificationId,
									message));
				} else {
					// Event code 1018 is reported just before posting, here and in the styled
					// path.
					PushReporter.report(message.msgId, 1018, context);
					notificationManager.notify(notificationId, notification);
				}

			} else {
				Logger2.warn();
			}

		} else {

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(strings[7]);
			if (message instanceof RichPushMessage) {
				final String title = message.title;
				final String ticker = message.ticker;
				final String extras = message.extra;
				String packageName = message.appPackage;
				if (StringUtils.isEmpty(packageName)) {
					packageName = context.getPackageName();
				}
				final String contentType = message.msgType;
				final Map<String, String> map = new HashMap<String, String>();
				map.put(strings[5], ticker);
				if (!TextUtils.isEmpty(title)) {
					map.put(strings[11], title);
				}
				if (!StringUtils.isEmpty(extras)) {
					map.put(strings[12], extras);
				}

				// An empty ticker posts nothing; only the event broadcast goes out, with id 0 and
				// no style tag, so addExtras adds no id extra.
				if (StringUtils.isEmpty(ticker)) {
					NotificationHelper.sendNotificationEvent(context, map, 0,
							"", packageName, message);
				} else {
					// The style is chosen from the message type, and its tag is passed on to
					// receivers as an extra.
					NotificationStyle mStyle = NotificationStyles
							.create(contentType);
					final String apiKey = mStyle.getTag();

					Notification notification = mStyle.build(ticker, map);
					if (notification != null && !StringUtils.isEmpty(ticker)) {
						PendingIntent pi = null;
						// Non-activity messages get a broadcast PendingIntent. When PushReceiver
						// is registered, the intent targets it explicitly, and a random UUID in
						// the action keeps each PendingIntent distinct. Otherwise an implicit
						// broadcast with the package name as its category is used.
						if (!message.isActivityIntent()) {

							Intent intent = null;
							if (AndroidUtils.isComponentRegistered(context,
									PushReceiver.class.getCanonicalName())) {
								intent = new Intent(strings[3]
										+ UUID.randomUUID().toString());
								intent.setClass(context, PushReceiver.class);
							} else {
								Logger2.info();
								intent = new Intent(strings[9]);
								intent.addCategory(packageName);
							}
							addExtras(intent, map, notificationId);
							intent.putExtra(strings[5], ticker);
							intent.putExtra(strings[2], packageName);
							if (!StringUtils.isEmpty(apiKey)) {
								intent.putExtra(strings[8], apiKey);
							}
							pi = PendingIntent.getBroadcast(context, notificationId, intent,
									PendingIntent.FLAG_UPDATE_CURRENT);
						} else {
							Intent launchIntent = AndroidUtils
									.buildLaunchIntent(context, message, false);
							int tempId = notificationId;
							pi = PendingIntent.getActivity(context, tempId,
									launchIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
						}

						notification.contentIntent = pi;
						// Styles that are not silent get the message's flags and, if the style set
						// no defaults, sound plus vibration; the quiet-time check below still
						// clears all defaults.
						if (!NotificationStyles.isNoSound(contentType)) {
							notification.flags = getNotificationFlags(message.notificationFlag);

							if (notification.defaults == 0) {
								notification.defaults = Notification.DEFAULT_SOUND
										| Notification.DEFAULT_VIBRATE;
							}
						}
						if (AndroidUtils.isQuietTime(context)) {
							notification.defaults = 0;
						}
						notificationManager.notify(notificationId, notification);

						// Each id is queued only once, so reposting an existing id does not count
						// twice toward the cap.
						if (!notificationIds.contains(notificationId)) {
							notificationIds.offer(notificationId);
						}

						// The cap comes from preferences and defaults to Integer.MAX_VALUE, which
						// means no limit. Each post removes at most one old id: with a cap of 3, a
						// fourth distinct id makes the size 4, and the oldest is cancelled.
						final int maxNumber = PreferenceUtils.getInt(context,
								strings[14], Integer.MAX_VALUE);
						if (notificationIds.size() > maxNumber) {
							try {
								int cancelId = notificationIds.poll();
								if (cancelId != 0) {
									notificationManager.cancel(cancelId);
								}
							} catch (Exception e) {
								Logger2.error();
							}
						}
						PushReporter.report(message.msgId, 1018, context);
						NotificationHelper.sendNotificationEvent(context, map,
								notificationId, apiKey, packageName, message);
					} else {
						Logger2.warn(strings[0], strings[4]);
					}
				}
			}
		}
	}

	/**
	 * A key does not reveal which type produced its id, so both the type 0 and type 1 ids are
	 * cancelled; for a numeric key both resolve to the same number.
	 */
	public static void cancelNotificationByKey(final Context context,
			final String key) {
		new StringBuilder(strings[25]).append(key).toString();
		Logger2.debug();
		NotificationManager notificationManager = null;
		if (context == null) {
			notificationManager = (NotificationManager) AppHolder.appContext
					.getSystemService(strings[7]);
		} else {
			notificationManager = (NotificationManager) context
					.getSystemService(strings[7]);
		}
		notificationManager.cancel(hashToNotificationId(key, 0));
		notificationManager.cancel(hashToNotificationId(key, 1));
	}

	/**
	 * Broadcasts the notification event to the target package, restricted to receivers holding the
	 * permission formed from the package name and a fixed suffix. For activity-intent rich
	 * messages it also sends the resource path and a list of cached resource file paths.
	 */
	private static void sendNotificationEvent(final Context context,
			Map<String, String> params, int notificationId,
			final String apiKey, String packageName, PushMessage message) {
		Logger2.debug(strings[0], strings[33]);
		Intent intent = new Intent(strings[31]);
		addExtras(intent, params, notificationId);
		if (!StringUtils.isEmpty(apiKey)) {
			intent.putExtra(strings[8], apiKey);
		}
		if (message.isActivityIntent() && message instanceof RichPushMessage) {
			RichPushMessage richMessage = (RichPushMessage) message;
			String path = richMessage.resourcePath;
			// A known prefix is stripped once, and the shortened path is written back to the
			// message, so later readers of the message see it too.
			if (path.startsWith(strings[30])) {
				path = path.replaceFirst(strings[30], "");
			}
			richMessage.resourcePath = path;
			intent.putExtra(strings[35], richMessage.resourcePath);
			if (richMessage.resourceFiles != null
					&& richMessage.resourceFiles.size() > 0) {

				final StringBuilder builder = new StringBuilder();
				final String cachePath = PathUtils.getCacheDir(context,
						message.msgId);
				for (final String resourcePath : richMessage.resourceFiles) {
					String fileName = resourcePath;
					// For entries with this prefix, the file name is the text content of the file
					// at that path rather than the path itself.
					if (resourcePath.startsWith(strings[34])) {
						fileName = FileUtils.readText(resourcePath);
					}

					// Each entry contributes the message's cache directory followed by its file
					// name.
					if (StringUtils.isEmpty(builder.toString())) {
						builder.append(cachePath).append(fileName);
					} else {
						builder.append("").append(cachePath).append(fileName);
					}
				}
				intent.putExtra(strings[36], builder.toString());
			}
		}
		intent.addCategory(packageName);
		context.sendBroadcast(intent, packageName + strings[32]);
	}

	/**
	 * Copies every map entry as a string extra. The id extra is added only for nonzero ids, so the
	 * empty-ticker event, which passes 0, carries none.
	 */
	private static void addExtras(final Intent intent,
			final Map<String, String> map, int notificationId) {

		for (Object object : map.keySet()) {
			String key = (String) object;
			intent.putExtra(key, map.get(key));
		}
		if (notificationId != 0) {
			intent.putExtra(strings[37], notificationId);
		}
	}

	/**
	 * 1 lets a tap dismiss the notification, 2 keeps it from being cleared, and every other value
	 * sets only the lights flag; the flags are never combined.
	 */
	private static int getNotificationFlags(int flag) {

		int flags = Notification.FLAG_SHOW_LIGHTS;
		switch (flag) {
		case 1:
			flags = Notification.FLAG_AUTO_CANCEL;
			break;
		case 2:
			flags = Notification.FLAG_NO_CLEAR;
			break;
		default:
			flags = Notification.FLAG_SHOW_LIGHTS;
		}
		return flags;
	}

	/**
	 * Loads the extra content first when a URL is set and not yet loaded; a failed load drops the
	 * message. Then a non-negative downloadType means a small-icon download followed by a
	 * broadcast of the message to the app's own package. Any other value means an optional
	 * large-icon download followed by sendNotification with the type icon and an activity intent.
	 */
	public static void dispatchMessage(final Context context,
			PushMessage message) {
		if (!StringUtils.isEmpty(message.extraUrl) && !message.extraLoaded) {
			PushMessage _message = PushMessage.loadExtra(context, message);
			if (_message == null) {
				Logger2.error();
				message = null;
			} else {
				_message.extraLoaded = true;
			}
		}

		if (message != null) {

			if (message.downloadType >= 0) {
				PushMessage tempMessage = downloadExtraFile(context, message);
				// A null result means the download or save failed, and nothing is broadcast.
				if (tempMessage != null) {
					Intent intent = new Intent();
					intent.setAction(strings[28]);
					intent.putExtra(strings[10], message);
					intent.setPackage(context.getPackageName());
					context.sendBroadcast(intent);
				}

			} else {

				PushMessage _message = downloadLargeIcon(context, message);
				if (_message != null) {
					NotificationHelper.sendNotification(context, message,
							false, false);
				}

			}
		}
	}

	/**
	 * Returns the message unchanged when there is no large icon URL or the icon was already
	 * downloaded. After a successful save it returns the message with largeIconPath set. On any
	 * failure it returns null, so the caller posts nothing.
	 */
	private static PushMessage downloadLargeIcon(final Context context,
			PushMessage message) {
		if (!StringUtils.isEmpty(message.largeIconUrl)
				&& !message.largeIconDownloaded) {
			Logger2.info();
			final byte[] bytes = HttpUtils.download(message.largeIconUrl, 5,
					5000L, 4);

			if (bytes != null) {
				try {
					final int index = message.largeIconUrl.lastIndexOf("");
					final String temp = message.largeIconUrl.substring(index
							+ 1);
					final String downloadDir = PathUtils.getDownloadDir(
							context, message.msgId);
					final String fileName = downloadDir + temp;
					// The canonical-path check rejects a file name that would resolve outside the
					// per-message download directory, for example one containing ../ segments.
					if (isInsideDir(downloadDir, fileName)
							&& FileUtils.saveFile(fileName, bytes, context)) {
						message.largeIconPath = fileName;
						message.largeIconDownloaded = true;
						new StringBuilder(strings[20]).append(fileName)
								.toString();
						Logger2.verbose();
					} else {
						Logger2.error();
						message = null;
					}
				} catch (Exception e) {
					Logger2.exception();
					message = null;
				}
			} else {
				new StringBuilder(strings[21]).append(message.largeIconUrl)
						.toString();
				Logger2.warn();
				message = null;
			}
		}
		return message;
	}

	/**
	 * Compares canonical paths, so ../ segments and symbolic links are resolved first. The
	 * trailing separator stops prefix matches on sibling names: with base /data/dl, /data/dl/a.png
	 * passes while /data/dl2/a.png fails. Canonicalisation may throw IOException, which both
	 * callers catch.
	 */
	private static boolean isInsideDir(final String dir, final String path)
			throws IOException {
		final String base = new File(dir).getCanonicalPath();
		final String target = new File(path).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base
				: base + File.separator);
	}

	/**
	 * Same flow as downloadLargeIcon but for the small icon URL, and without a downloaded flag, so
	 * every call with a URL downloads again. It returns the message with smallIconPath set, or
	 * null on failure.
	 */
	private static PushMessage downloadExtraFile(final Context context,
			PushMessage message) {
		if (!StringUtils.isEmpty(message.smallIconUrl)) {
			Logger2.info();
			final byte[] bytes = HttpUtils.download(message.smallIconUrl, 5,
					5000L, 4);

			if (bytes != null) {
				try {
					final int index = message.smallIconUrl.lastIndexOf("");
					final String temp = message.smallIconUrl.substring(index
							+ 1);
					final String downloadDir = PathUtils.getDownloadDir(
							context, message.msgId);
					final String fileName = downloadDir + temp;
					if (isInsideDir(downloadDir, fileName)
							&& FileUtils.saveFile(fileName, bytes, context)) {
						message.smallIconPath = fileName;
						new StringBuilder(strings[20]).append(fileName)
								.toString();
						Logger2.verbose();
					} else {
						Logger2.error();
						message = null;
					}
				} catch (Exception e) {
					Logger2.exception();
					message = null;
				}
			} else {
				new StringBuilder(strings[29]).append(message.smallIconPath)
						.toString();
				Logger2.warn();
				message = null;
			}
		}
		return message;
	}
}
