/*
 * Builds and posts a high-priority notification announcing a completed license, with a big-text
 * body, a badge number and a share action that opens a chooser for a plain-text message.
 * showLicenseNotification reads the icon and strings from resources. On Android O and later it
 * builds with the platform builder, after making sure the default channel exists; on older
 * releases it uses the compatibility builder. Both paths hand the result to postNotification.
 */
package cu.obtetia.qvacall.coveretecsa.UI.view.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

public class LicenseNotification {

    public static void showLicenseNotification(Context context, int num) {
        Resources res = context.getResources();
        // Decoded on every call, and used as the large icon in both branches.
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);

        String largText = res.getString(R.string.lic_complete_notification_title_template);
        String bigText = res.getString(R.string.lic_complete_notification_placeholder_text_template);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel must exist before posting on O and later, so it is created first and its
            // id is passed to the builder.
            NotificationHelper.createDefaultChannel(context);
            // The share action uses request code 0 with FLAG_UPDATE_CURRENT, so repeated calls
            // reuse one pending intent and refresh its extras instead of creating new ones; num
            // becomes the notification count.
            Notification.Builder builder = new Notification.Builder(context, NotificationHelper.defaultChannelId)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.ic_stat_notification)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setLargeIcon(largeIconBitmap)
                    .setTicker("Licencia completa")
                    .setNumber(num)
                    .setContentTitle(largText)
                    .setContentText(bigText)
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(bigText)
                            .setBigContentTitle(largText)
                            .setSummaryText("Gracias por confiar en ExampleSoft.")
                    )
                    .addAction(R.drawable.ic_action_stat_share, res.getString(R.string.action_share),
                            PendingIntent.getActivity(
                                    context,
                                    0,
                                    Intent.createChooser(new Intent(Intent.ACTION_SEND)
                                            .setType("text/plain")
                                            .putExtra(Intent.EXTRA_TEXT, "He instalado qvacall y me encanta, encuéntrala en http://qvacall.example"), "Compartir"),
                                    PendingIntent.FLAG_UPDATE_CURRENT));
            Notification not = builder.build();
            postNotification(context, not);
        } else {
            // The compatibility builder takes no channel id and covers releases before O with the
            // same content and action.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.ic_stat_notification)
                    .setContentTitle(largText)
                    .setContentText(bigText)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setLargeIcon(largeIconBitmap)
                    .setTicker("Licencia completa")
                    .setNumber(num)
                    .setStyle(
                            new NotificationCompat.BigTextStyle()
                                    .bigText(bigText)
                                    .setBigContentTitle(largText)
                                    .setSummaryText("Gracias por confiar en ExampleSoft.")
                    )
                    .addAction(R.drawable.ic_action_stat_share, res.getString(R.string.action_share),
                            PendingIntent.getActivity(
                                    context,
                                    0,
                                    Intent.createChooser(new Intent(Intent.ACTION_SEND)
                                            .setType("text/plain")
                                            .putExtra(Intent.EXTRA_TEXT, "He instalado qvacall y me encanta, encuéntrala en http://qvacall.example"), "Compartir"),
                                    PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true);
            Notification not = builder.build();
            postNotification(context, not);
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void postNotification(Context context, Notification not) {
        NotificationManager notMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            // A fixed tag with id 0 means each call replaces the notification posted by the
            // previous one, so repeated calls show one entry rather than a stack.
            notMan.notify("NewMessage", 0, not);
        } else {
            // This overload takes only an integer id, so the tag's hash supplies one that stays
            // the same across calls.
            notMan.notify("NewMessage".hashCode(), not);
        }
    }
}
