/*
 * Attaches a CallStateListener to TelephonyManager for call-state changes the first time any
 * broadcast reaches this receiver.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cu.obtetia.qvacall.coveretecsa.etecsa.call.CallStateListener;

public class CallBroadcastReceiver extends BroadcastReceiver {


	/**
	 * Static, so the listener is attached once per process; the flag returns to true only when the
	 * process restarts.
	 */
	private static boolean listen = true;

	@Override
	public void onReceive(Context context, Intent intent) {



		if(listen){

			// Get the TelephonyManager
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			//Attatch Listener

			tm.listen(new CallStateListener(context), PhoneStateListener.LISTEN_CALL_STATE);

			listen = false;

		}



	}



}
