// Stands in for support.provider.SupportProvider, the client of a companion support app that no registry here serves.
package support.provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CallLog;
import android.support.v4.content.ContextCompat;

/**
 * Where the call log and the SMS store are read from, and whether the permission to read them is
 * held. This stand-in reads the platform's own providers, so the app needs the permission itself.
 */
public class SupportProvider {

    public static final Uri callLogUri = CallLog.Calls.CONTENT_URI;

    public static final Uri smsUri = Uri.parse("content://sms");

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
