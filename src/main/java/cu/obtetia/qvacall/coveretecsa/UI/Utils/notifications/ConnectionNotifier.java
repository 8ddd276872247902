/*
 * Shows and removes the ongoing notification that keeps a service in the foreground, on the
 * channel named vnetwork. On API 26 and later, createChannel has to run before showNotification,
 * because builders from createBuilder post to that channel. showNotification promotes the service
 * with startForeground under a fixed id, and hideNotification cancels that same id. The service is
 * held only weakly, so each instance method first checks that it still exists and otherwise does
 * nothing.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils.notifications;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;

import java.lang.ref.WeakReference;

import jp.quasatro.util.Logger;
import jp.quasatro.datastats.SpeedAdvancePreferenceActivity;
import jp.quasatro.datastats.SwitchButtonReceiver;

public class ConnectionNotifier {
    /**
     * Weak so the notifier does not keep the service alive after it is destroyed.
     */
    private final WeakReference<Service> serviceRef;

    public ConnectionNotifier(Service service) {
        this.serviceRef = new WeakReference<>(service);
    }

    /**
     * Sets the vnetwork channel only on API 26 and later, where channels exist; older versions get
     * a plain builder.
     */
    public static NotificationCompat.Builder createBuilder(Context context, String id) {
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context);
        if (Build.VERSION.SDK_INT >= 26) {
            notiBuilder.setChannelId("vnetwork");
        }
        return notiBuilder;
    }

    @TargetApi(26)
    public void createChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            Service service = this.serviceRef.get();
            if (service != null) {
                CharSequence name = service.getString(R.string.resident_notification);
                NotificationChannel channel = new NotificationChannel("vnetwork", name, 2);
                NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                assert notificationManager != null;
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public void showNotification(String deviceName) {
        Logger.log("showNotification");
        Service service = this.serviceRef.get();
        if (service == null) {
            return;
        }
        // Tapping the notification opens the preferences activity; FLAG_CANCEL_CURRENT drops any
        // matching earlier PendingIntent first.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, new Intent(service, SpeedAdvancePreferenceActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder notiBuilder = createBuilder(service.getApplicationContext(), "vnetwork");
        notiBuilder.setCategory("vnetwork");
        Intent dismissIntent = new Intent(service, SwitchButtonReceiver.class);
        dismissIntent.setAction(SwitchButtonReceiver.DISCONNECT_ACTION);
        // The Desconectar button broadcasts DISCONNECT_ACTION to SwitchButtonReceiver.
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(service, 1, dismissIntent, 0);
        notiBuilder.addAction(new NotificationCompat.Action(R.mipmap.ic_wifi_menu_icon, "Desconectar", dismissPendingIntent));
        // The cast requires the launcher drawable to be a bitmap; any other drawable type throws
        // ClassCastException.
        notiBuilder.setLargeIcon(((BitmapDrawable) service.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());
        notiBuilder.setSmallIcon(R.drawable.ic_noti_data_connected);
        notiBuilder.setContentTitle("Contador de tiempo");
        notiBuilder.setContentText("Esta notificación mantiene abierto el contador de tiempo de conexión.");
        Intent intent = new Intent(service, MainActivity.class);
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(service, 0, intent, 0);
        // Overwritten below by setContentIntent(pendingIntent), so the tap action that takes
        // effect is the preferences activity, not this broadcast.
        notiBuilder.setContentIntent(pendingIntent1);
        // Replaces the icon set above; the last call is the one the notification shows.
        notiBuilder.setSmallIcon(R.drawable.transparent_image);
        notiBuilder.setOngoing(true);
        notiBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        notiBuilder.setContentIntent(pendingIntent);
        // The service becomes foreground with its notification posted under id 19883, the id
        // hideNotification cancels.
        service.startForeground(19883, notiBuilder.build());
    }

    public void hideNotification() {
        Logger.log("hideNotification");
        Service service = this.serviceRef.get();
        if (service != null) {
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Same id as the one passed to startForeground in showNotification.
                notificationManager.cancel(19883);
            }
        }
    }
}
