/*
 * Switches the device hotspot (SSID qvacall_ap, open authentication) on or off through WifiManager
 * methods reached by reflection. toggleAp reads the current hotspot state and starts a WifiApTask,
 * which shows a progress dialog, runs applyWifiApState off the UI thread and then broadcasts
 * "PostWifiAp" locally. Enabling first turns Wi-Fi off and records its prior state; disabling
 * polls until the hotspot leaves its active states, then turns Wi-Fi back on. getWifiApState also
 * recomputes the state codes from the shared stateBase, which is 0 or 10.
 */
package cu.obtetia.qvacall.coveretecsa.httpserver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.lang.reflect.Method;

public class WifiApController {
  public int enablingState = 2;
  public int enabledState = 3;
  private WifiManager wifiManager;
  /**
   * Static and shared by all instances: once any code of 10 or more is seen, every instance uses
   * the offset codes, and nothing in this class sets it back to 0.
   */
  private static int stateBase = 0;
  private static int disablingState = stateBase;
  private static int disabledState = stateBase + 1;
  private static int failedState = stateBase + 4;
  private final String[] stateNames = {"DISABLING", "DISABLED", "ENABLING", "ENABLED", "FAILED"};
  private LocalBroadcastManager broadcastManager;
  private String logTag = "WifiAP";
  /**
   * -1 means no Wi-Fi state is recorded; it is set on the first enable and cleared after a disable
   * or a failed enable.
   */
  private int savedWifiState = -1;
  private boolean restoreWifi = true;

  public WifiApController(Context context) {
    broadcastManager = LocalBroadcastManager.getInstance(context);
  }

  public void toggleAp(WifiManager wifiManager, Context context) {
    if (this.wifiManager == null)
      this.wifiManager = wifiManager;
    // getWifiApState runs before enabledState is read, so the comparison uses freshly adjusted
    // codes; a device reporting 13 sets stateBase to 10 and matches enabledState 13.
    boolean apEnabled = getWifiApState() == enabledState || getWifiApState() == enablingState;
    new WifiApTask(!apEnabled, false, context).execute();
  }

  private int applyWifiApState(boolean state) {
    // Stays -1 unless both reflective calls succeed; runToggle discards it anyway.
    int apState = -1;
    boolean applied = false;
    Log.d(logTag, "*** setWifiApEnabled CALLED **** " + state);
    WifiConfiguration config = new WifiConfiguration();
    config.SSID = "qvacall_ap";
    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
    if (state && savedWifiState == -1) {
      savedWifiState = wifiManager.getWifiState();
    }

    if (state && wifiManager.getConnectionInfo() != null) {
      Log.d(logTag, "disable wifi: calling");
      wifiManager.setWifiEnabled(false);
      int count = 10;
      // At most 10 passes of 500 ms, so about 5 seconds before moving on regardless; an
      // interrupted sleep does not use up a pass.
      while (count > 0 && wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED) {
        Log.d(logTag, "disable wifi: waiting, pass: " + (10 - count));
        try {
          Thread.sleep(500);
          count--;
        } catch (Exception e) {
        }
      }
      Log.d(logTag, "disable wifi: done, pass: " + (10 - count));
    }
    try {
      Log.d(logTag, (state ? "enabling" : "disabling") + " wifi ap: calling");
      wifiManager.setWifiEnabled(false);
      // The access point API is hidden, so it is reached by reflection
      Method method = wifiManager.getClass()
          .getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
      method.invoke(wifiManager, config, state);
      applied = true;
      Method method2 = wifiManager.getClass()
          .getMethod("getWifiApState");
      apState = ((Integer) method2.invoke(wifiManager)).intValue();
    } catch (Exception e) {
      Log.d("WifiAP", "error");
      // Only when enabling failed before the hotspot call took effect is Wi-Fi turned back on, and
      // only if it had been on.
      if (state && !applied) {
        if (savedWifiState == WifiManager.WIFI_STATE_ENABLED || savedWifiState == WifiManager.WIFI_STATE_ENABLING) {
          wifiManager.setWifiEnabled(true);
        }
        savedWifiState = -1;
      }
    }
    if (!state) {
      int count = 10;
      // Loops while the hotspot is disabling, enabled or failed, so it stops once the state reads
      // disabled, enabling or -1.
      while (count > 0 && (getWifiApState() == disablingState || getWifiApState() == enabledState || getWifiApState() == failedState)) {
        Log.d(logTag, (state ? "enabling" : "disabling") + " wifi ap: waiting, pass: " + (10 - count));
        try {
          Thread.sleep(500);
          count--;
        } catch (Exception e) {
        }
      }
      Log.d(logTag, (state ? "enabling" : "disabling") + " wifi ap: done, pass: " + (10 - count));
      // With restoreWifi true, Wi-Fi is switched back on after a disable whatever savedWifiState
      // held.
      if (savedWifiState == WifiManager.WIFI_STATE_ENABLED || savedWifiState == WifiManager.WIFI_STATE_ENABLING || savedWifiState == WifiManager.WIFI_STATE_UNKNOWN || restoreWifi) {
        Log.d(logTag, "enable wifi: calling");
        wifiManager.setWifiEnabled(true);
      }
      savedWifiState = -1;
    } else if (state) {
      int count = 10;
      while (count > 0 && (getWifiApState() == enablingState || getWifiApState() == disabledState || getWifiApState() == failedState)) {
        Log.d(logTag, (state ? "enabling" : "disabling") + " wifi ap: waiting, pass: " + (10 - count));
        try {
          Thread.sleep(500);
          count--;
        } catch (Exception e) {
        }
      }
      Log.d(logTag, (state ? "enabling" : "disabling") + " wifi ap: done, pass: " + (10 - count));
    }
    return apState;
  }

