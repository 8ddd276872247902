/*
 * Exposes four native functions from the licenses-jni library, which the static initializer loads
 * on first use of the class; if loading fails, that first use ends in an error.
 */
package cu.obtetia.qvacall.common.Manager;

public class LicenseManager {

    static {       
            System.loadLibrary("licenses-jni");       
    }

    public static native String passkey();
    public static native String getCodeIdent(String manufacturer, String version, String tags,
                                             String buildtype, String cid, String kernel);
    public static native boolean corruptCheck (String str, String str2, String scriptID);
    public static native String getDescription();
}
