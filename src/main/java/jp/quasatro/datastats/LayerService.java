package jp.quasatro.datastats;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import cu.obtetia.qvacall.R;
import jp.quasatro.util.Logger;

import java.util.Locale;

/**
 * The data-speed layer: a small view drawn over the other apps that shows the download and upload
 * speed, measured from the device's traffic counters at each update interval. It runs in the
 * foreground; its notification opens SpeedAdvancePreferenceActivity and its action sends
 * SwitchButtonReceiver the full stop.
 */
public class LayerService extends Service {

    static boolean running = false;

    private final Handler handler = new Handler();
    private WindowManager windowManager;
    private TextView layerView;
    private long updateInterval = 1000;
    private long lastRxBytes;
    private long lastTxBytes;

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            long rxBytes = TrafficStats.getTotalRxBytes();
            long txBytes = TrafficStats.getTotalTxBytes();
            layerView.setText("\u2193 " + formatSpeed(rxBytes - lastRxBytes) + "  \u2191 " + formatSpeed(txBytes - lastTxBytes));
            lastRxBytes = rxBytes;
            lastTxBytes = txBytes;
            handler.postDelayed(this, updateInterval);
        }
    };

    private final ILayerService.Stub binder = new ILayerService.Stub() {
        @Override
        public void setUpdateInterval(long time) {
            updateInterval = time;
        }

        @Override
        public void show() {
            LayerService.this.show();
        }

        @Override
        public void stop() {
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layerView = new TextView(this);
        layerView.setTextColor(Color.WHITE);
        layerView.setBackgroundColor(0x80000000);
        layerView.setTextSize(11);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("LayerService.onStartCommand");
        startForeground(19884, buildNotification());
        show();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        Logger.log("LayerService.onDestroy");
        handler.removeCallbacks(update);
        if (layerView.getParent() != null) {
            windowManager.removeView(layerView);
        }
        running = false;
        stopForeground(true);
        super.onDestroy();
    }

    private void show() {
        if (layerView.getParent() == null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.END;
            windowManager.addView(layerView, params);
        }
        running = true;
        lastRxBytes = TrafficStats.getTotalRxBytes();
        lastTxBytes = TrafficStats.getTotalTxBytes();
        handler.removeCallbacks(update);
        handler.postDelayed(update, updateInterval);
    }

    /** Bytes counted over one interval, as a speed per second. */
    private String formatSpeed(long bytes) {
        double perSecond = Math.max(0, bytes) * 1000.0 / updateInterval;
        if (perSecond < 1024) {
            return String.format(Locale.US, "%.0f B/s", perSecond);
        } else if (perSecond < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB/s", perSecond / 1024);
        }
        return String.format(Locale.US, "%.1f MB/s", perSecond / (1024 * 1024));
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel("vnetwork",
                    getString(R.string.resident_notification), NotificationManager.IMPORTANCE_LOW));
        }
        // SwitchButtonReceiver by name, so that the layer does not wait on the Wi-Fi classes that the receiver uses
        Intent fullStop = new Intent("jp.quasatro.fullstop").setClassName(this, "jp.quasatro.datastats.SwitchButtonReceiver");
        return new NotificationCompat.Builder(this, "vnetwork")
                .setSmallIcon(R.drawable.ic_noti_data_connected)
                .setContentTitle("Velocidad de datos")
                .setContentText("Se muestra la velocidad de la conexi\u00f3n sobre la pantalla.")
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, SpeedAdvancePreferenceActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(R.drawable.ic_close, "Detener", PendingIntent.getBroadcast(this, 0, fullStop, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .build();
    }
}
