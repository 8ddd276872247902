package com.obtetia.mobiledata;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

/**
 * Reads and switches mobile data through the context's ConnectivityManager, by its hidden
 * getMobileDataEnabled and setMobileDataEnabled methods.
 */
public class ContextMobileData {

	public boolean isMobileDataEnabled(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method getMobileDataEnabled = connectivityManager.getClass().getMethod("getMobileDataEnabled");
			getMobileDataEnabled.setAccessible(true);
			return (Boolean) getMobileDataEnabled.invoke(connectivityManager);
		} catch (Exception e) {
			return false;
		}
	}

	/* False when the hidden setter can't be reached, so that the caller tries its next way. */
	public boolean setMobileDataEnabled(Context context, boolean enabled) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method setMobileDataEnabled = connectivityManager.getClass().getMethod("setMobileDataEnabled", boolean.class);
			setMobileDataEnabled.setAccessible(true);
			setMobileDataEnabled.invoke(connectivityManager, enabled);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
