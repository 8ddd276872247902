/*
 * Reads and writes mobile data as a 1 or 0 value through MobileDataSettings on the context's
 * content resolver. Any value other than 1 reads as disabled, and writes always report success.
 */
package cu.obtetia.qvacall.apnOnOff;

import android.content.Context;

public class ApnSettingsLegacy {

	public boolean readEnabled(Context ctx) {
        MobileDataSettings mobileDataSettings =
                new MobileDataSettings(ctx.getContentResolver());	
        
		return mobileDataSettings.getValue() == 1;
	}

	public boolean writeEnabled(Context ctx, boolean enabled) {
        MobileDataSettings mobileDataSettings =
                new MobileDataSettings(ctx.getContentResolver());	
        
        mobileDataSettings.setValue(enabled ? 1 : 0);
        return true;
	}

}
