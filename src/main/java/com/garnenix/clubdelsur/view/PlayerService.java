/*
 * Runs a service that shows a media notification for the shared radio player and keeps itself in
 * the foreground while that notification is ongoing. The notification manager is built once, on
 * the first start command, and attached to PrincipalRadio.player, so that player must exist before
 * the service starts. The notification listener moves the service into and out of the foreground
 * and updates PrincipalRadio's icon. Cancelling the notification stops the service, and onDestroy
 * detaches the player.
 */
package com.garnenix.clubdelsur.view;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.garnenix.clubdelsur.R;

public class PlayerService extends Service {
    public static final String CHANNEL_ID = "radio_club_del_sur";
    public static final int NOTIFICATION_ID = 2;
    private PlayerNotificationManager playerNotificationManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound; binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeat start commands reuse the existing manager, so the player is attached only once.
        if(playerNotificationManager == null) {
            playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(
                    this,
                    CHANNEL_ID,
                    R.string.channel_name,
                    R.string.channel_description,
                    NOTIFICATION_ID,
                    new PlayerNotificationManager.MediaDescriptionAdapter() {
                        @Override
                        public CharSequence getCurrentContentTitle(Player player) {
                            return "Estacion Demo";
                        }

                        @Nullable
                        @Override
                        public PendingIntent createCurrentContentIntent(Player player) {
                            return null;
                        }

                        @Nullable
                        @Override
                        public CharSequence getCurrentContentText(Player player) {
                            return "FM 96.7";
                        }

                        @Nullable
                        @Override
                        public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                            return null;
                        }
                    },
                    new PlayerNotificationManager.NotificationListener() {
                        @Override
                        public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                            PrincipalRadio.setIcono(ongoing);
                            if(!ongoing) {
                                // Leaves the foreground but keeps the notification, so a paused
                                // state stays visible and can be swiped away.
                                stopForeground(false);
                            } else {
                                startForeground(notificationId, notification);
                            }
                        }

                        @Override
                        public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                            if(dismissedByUser) {
                                // The notification is removed only when the user dismissed it, but
                                // the service stops either way.
                                stopForeground(true);
                            }
                            stopSelf();
                        }
                    });
            playerNotificationManager.setPriority(NotificationCompat.PRIORITY_HIGH);
            // Zero increments drop rewind and fast-forward buttons. With navigation also off, only
            // play and pause remain.
            playerNotificationManager.setRewindIncrementMs(0);
            playerNotificationManager.setFastForwardIncrementMs(0);
            playerNotificationManager.setUseChronometer(false);
            playerNotificationManager.setUsePlayPauseActions(true);
            playerNotificationManager.setUseNavigationActions(false);
            playerNotificationManager.setPlayer(PrincipalRadio.player);
        }
        // START_STICKY asks the system to recreate the service after a kill, and the null check
        // then builds a fresh manager.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (playerNotificationManager != null) {
            // Detaching the player stops the manager from following it before the reference is
            // dropped.
            playerNotificationManager.setPlayer(null);
            playerNotificationManager = null;
        }
        super.onDestroy();
    }
}
