package cu.obtetia.qvacall.apnOnOff;

import android.content.Context;

import com.obtetia.mobiledata.ContextMobileData;

/**
 * API 14 and up: the mobile data switch of the context's ConnectivityManager.
 */
public class ModernApnSettings {

	public boolean readEnabled(Context ctx) {
		return new ContextMobileData().isMobileDataEnabled(ctx);
	}

	public void writeEnabled(Context ctx, boolean enabled) {
		new ContextMobileData().setMobileDataEnabled(ctx, enabled);
	}
}
