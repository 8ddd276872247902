/*
 * Posts and cancels a single notification with id 1 that opens MainActivity when tapped.
 * showNotification builds it on a silent channel, posts it at once, then asks the channel helper
 * to load an icon and, when a bitmap arrives, posts the same id again with the large icon added.
 * cancelNotification removes it by that id.
 */
package com.quatatec.captivate.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.quatatec.captivate.channel.ChannelHelper;
import com.quatatec.captivate.image.ImageLoader;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;

public final class PortalNotifier {
    /*
     * The action set on the intent that the notification opens.
     */
    public static String NOTIFICATION_ACTION = "com.exampledev.captive.app.NOTIFICQCTION";

    public static void showNotification(Context ctx, ChannelHelper channelHelper) {

        // builds a pending intent that starts our main activity if user selects our
        // notification.
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.setAction(NOTIFICATION_ACTION);
        // With request code 0 and flags 0, a later call with an equal intent gets back the
        // existing PendingIntent rather than a new one.
        PendingIntent pi = PendingIntent.getActivity(ctx, /* request code */ 0,
                intent, /* flags */ 0);

        // The channel is created before the builder is tied to its id, since on Android 8 and
        // later a notification on a missing channel is not shown.
        cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper.createSilenceChannel(ctx);
        NotificationCompat.Builder builder= cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper.createChannelBuilder(ctx, cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper.silenceChannelId);
        builder.setSmallIcon(R.drawable.ic_stat_qvacall)
                    .setTicker(ctx.getString(R.string.ticker_text))
                    .setContentTitle(ctx.getString(R.string.notification_title))
                    .setContentText(ctx.getString(R.string.notification_text))
                    .setContentIntent(pi)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        final NotificationManager manager = (NotificationManager) ctx.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Posted before the icon load finishes, so the notification appears without waiting for
        // it.
        manager.notify(/*id=*/ 1,builder.getNotification());

        // once the icon is available, show it as the large icon and update the notification.
        channelHelper.loadIcon(new ImageLoader.Callback() {
            @Override public void onLoaded(Bitmap result) {
                if (result != null) {
                    builder.setLargeIcon(result);
                    // Reposting with the same id 1 updates the existing notification in place; a
                    // null bitmap leaves the first version unchanged.
                    manager.notify(/*id=*/ 1,builder.getNotification());
                }
            }
        });
    }

    public static void cancelNotification(Context context) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Must match the id used in showNotification.
        manager.cancel(/*id=*/ 1);
    }

}
