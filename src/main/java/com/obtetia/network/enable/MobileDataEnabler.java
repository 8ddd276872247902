/*
 * Reports a usable connection type through Callback. It checks, in order, whether the Wi-Fi radio
 * is enabled, then whether mobile data is already enabled. Otherwise it switches mobile data on
 * and checks again after four seconds. A null callback is allowed at every step.
 */
package com.obtetia.network.enable;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.obtetia.mobiledata.MobileDataController;
import com.obtetia.network.type.NetworkType;

public class MobileDataEnabler {

	public interface Callback {
		void onConnected(NetworkType type);

		void onError(Exception e, String error);
	}

	/**
	 * Must run on a thread with a Looper, since new Handler() binds to the calling thread's
	 * looper, and the delayed recheck runs there.
	 */
	public static void enableConnection(Context context, final Callback callback) {
		// Only checks that the Wi-Fi radio is on, not that it is connected to a network.
		if (isWifiEnabled2(context)) {
			if (callback != null) callback.onConnected(NetworkType.WIFI);
			return;
		}

		if (MobileDataController.isMobileDataEnabled(context)) {
			if (callback != null)   callback.onConnected(NetworkType.MOBILE);
			return;
		}
		try {
			MobileDataController.setMobileDataEnabled(context, true);
			// Give the mobile data connection time to come up before checking again
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(MobileDataController.isMobileDataEnabled(context)){
						if (callback != null)   {
							callback.onConnected(NetworkType.MOBILE);
						}
					}else{
						if (callback != null)   {
							// onError receives a null exception here, along with a fixed
							// user-facing message asking the user to turn mobile data on by hand.
							callback.onError(null,"Error no se pudo activar los datos moviles, si su dispositivo tiene una version de android superior a lollipop debe estar rooteado para activarlos automaticamente. Conecte los datos moviles y repita la acci\u00f3n.");
						}
					}
				}
			}, 4000);


		} catch (Exception e) {
			// A failure from setMobileDataEnabled skips the delayed recheck and reports the
			// exception together with its message.
			if (callback != null)  {
				callback.onError(e,e.getMessage());
			}
		}
	}

	private static boolean isWifiEnabled2(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

}