  public int getWifiApState() {
    int tmp = -1;
    try {
      Method method2 = wifiManager.getClass().getMethod("getWifiApState");
      tmp = ((Integer) method2.invoke(wifiManager));
    } catch (Exception e) {
    }
    // Some devices report the access point states offset by 10
    if (tmp >= 10) {
      stateBase = 10;
    }
    disablingState = stateBase;
    disabledState = stateBase + 1;
    enablingState = stateBase + 2;
    enabledState = stateBase + 3;
    failedState = stateBase + 4;

    Log.d(logTag, "getWifiAPState.state " + (tmp == -1 ? "UNKNOWN" : stateNames[tmp - stateBase]));
    return tmp;
  }

  class WifiApTask extends AsyncTask<Void, Boolean, Void> {
    ProgressDialog progressDialog;
    boolean enabling;
    boolean restart;

    public WifiApTask(boolean enabling, boolean restart, Context context) {
      this.enabling = enabling;
      this.restart = restart;
      progressDialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog.setTitle((enabling ? "Encendiendo " : "Apagando ") + "AP qvacall_ap ...");
      progressDialog.setMessage("...espere un momento.");
      progressDialog.show();
    }

    @Override
    protected Void doInBackground(final Void... args) {
      return runToggle(args);
    }

    @Override
    protected void onPostExecute(Void result) {
      handleResult(result);
    }

    protected void handleResult(Void result) {
      super.onPostExecute(result);
      // If dismiss throws IllegalArgumentException, for example when the dialog's window is
      // already gone, the broadcast in the same block is skipped too.
      try {
        progressDialog.dismiss();
        broadcastMessage("PostWifiAp");
      } catch (IllegalArgumentException exception) {
      }
    }

    public void broadcastMessage(String status) {
      Intent localIntent = new Intent("cu.obtetia.qvacall.wifiap_change_message");

      if (status != null) {
        localIntent.putExtra("cu.obtetia.qvacall.http_start_message", status);
      }

      broadcastManager.sendBroadcast(localIntent);
    }

    protected Void runToggle(Void... args) {
      // Runs on the AsyncTask worker thread, so the sleeps in applyWifiApState do not block the
      // UI.
      applyWifiApState(enabling);
      return null;
    }
  }

}
