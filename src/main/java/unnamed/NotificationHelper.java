/*
 * Keeps one player notification under a fixed id. The constructor creates the low-importance
 * channel where Android requires channels. showNotification builds the notification from a
 * VideoObject and either posts it or makes the service foreground with it. cancelNotification
 * removes it in either case.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lanlevio.moviestube.R;
import com.lanlevio.moviestube.object.VideoObject;

// The player's notification; its buttons send the actions that PlayerService listens for
public class NotificationHelper {
    /**
     * Posting and startForeground share this id, so each call replaces the earlier notification
     * and one cancel clears whichever was shown.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "player";
    private Service service;
    private NotificationManager manager;

    public NotificationHelper(Service service) {
        this.service = service;
        manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O onward; creating a channel whose id already exists
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    // foreground: keep the service alive while the screen is off
    public void showNotification(VideoObject video, boolean foreground) {
        Notification notification = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(video.getName())
                .setContentText(video.getAuthor())
                .setOngoing(true)
                .addAction(android.R.drawable.ic_media_previous, "Previous", action("action.mvty.ACTION_PLAY_BACK_VIDEO"))
                .addAction(android.R.drawable.ic_media_pause, "Play/Pause", action("action.mvty.notification.play.pause"))
                .addAction(android.R.drawable.ic_media_next, "Next", action("action.mvty.ACTION_PLAY_NEXT_VIDEO"))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close", action("action.mvty.ACTION_NOTIFICATION_CLOSE"))
                .build();
        if (foreground) {
            service.startForeground(NOTIFICATION_ID, notification);
        } else {
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    public void cancelNotification() {
        service.stopForeground(true);
        manager.cancel(NOTIFICATION_ID);
    }

    private PendingIntent action(String action) {
        // All four PendingIntents share request code 0, but they differ by action string, so they
        // stay separate; FLAG_UPDATE_CURRENT updates the extras of a matching one.
        return PendingIntent.getBroadcast(service, 0, new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
