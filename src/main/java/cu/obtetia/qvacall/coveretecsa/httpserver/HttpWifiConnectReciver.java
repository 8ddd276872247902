/*
 * Starts the HTTP server service when the Wi-Fi adapter is enabled and stops it otherwise, reading
 * the service's static running flag to skip starts or stops that would change nothing.
 */
package cu.obtetia.qvacall.coveretecsa.httpserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

public class HttpWifiConnectReciver extends BroadcastReceiver {
  @Override
  public void onReceive(final Context context, Intent intent) {
    if (isWifiConnected(context)) {
      if (!HttpServerService.isRunning())
        context.startService(new Intent(context, HttpServerService.class));
    } else if (HttpServerService.isRunning())
      context.stopService(new Intent(context, HttpServerService.class));

  }

  public boolean isWifiConnected(final Context context) {
    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    // Checks only the adapter state, not whether a network has been joined.
    return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
  }

}
