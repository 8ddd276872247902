/*
 * Reacts to control broadcasts for the floating session and its LayerService. A logout request is
 * passed to WifiNautaManager, whose asynchronous OnClose result is posted as message 1234 or 1235
 * to a Handler built in onReceive. The Handler then shows a toast and, on success, tears down the
 * session UI and state. The stop action goes through the open settings activity when there is one;
 * other actions start the service.
 */
package jp.quasatro.datastats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;

import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WifiNautaConnectActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.NautaWifiFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Services.WifiSpecialFloatingWindowService;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.FloatingWindowManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RechargeHelper;
import jp.quasatro.util.Logger;

/**
 * Handles three kinds of broadcast: DISCONNECT_ACTION logs out, "jp.quasatro.fullstop" stops
 * LayerService, and any other action starts LayerService.
 */
public class SwitchButtonReceiver extends BroadcastReceiver {
  
	public static String DISCONNECT_ACTION = "cu.obtetia.qvacall.wifi.disconect";
	
    @Override
    public void onReceive(final Context context, Intent intent) {
    	
    	Logger.log("SwitchButtonReceiver.onReceive [" + (intent != null ? intent.getAction() : null) + "]");

	    // Created in onReceive, the Handler binds to the receiver's main looper, so toasts and
	    // finishing the activity run there even if OnClose arrives on another thread.
	    final Handler handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) { 
				try{
				// 1234 marks a successful logout and 1235 a failed one, both sent from OnClose
				// below.
				if(msg.what == 1234){
					NautaWifiFragment.selectedAccount = null;
					Utils.shownToast(context,"Se ha cerrado la sesi\u00f3n correctamente.");
					// On success the account selection, progress, connect activity, floating
					// window service, manager state and recharging flag are all cleared.
					if(FloatingWindowManager.instance != null)
					FloatingWindowManager.instance.hideProgress();
					
					if(WifiNautaConnectActivity.instance != null)
					WifiNautaConnectActivity.instance.finish();

					context.stopService(new Intent(context, WifiSpecialFloatingWindowService.class));
					WifiNautaManager.reset(context);
					if(RechargeHelper.isRecharging(context)) {
						RechargeHelper.setRecharging(context, false);
					}
					
				}else if(msg.what == 1235){
					Utils.shownToast(context,"No se ha cerrado la sesi\u00f3n pruebe nuevamente, si esta conectado a una vpn desconectese antes.");
				}
				
				}catch(Exception i) {
		    		i.printStackTrace();
		    	}
				}
			};

	        String action = (intent != null) ? intent.getAction() : null;
	
	        if (action.equals(DISCONNECT_ACTION)) {
                // The manager is initialised with this context before logout is requested.
                WifiNautaManager.init(context);
	        	
	        	WifiNautaManager.logout(new WifiNautaManager.CloseListener() {
					
					@Override
					public void OnClose(boolean resul) {
						// A true result maps to 1234 and false to 1235.
						if(resul)
						handler.sendEmptyMessage(1234);
						else
						handler.sendEmptyMessage(1235);
					}
				} , false);
	        	
	        } else if(action.equals("jp.quasatro.fullstop")) {
	        	
	        	try {
	        		// stop through the open settings activity, otherwise stop the service directly
	        		if(SpeedAdvancePreferenceActivity.instance != null) {
	        			SpeedAdvancePreferenceActivity.instance.stopLayerService();
	        		} else {
		        		context.stopService(new Intent(context, LayerService.class));
	        		}
				} catch (Exception e) {
	        		// If stopping through the activity throws, the service is stopped directly
	        		// instead.
	        		context.stopService(new Intent(context, LayerService.class));
				}
	        	
	        } else {
	        	
	            final Intent layerIntent = new Intent(context, LayerService.class);

	        	Logger.log("SpeedAdvancePreferenceActivity: startService of LayerService");
        		// From Android O on, starting a service from the background needs
        		// startForegroundService, after which the service must call startForeground
        		// promptly.
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        			context.startForegroundService(layerIntent);
		        } else {
		        	context.startService(layerIntent);
		        }
	        }

    }
}
