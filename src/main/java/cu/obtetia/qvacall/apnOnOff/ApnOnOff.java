/*
 * An app widget that shows whether mobile data is on and toggles it when tapped. onReceive turns a
 * CLICK broadcast into a toggle followed by a redraw, and turns most other actions into a redraw
 * only. refreshWidget rebuilds the layout, picks the icon from isApnEnabled, rebinds the tap
 * broadcast and pushes the views to every placed instance. From API 21, setApnEnabled reads the
 * global mobile_data setting and flips it with root "service call phone" commands, using a
 * transaction code looked up by reflection. Below API 21 it writes through ModernApnSettings or
 * ApnSettingsLegacy instead.
 */
package cu.obtetia.qvacall.apnOnOff;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import cu.obtetia.qvacall.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ApnOnOff extends AppWidgetProvider {
    /**
     * Action carried by the tap broadcast; bindClickIntent sends it and onReceive matches it to
     * toggle.
     */
    private static final String CLICK = "cu.obtetia.qvacall.apnonoff.CLICK";

    /**
     * Action that only redraws the widget, with no toggle.
     */
    private static final String UPDATE_WIDGET = "cu.obtetia.qvacall.apnonoff.Update";

    private void logMessage(String msg){
        Log.d("ApnSwitch INFO: ", msg);
    }
    
    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] appWidgetIds) {
    	refreshWidget (ctx);
    }
    
    @Override
    public void onReceive(Context ctx, Intent i) {
        final String action = i.getAction();        

        // Time-tick broadcasts are ignored entirely, so they never cause a redraw.
        if (!action.equals(Intent.ACTION_TIME_TICK)) {             
            if (action.equals(CLICK)) {
                toggleApn(ctx);        
                refreshWidget (ctx);
            }
            else{            	            	
            	if(action.equals(UPDATE_WIDGET)){            		
            		refreshWidget(ctx);
            	} else {
            		// Unknown actions are redrawn here and then handed to the base class, which
            		// dispatches widget actions such as an update to onUpdate, so an update can
            		// redraw twice.
            		refreshWidget(ctx);
            		super.onReceive(ctx, i);
            	}
            }
        }    
    }	

    private static boolean supportsModernSettings() {
        // API level 14 and above read and write through ModernApnSettings; older levels use
        // ApnSettingsLegacy.
        return Build.VERSION.SDK_INT >= 14;
    }
    
    private void refreshWidget(Context ctx) {
        RemoteViews updateViews = buildUpdateWidget(ctx);

        // Addressing the provider class rather than single widget ids makes updateAppWidget
        // replace the views on every instance at once.
        ComponentName componentName = new ComponentName(ctx, ApnOnOff.class);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(ctx);

        int apnStatusIcon = isApnEnabled(ctx) ? R.mipmap.ic_apn_on : R.mipmap.ic_apn_off;
        updateViews.setImageViewResource(R.id.Icon, apnStatusIcon);

        bindClickIntent(ctx, updateViews);

        widgetManager.updateAppWidget(componentName, updateViews);
    }
    
    private RemoteViews buildUpdateWidget(Context ctx) {

        return new RemoteViews(ctx.getPackageName(), R.layout.widget);
    }    
    
    private void bindClickIntent(Context ctx, RemoteViews updateViews) {
        // Tapping the widget broadcasts CLICK, which toggles the APN state
        Intent clickIntent = new Intent(CLICK);
        // Request code 0 and flags 0 make each refresh resolve to the same PendingIntent for this
        // action.
        PendingIntent pIntent = PendingIntent.getBroadcast(ctx, 0, clickIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.WidgetLayout, pIntent);
    }    
    
	public static boolean isApnEnabled(Context ctx) {        
        if (supportsModernSettings()) {
            // From API 14 on, this branch also serves API 21 and later, so the widget icon and the
            // polling in setApnEnabled come from ModernApnSettings, not from the global
            // mobile_data value.
            return new ModernApnSettings().readEnabled(ctx);
        }
        
        return new ApnSettingsLegacy().readEnabled(ctx);
    }
	
    @SuppressWarnings("deprecation")
	private void toggleApn(Context ctx) {
        // The target is the opposite of the state read now; for example, a reading of on asks for
        // off.
        boolean enabled = !isApnEnabled(ctx); 
    	
    	setApnEnabled(ctx, enabled);
        
        // Reads the state again after the write, so the log shows the result rather than the
        // requested value.
        logMessage("toggleApnStatus: APN-enabled: " + new Boolean(isApnEnabled(ctx)).toString()); 
    }
	
	/**
	 * On API 21 and later, nothing is sent when the global setting already matches enabled;
	 * otherwise applyDataSetting flips the current setting.
	 * The loop then polls up to 10 times, 100 ms apart (about 1 s), for the reading to match
	 * enabled. Either way it returns the flip result, or false on an exception.
	 */
	public static boolean setApnEnabled(Context ctx, boolean enabled) {
		boolean setED = false;
        if(Build.VERSION.SDK_INT >= 21)
        {
        	if(isMobileDataEnabled(ctx) == enabled)
        		return true;
        	try {
       			setED = applyDataSetting(ctx);
       			int i = 0;
				for (i = 0; i < 10; i++) { // Execute and check resulting value a few times to see if it worked
					Thread.sleep(100);
					if (isApnEnabled(ctx) == enabled) {
						Log.i("SETAPN:", "BREAKOUT at " + i);
						return setED;
   				}	}
			} catch (Exception e) {
				return false;
			}
       		return setED;
        }
        
        if (supportsModernSettings()) {
            new ModernApnSettings().writeEnabled(ctx, enabled);
            // On API 14 to 20 success is reported without checking the write.
            return true;
        } else {
            if(!new ApnSettingsLegacy().writeEnabled(ctx, enabled)){
            	try {
        			return setED = applyDataSetting(ctx);
        		} catch (Exception e) {
        			return false;
        		}
            }
            return true;
        }

	}
	
	@SuppressLint("NewApi")
	private static boolean applyDataSetting(Context ctx) {		
		try {
			// The new state is the opposite of the current global setting, not the caller's
			// requested value; mobile_data 1 gives inverseState 0, and 0 or a missing setting
			// gives 1.
			boolean inverse = isMobileDataEnabled(ctx) ? false : true;
			int inverseState = inverse?1:0;
			
			// Any reflection failure throws here and is caught below, so the method returns false
			// without running a command.
			String txCode = getDataTransactionCode(ctx);		
			
			// Above API 21 the call also takes a subscription id and is sent once per active
			// subscription.
			if(Build.VERSION.SDK_INT > 21){
				final SubscriptionManager sManager = (SubscriptionManager)ctx.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
				// Each index selects the matching entry of the active subscription list; with two
				// active SIMs whose ids are 1 and 2, turning data off sends "service call phone
				// <code> i32 1 i32 0" and then the same with i32 2.
				for(int i = 0; i < sManager.getActiveSubscriptionInfoCount(); i++){
					final int dualSimState = i;
					// An empty code sends nothing but still ends in a true result.
					if (txCode != null && txCode.length() > 0) {
						final int inverseStateFinal = inverseState;
						String txCodeFinal = txCode;
						runSuCommand(ctx, "-c",	"service call phone " + txCodeFinal	+ " i32 "	+ sManager.getActiveSubscriptionInfoList().get (dualSimState).getSubscriptionId ()	+ " i32 " + inverseStateFinal);
					}
				}			
			} else if (Build.VERSION.SDK_INT == 21) {
				if (txCode != null && txCode.length() > 0) {
					String txCodeFinal = txCode;
					runSuCommand (ctx, "-c",	"service call phone " + txCodeFinal	+ " i32 " + inverseState);
				}
			}
			// True means the commands were started; Runtime.exec does not wait for them to finish,
			// so the setting may not have changed yet.
			return true;
		} catch (Exception e) {
			// Also catches the IllegalStateException from runSuCommand when no su binary could be
			// started.
			return false;
		}
	}
	
	private static boolean isMobileDataEnabled(Context ctx) {
		boolean mobileDataEnabled = false;
		// Below API 21 this always reports false; from 21 on, only a stored value of 1 counts as
		// enabled, and a missing setting reads as 0.
		if (Build.VERSION.SDK_INT >= 21)
			if (Settings.Global.getInt(ctx.getContentResolver(),
					"mobile_data", 0) == 1)
				mobileDataEnabled = true;
		return mobileDataEnabled;
	}
	
	private static String getDataTransactionCode(Context ctx) throws Exception {
		final TelephonyManager dataManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		final Class<?> dataManagerClass = Class.forName(dataManager.getClass().getName()); 
		// Calls the hidden getITelephony method through reflection, opened with setAccessible, to
		// reach the telephony stub object.
		final Method mobileDataEnabledMethod = dataManagerClass.getDeclaredMethod("getITelephony");
		mobileDataEnabledMethod.setAccessible(true);
		final Object mobileDataStub = mobileDataEnabledMethod.invoke(dataManager);
		final Class<?> mobileDataStubClass = Class.forName(mobileDataStub
				.getClass().getName());
		// The stub's declaring class is its enclosing interface, which holds the static
		// TRANSACTION_setDataEnabled int; getInt(null) reads it because the field is static.
		final Class<?> mobileDataClass = mobileDataStubClass.getDeclaringClass();
		final Field mobileDataField = mobileDataClass.getDeclaredField("TRANSACTION_setDataEnabled");		
		mobileDataField.setAccessible(true);
		return String.valueOf(mobileDataField.getInt(null));
	}

	private static void runSuCommand(Context ctx, String option, String cmd) {
		String su = "su";		
		// Tries "su" resolved through the search path first, then two fixed paths. The first exec
		// that starts a process wins. An IOException moves on to the next path, and failing on all
		// three throws.
		for (int i = 0; i < 3; i++) {
			if (i == 1)
				su = "/system/xbin/su";
			else if (i == 2)
				su = "/system/bin/su";
			try {
				// Passing an array keeps the whole command as a single argument after the option,
				// so its spaces are not split again.
				Runtime.getRuntime().exec(new String[] {su, option, cmd});
				return;
			} catch (IOException e) {
				// su not found at this location, try the next one
			}
		}
		throw new IllegalStateException("su could not be started");
	}

	@Override
    public void onEnabled(Context context) {
        
    }

    @Override
    public void onDisabled(Context context) {
        
    }
}
