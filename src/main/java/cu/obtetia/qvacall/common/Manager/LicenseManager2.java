package cu.obtetia.qvacall.common.Manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Licence state of the app, kept beside the native bridge {@link LicenseManager}.
 * The licence code is stored locally under its app code, but it counts only once it is verified,
 * and a code can be verified only by the licence server and the native library, neither of which
 * this build has: every code is refused, so the app always reads as unlicensed.
 * Also reads the phone's identifiers that a licence request carries, and encrypts the payloads
 * (backups, shared credentials) that the callers key with LicenseManager.passkey().
 */
public class LicenseManager2 {

    private static final String PREFS = "license";
    private static final String APPCODE = "qvacal";

    /** A licence code is verified by the server and the native library: none is here, so every code is refused. */
    public static boolean isValidLicense(Context ctx, String code) {
        return false;
    }

    /** Checks the code of a "Licresponse" reply, in the same way as {@link #isValidLicense}. */
    public static boolean validateLicense(Context ctx, String code) {
        return isValidLicense(ctx, code);
    }

    /** The stored licence counts only if it verifies. */
    public static boolean isLicensed(Context ctx) {
        String code = getLicense(ctx, APPCODE);
        return code != null && isValidLicense(ctx, code);
    }

    public static boolean isPremium(Context ctx) {
        return isLicensed(ctx);
    }

    public static boolean isFullVersion(Context ctx) {
        return isLicensed(ctx);
    }

    public static boolean hasFullLicense(Context ctx) {
        return isLicensed(ctx);
    }

    public static boolean checkLicense(Context ctx) {
        return isLicensed(ctx);
    }

    /** Exempts a licensed install from the block-list limit. */
    public static boolean preferencesActivity(Context ctx) {
        return isLicensed(ctx);
    }

    /** The verified licence, or null when there is none. */
    public static String getLicenseStatus(Context ctx) {
        return isLicensed(ctx) ? getLicense(ctx, APPCODE) : null;
    }

    /** The expiry date is carried in the licence code, readable only from a verified licence: none here. */
    public static String getExpirationDate(Context ctx) {
        return null;
    }

    public static String getExpiryDate(Context ctx) {
        return getExpirationDate(ctx);
    }

    /** Only a verified licence with an expiry date can expire. */
    public static boolean isExpired(Context ctx) {
        return false;
    }

    public static boolean isExpiring(Context ctx) {
        return false;
    }

    public static boolean isLicenseExpiring(Context ctx) {
        return isExpiring(ctx);
    }

    /** A new licence may replace the current one when that one has expired or is about to. */
    public static boolean canReplaceLicense(Context ctx) {
        return isExpired(ctx) || isExpiring(ctx);
    }

    /** Stores the code under the app code; it still counts only if {@link #isLicensed} verifies it. */
    public static boolean saveLicense(Context ctx, String appcode, String code) {
        return prefs(ctx).edit().putString(appcode, code).commit();
    }

    public static void putLicenseValue(Context ctx, String appcode, String value) {
        prefs(ctx).edit().putString(appcode, value).apply();
    }

    public static String getLicense(Context ctx, String appcode) {
        return prefs(ctx).getString(appcode, null);
    }

    public static String getLicenseKey(Context ctx, String appcode) {
        return getLicense(ctx, appcode);
    }

    public static void removeLicense(Context ctx, String appcode) {
        prefs(ctx).edit().remove(appcode).apply();
    }

    /** The request for a licence: the device identity code that the native library makes, or null without one. */
    public static String buildLicenseRequest(Context ctx, String appname, String appcode, boolean renew) {
        String ident = LicenseManager.getCodeIdent(Build.MANUFACTURER, Build.VERSION.RELEASE, Build.TAGS,
                Build.TYPE, getDeviceId(ctx), System.getProperty("os.version"));
        if (ident == null)
            return null;
        return appname + "-" + appcode + "-" + (renew ? "1" : "0") + "-" + ident;
    }

    public static String buildRequest(Context ctx, String appname, String appcode, boolean renew) {
        return buildLicenseRequest(ctx, appname, appcode, renew);
    }

    /** IMEI/MEID; null without the READ_PHONE_STATE permission. */
    public static String getDeviceId(Context ctx) {
        try {
            return telephony(ctx).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getImei(Context ctx) {
        return getDeviceId(ctx);
    }

    public static String getImsi(Context ctx) {
        try {
            return telephony(ctx).getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getPhoneNumber(Context ctx) {
        try {
            return telephony(ctx).getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** AES with the given key bytes, as Base64 on one line. */
    public static String encrypt(String text, byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes()), Base64.NO_WRAP);
    }

    public static String decrypt(String text, byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)));
    }

    /** Decrypts a line of the security backup that SecurityExporter wrote with {@link #encrypt}. */
    public static String floatingWindowPref(String line, byte[] key) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        return decrypt(line, key);
    }

    private static TelephonyManager telephony(Context ctx) {
        return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
