package zendenia.tubemate.slide;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import zendenia.tubemate.downloads.DownloadItem;
import zendenia.util.CompatUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts the service's notifications: one per download (id = item kind; a tap opens its
 * DownloadDialog) and one for the player's current title (a tap sends tm.p to TubeMate). While any
 * download notification is ongoing the service runs in the foreground.
 */
final class DownloadNotifier {
	/** Id of the now-playing notification; item kinds start far above it. */
	static final int PLAYER_ID = 1;
	private static final String CHANNEL_ID = "downloads";

	final DownloadService service;
	private final NotificationManager manager;
	/** ongoing notifications by id, in the order they were posted */
	private final LinkedHashMap<Integer, Notification> ongoing = new LinkedHashMap<Integer, Notification>();
	/** the id the service is in the foreground with, 0 when none */
	private int foregroundId = 0;
	/** title shown in the now-playing notification, null when none is shown */
	private String playingTitle = null;

	DownloadNotifier(DownloadService service) {
		this.service = service;
		this.manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, service.getString(R.string.w_downloads), NotificationManager.IMPORTANCE_LOW);
			manager.createNotificationChannel(channel);
		}
	}

	private Notification.Builder newBuilder() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return new Notification.Builder(service, CHANNEL_ID);
		}
		return new Notification.Builder(service);
	}

	private static int pendingFlags() {
		return PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
	}

	/**
	 * Shows text for the item. An ongoing notification can't be swiped away and keeps the service
	 * in the foreground; the others (completed, failed) go away when tapped.
	 */
	final synchronized void update(DownloadItem item, String text, boolean ongoingFlag) {
		Intent intent = new Intent(service, DownloadDialog.class);
		intent.putExtra(Intent.EXTRA_UID, item.kind);
		intent.putExtra("msg", text);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent tap = PendingIntent.getActivity(service, item.kind, intent, pendingFlags());

		Notification.Builder builder = newBuilder()
				.setSmallIcon(ongoingFlag ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
				.setContentTitle(item.fileName)
				.setContentText(text)
				.setContentIntent(tap)
				.setOnlyAlertOnce(true)
				.setOngoing(ongoingFlag)
				.setAutoCancel(!ongoingFlag);
		if (ongoingFlag && item.state == 4) {
			if (item.totalBytes > 0) {
				builder.setProgress(1000, (int) (item.downloadedBytes * 1000L / item.totalBytes), false);
			} else {
				builder.setProgress(0, 0, true);
			}
		}
		Notification notification = builder.build();

		if (ongoingFlag) {
			ongoing.put(item.kind, notification);
			if (foregroundId == 0 || foregroundId == item.kind) {
				CompatUtils.startForegroundCompat(service, item.kind, notification);
				foregroundId = item.kind;
			} else {
				manager.notify(item.kind, notification);
			}
		} else {
			release(item.kind);
			manager.notify(item.kind, notification);
		}
	}

	/**
	 * Removes the item's notification; the service leaves the foreground when no ongoing one is
	 * left.
	 */
	final synchronized void cancel(int id) {
		release(id);
		manager.cancel(id);
	}

	/**
	 * Drops id from the ongoing set. If the service was in the foreground with it, the foreground
	 * moves to another ongoing notification, or ends when there is none.
	 */
	private void release(int id) {
		ongoing.remove(id);
		if (id == foregroundId) {
			Iterator<Map.Entry<Integer, Notification>> next = ongoing.entrySet().iterator();
			if (next.hasNext()) {
				Map.Entry<Integer, Notification> entry = next.next();
				CompatUtils.startForegroundCompat(service, entry.getKey(), entry.getValue());
				foregroundId = entry.getKey();
			} else {
				CompatUtils.stopForegroundCompat(service);
				foregroundId = 0;
			}
		}
	}

	/**
	 * Shows the title the service's player has open, or clears the notification when the player
	 * has nothing open. Called every second while playing, so an unchanged title is not posted
	 * again.
	 */
	final synchronized void update() {
		VideoPlayer player = service.player;
		if (player == null || !player.isActive() || player.title == null) {
			clear();
			return;
		}
		if (player.title.equals(playingTitle)) {
			return;
		}
		Intent intent = new Intent(service, TubeMate.class);
		intent.setAction("tm.p");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent tap = PendingIntent.getActivity(service, PLAYER_ID, intent, pendingFlags());
		Notification notification = newBuilder()
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(player.title)
				.setContentText(service.getString(R.string.w_player))
				.setContentIntent(tap)
				.setOnlyAlertOnce(true)
				.setOngoing(true)
				.build();
		manager.notify(PLAYER_ID, notification);
		playingTitle = player.title;
	}

	/**
	 * Removes the now-playing notification.
	 */
	final synchronized void clear() {
		manager.cancel(PLAYER_ID);
		playingTitle = null;
	}
}
