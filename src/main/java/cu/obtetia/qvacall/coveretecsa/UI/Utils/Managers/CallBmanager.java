package cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Hangs up a ringing call for the call blocker: through TelecomManager from Android 9, where the
 * app holds ANSWER_PHONE_CALLS, and through the hidden ITelephony binder on older versions.
 */
public class CallBmanager {

    @TargetApi(Build.VERSION_CODES.P)
    public static void endCallAndroidPie(Context context) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (telecomManager != null
                && context.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
            telecomManager.endCall();
        }
    }

    /**
     * Calls endCall on the ITelephony that TelephonyManager keeps behind its hidden getITelephony;
     * where the platform refuses, the call keeps ringing (muted by the caller).
     */
    public static void disconnectPhoneItelephony(Context context, TelephonyManager telephonyManager) {
        try {
            Method getITelephony = telephonyManager.getClass().getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object telephony = getITelephony.invoke(telephonyManager);
            telephony.getClass().getMethod("endCall").invoke(telephony);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
