package com.obtetia.mobiledata;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MobileDataController {

	private static boolean isIcsOrLater(){
		return android.os.Build.VERSION.SDK_INT >= 14;
	}
	
	/*Use different class depending on android API level.
	 * From API 21 use the global mobile_data setting, falling back to the context check.
	 * From API 14 use the context check, below that the content resolver setting. */
	public static boolean isMobileDataEnabled(Context context){
		// From API 21 a false global setting is checked again through the context, since
		// isIcsOrLater() is always true there.
		if (android.os.Build.VERSION.SDK_INT >=  android.os.Build.VERSION_CODES.LOLLIPOP){
			boolean settingEnabled = isMobileDataSettingOn(context);
			if(!settingEnabled){
				if(isIcsOrLater()){
					ContextMobileData contextMobileData = new ContextMobileData();
					settingEnabled = contextMobileData.isMobileDataEnabled(context);	
				}
			}
			return settingEnabled;
		} else {
			if(isIcsOrLater()){
				ContextMobileData contextMobileData = new ContextMobileData();
				return contextMobileData.isMobileDataEnabled(context);	
			}
			else {
				MobileDataSettings mobileDataSettings = new MobileDataSettings();
				return mobileDataSettings.isMobileDataEnabled(context);
			}	
		}
	}
	
	/*Use different class depending on android API level.
	 * From API 21 toggle mobile data with a root service call.
	 * Below that use the context or content resolver setting and fall back
	 * to the service call if it fails.*/
	public static boolean setMobileDataEnabled(Context context, boolean enabled){
		// From API 21 nothing is sent when the global setting already matches enabled; otherwise
		// the service call sends the opposite of the current global setting.
		if (android.os.Build.VERSION.SDK_INT >=  android.os.Build.VERSION_CODES.LOLLIPOP){
			if(isMobileDataSettingOn(context) == enabled){
				return true;
			}
			try{
				return setMobileDataWithServiceCall(context);
			} catch(Exception e){
				return false;
			}
		} else {
			if(isIcsOrLater()){
				ContextMobileData contextMobileData = new ContextMobileData();
				// A false result moves on to the root service call, whose own failures are
				// reported as false.
				if(!contextMobileData.setMobileDataEnabled(context, enabled)){
					//first step was unsuccessful so try second method
					try{
						return setMobileDataWithServiceCall(context);
					} catch(Exception e){
						return false;
					}
				}
				else { //no error proceed
					return true;
				}
			}
			else {
				// below API 14
				MobileDataSettings mobileDataSettings = new MobileDataSettings();
				if(!mobileDataSettings.setMobileDataEnabled(context, enabled)){
					//first step was unsuccessful so try second method
					try{return setMobileDataWithServiceCall(context);}
					catch(Exception e){return false;}
				}
				else { //no error proceed
					return true;
				}
			}	
		}
	}

	//Toggles mobile data through a root "service call phone" command.
	//The value sent is the opposite of the current setting.
	private static boolean setMobileDataWithServiceCall(Context context){
		boolean success = false;
		try{
			// Below API 21 this reads false, so the value sent would be 1.
			boolean isAlreadyEnabled = isMobileDataSettingOn(context);
			int enabled;
			if(isAlreadyEnabled){
				enabled = 0;
			} else {
				enabled = 1;
			}
			String transactionCode = getSetDataEnabledTransactionCode(context);
	        // Below API 21 no command is sent, so false is returned.
	        if (Build.VERSION.SDK_INT > 21) {
	            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);                    
	            // One command goes out for each index up to the active subscription count, each
	            // carrying that entry's subscription id before the value.
	            for (int i=0; i < sm.getActiveSubscriptionInfoCount(); i++) {
	                if ((transactionCode!= null) && (transactionCode.length()>0)) {
	                	runSuCommand(context, "-c", 
	                			"service call phone " + transactionCode + " i32 " + sm.getActiveSubscriptionInfoList().get(i).getSubscriptionId() + " i32 " + enabled);
	                }
	            }
	        } else if (Build.VERSION.SDK_INT == 21) { 
	            if ((transactionCode!= null) && (transactionCode.length()>0)) { 
	            	runSuCommand(context, "-c","service call phone " + transactionCode + " i32 " + enabled);
	            }    
	        } else {
	        	return false;
	        }
	        // This only means no exception was thrown. The su commands are started but never
	        // awaited, so their exit status is not checked.
	        success = true;
		}catch(Exception e){
			success = false;
		}
		return success;
	}
	
	/*Reads the global mobile_data setting; always false below API 21. */
	private static boolean isMobileDataSettingOn(Context context){
		if(android.os.Build.VERSION.SDK_INT >=  android.os.Build.VERSION_CODES.LOLLIPOP) {
			return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
		}
	    return false;
	}
	
	/*Method to use the Telephony service and the ITelephony stub class to read the static constant
	 * TRANSACTION_setDataEnabled and return its value as a string. */
	private static String getSetDataEnabledTransactionCode(Context context) throws Exception{
		String transactionCode;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Reflection reaches the ITelephony binder through the hidden getITelephony method.
			// The proxy's declaring class is the Stub, which holds the static transaction
			// constant.
			Class <?> telephonyManagerClass = Class.forName(telephonyManager.getClass().getName());
			Method tmm = telephonyManagerClass.getDeclaredMethod("getITelephony");
			tmm.setAccessible(true);
			Object iTelephony = tmm.invoke(telephonyManager);
			Class <?> iTelephonyClass = Class.forName(iTelephony.getClass().getName());
			Class <?> iTelephonyStubClass = iTelephonyClass.getDeclaringClass();
			Field transaction_setDataEnabled = iTelephonyStubClass.getDeclaredField("TRANSACTION_setDataEnabled");
			transaction_setDataEnabled.setAccessible(true);
			// The field is static, so getInt is passed null instead of an instance.
			transactionCode = String.valueOf(transaction_setDataEnabled.getInt(null));
		} catch(Exception e) {
			// Any reflection failure is passed on, and the caller's catch turns it into false.
			throw e;
		}
		return transactionCode;
	}
	
	/*Runs the command through su, trying the other su paths when one can't be started. */
	private static void runSuCommand(Context context, String args1, String args2){
		int attempts = 0;
		boolean success = false;
		String shell = "su";
		// There are at most three tries, in order: su, /system/xbin/su, /system/bin/su. A later
		// path is tried only when starting the previous one threw IOException.
		while (!success && attempts++ < 3) {
			if (attempts == 1) {
				shell = "su";
			} else if (attempts == 2) {
				shell = "/system/xbin/su";
			} else if (attempts == 3) {
				shell = "/system/bin/su";
			}
			try {
				Runtime.getRuntime().exec(new String[]{shell, args1,  args2});
				// This is set once the process starts, not when the command succeeds.
				success = true;
			} catch (IOException ioExc) {
			}
		}
		if (!success) {
			throw new IllegalStateException("su could not be started");
		}
	}
}
