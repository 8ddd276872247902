package com.obtetia.mobiledata;

import android.content.Context;

/**
 * Reads and writes the mobile data setting through the content resolver.
 * Used below API level 14.
 */

public class MobileDataSettings {

    public boolean isMobileDataEnabled(Context context) {
        // Only a stored value of exactly 1 counts as enabled; any other value reads as disabled.
        return new ContentResolverSettings(context.getContentResolver()).getMobileDataValue() == 1;
    }
	
	/* Writes the mobile data setting and always reports success. */
	public boolean setMobileDataEnabled(Context context, boolean enabled) {
        ContentResolverSettings resolverSettings = new ContentResolverSettings(context.getContentResolver());
        // Success is reported unconditionally, so the controller's service-call fallback never
        // runs below API 14.
        resolverSettings.setMobileDataValue(enabled ? 1 : 0);	
        return true;
	}
}
