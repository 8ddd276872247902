/*
 * Runs the HTTP server as a started service. Each start command builds an HttpServer on the port
 * from Preferences, shows a notification, sets the running flag and broadcasts "ON" on a local
 * action; destruction undoes those steps and broadcasts "OFF".
 */
package cu.obtetia.qvacall.coveretecsa.httpserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

import java.io.IOException;

public class HttpServerService extends Service {

  private LocalBroadcastManager broadcastManager;

  HttpServer server=null;

  /**
   * Static, so the Wi-Fi receiver can read it without binding; it turns true only once the server
   * was built without an IOException.
   */
  private static boolean running=false;

  public static boolean isRunning()
  {
    return running;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    try {
      server = new HttpServer(this, Preferences.http_port(getApplicationContext()));
      NotificationHelper.showHttpServerNotification(getApplicationContext());
      running=true;
      sendStatus("ON");
    } catch (IOException e) {
      // A failed build skips the flag, notification and broadcast, but START_STICKY still lets the
      // system recreate the service.
      e.printStackTrace();
    }
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Skipped when no server was built, so a failed start never sends "OFF".
    if (server != null) {
      running=false;
      NotificationHelper.cancelNotification(getApplicationContext(), NotificationHelper.httpNotificationId);
      sendStatus("OFF");
      server.stop();
      server = null;
    }
  }

  public void sendStatus(String status) {
    Intent localIntent = new Intent("cu.obtetia.qvacall.http_start_result");

    if (status != null) {
      localIntent.putExtra("cu.obtetia.qvacall.http_start_message", status);
    }

    broadcastManager.sendBroadcast(localIntent);
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
