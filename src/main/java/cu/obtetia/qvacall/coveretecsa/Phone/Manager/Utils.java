/*
 * Gathers static helpers that the calling and contacts screens share. They cover call pricing and
 * relative date text, contact photos cut to circles and sent as home-screen shortcut broadcasts,
 * repeating alarms for mobile-data and birthday checks, the license request SMS and license file
 * on external storage, and sharing, clipboard, permission and NFC actions. The class has no
 * instances; its public static fields are process-wide state that any caller may read or
 * overwrite, so they hold whatever value was written last. Several helpers chain, for example
 * GetBitmapfromUri feeds createCircleBitmapFromBitmap, whose result goes to addShorcut.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.Manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.text.ClipboardManager;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;
import com.obtetia.qvacall.qvacall_core.managers.PlanAmigoManager;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetReciverEventActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.errors.UiException;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ContactEditListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver.AlarmReceiver;
import cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver.BirtdayBroadcastReceiver;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.ContactLookup;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.MovilPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.NativeDB;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Utils {
    public static final int REQUEST_CAMERA_OCR = 1236;
    /**
     * Request code for the mobile-data alarm PendingIntent; InstallMobileDataAlarm and
     * CancelMobileDataAlarm both pass it, and cancelling only matches when code and intent agree.
     */
    public static final int DATAMOBILEALAMRMID = 43575;
    public static String APPCODE = "qvacal";
    public static boolean alredy;
    /**
     * Request code shared by InstallBirthdayAlarm, RestarBirthdayAlarm and CancelBirthdayAlarm, so
     * a restart replaces the existing birthday schedule instead of adding a second one.
     */
    public static final int ALARM_REQUEST_CODE = 30;
    public static boolean ischekedwifi = false;
    public static boolean ishelp = false;
    /**
     * Static slot for an activity, set and read by callers outside this class; nothing here
     * assigns it beyond the initial null.
     */
    public static Activity MAIN_ACTIVITY = null;
    /**
     * Destination number for the license SMS sent by sendLicReq; it is a non-final static, so
     * other code can point requests elsewhere by assigning it.
     */
    public static String LICENSEMANAGERNUMBER = "50000000";
    private static Boolean BAJA_TARIFA = Boolean.valueOf(false);
    /**
     * Shared slots for the most recently handled contact and incoming SMS, plus a list position;
     * they are plain statics with no synchronization, so readers see whatever value was written
     * last.
     */
    public static PhoneRegistry lastcontact;
    public static SMS lastincoming;
    public static int positionIncommingSms;
    public static int REQUESTCODEINSTALL = 12400;
    public static final int REQUEST_CHOOSER = 1234;
    public static final int REQUEST_CONTACT_PICK = 1235;

    public static final int REQUEST_CODE_UNINSTALL = 12;


    /**
     * True when the installed package carries the debuggable bit in its ApplicationInfo flags.
     */
    public static boolean APPINDEBUG(Context context){
            return  (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }


    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, which
     * becomes false; any normal return means the package exists.
     */
    public static boolean isAppAvailable(Context context, String appName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Shows a short toast and swallows any exception from creating or showing it, so callers can
     * fire messages without guarding; failures only reach the stack trace log.
     */
    public static void shownToast(Context ctx, String msg) {
        try {
            Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
            toast.show();
            if (ctx == null) {
                return;
            }
        } catch (Exception e) {
             e.printStackTrace();
        }
    }

    /**
     * Accepts a database file only if the query from R.string.query_text runs and yields a first
     * row, and on success stores the path in Preferences as a side effect. With the alternative
     * search module set to "2" a read-only open is tried first. A missing file returns false
     * without opening anything.
     */
    public static boolean isValidDB(Context ctx, File f){
        boolean result = false;
        if (f.exists()) {
            SQLiteDatabase maddb = null;
            try {
                if (Preferences.UseAlternativeSearchModule(ctx).equals("2")) {
                    try {
                        Cursor c2 = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY).rawQuery(ctx.getString(R.string.query_text), null);
                        c2.moveToFirst();
                        // getString on a cursor with no rows throws, so an empty result counts as
                        // invalid; the value itself is not used.
                        String s = c2.getString(0);
                        result = true;
                        Preferences.setDBPath(ctx, f.getAbsolutePath());
                        return result;
                    } catch (Exception e) {
                        // falls back to opening the database read-write
                    }
                }
                // Reached when the module setting isn't "2" or the read-only attempt failed; a
                // corrupt file lands in the first catch and any other error in the second, both
                // leaving result false.
                maddb = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                Cursor c = maddb.rawQuery(ctx.getString(R.string.query_text), null);
                c.moveToFirst();
                String s = c.getString(0);
                result = true;
                Preferences.setDBPath(ctx, f.getAbsolutePath());
            } catch (SQLiteDatabaseCorruptException corruptEx) {
                corruptEx.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean getLastTarifa() {
        return BAJA_TARIFA.booleanValue();
    }

    /**
     * Asks the input method manager to close the soft keyboard for v's window; v must be non-null,
     * since its window token identifies the keyboard owner.
     */
    public static void HideKeyboard(Context ctx, View v) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Sends the contact as one plain-text line through a chooser; the identification number is
     * filled only for MovilPhoneRegistry entries and left empty for every other registry type.
     */
    public static void shareContact(Context ctx, PhoneRegistry contact) {
        String ci = "";
        if (contact instanceof MovilPhoneRegistry) {
            ci = ((MovilPhoneRegistry) contact).getIdentification();
        }
        Intent emailIntent = new Intent();
        emailIntent.setAction("android.intent.action.SEND");
        emailIntent.putExtra("android.intent.extra.SUBJECT", "Contacto");
        emailIntent.putExtra("android.intent.extra.TEXT", "Nombre: " + contact.getName() + " No: " + contact.getNumber() + " Direcc: " + contact.getAddress() + " CI: " + ci);
        emailIntent.setType("text/plain");
        ctx.startActivity(Intent.createChooser(emailIntent, "Compartir usando"));
    }

    public static void addContact(Context ctx, PhoneRegistry contact) {
        addContact(ctx, contact.getName(), contact.getAddress(), contact.getNumber());
    }

    /**
     * Opens the system insert-contact screen prefilled through the name, postal and phone extras;
     * nothing is saved until the user confirms there.
     */
    public static void addContact(Context ctx, String name, String address, String phone) {
        Intent intent = new Intent("android.intent.action.INSERT");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.putExtra("name", name);
        intent.putExtra("postal", address);
        intent.putExtra("phone", phone);
        ctx.startActivity(intent);
    }

    /**
     * Copies name, number and address as one text line through the string overload, which also
     * shows the confirmation toast.
     */
    public static void addClipBoard(Context ctx, PhoneRegistry contact) {
        String ci = "";
        if (contact instanceof MovilPhoneRegistry) {
            ci = ((MovilPhoneRegistry) contact).getIdentification();
        }
        addClipBoard(ctx, "Nombre: " + contact.getName() + " No: " + contact.getNumber() + " Direcc: " + contact.getAddress());
    }

    /**
     * Picks the clipboard API by SDK level: below 11 the legacy text ClipboardManager, otherwise a
     * labelled plain-text ClipData. A null context skips both the copy and the toast.
     */
    public static void addClipBoard(Context ctx, String text) {
        if (ctx != null){
            if (Build.VERSION.SDK_INT < 11) {
                ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
            } else {
                ((android.content.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Copied Text", text));
            }
            shownToast(ctx, "Información Copiada al Portapapeles");
        }
    }


    public static Bitmap resourceToBitmap(Context context, int res) {
        return BitmapFactory.decodeResource(context.getResources(), res);
    }

    /**
     * A BitmapDrawable hands back its own bitmap directly. Other drawables are drawn onto a fresh
     * ARGB_8888 bitmap at their intrinsic size; a drawable that reports no intrinsic size gives
     * -1, which createBitmap rejects with an exception.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Looks for an "error" string in the cursor's extras and, unless the user chose to ignore it,
     * shows a permission dialog for the companion service app. Returns true only when that dialog
     * was shown; no extras, no error key, the ignore flag, or any exception (a null cursor
     * included) all give false.
     */
    public static Boolean parseCursorforErrors(final Activity act, Cursor c) {
        Bundle e;
        try {
            e = c.getExtras();
            if (e != null) {
                String res = e.getString("error");
                if (res != null && !Preferences.getignoreQvaserviceNoPermition(act)) {
                    final MaterialDialogFragment diag = new MaterialDialogFragment();
                    diag.setActivity(act);
                    diag.setTitle("Permisos");
                    diag.setMessage(res + "\n" + "Luego de dar el permiso es necesario que REINICIE qvacall para que registre los nuevos cambios");
                    // Ignoring persists a preference, so later cursors carrying the same error no
                    // longer raise the dialog.
                    diag.setNegativeButton("ignorar", new View.OnClickListener() {
                        public void onClick(View v) {
                            Preferences.ignoreQvaserviceNoPermition(act, true);
                        }
                    });
                    diag.setPositiveButton("Dar Permiso", new View.OnClickListener() {
                        public void onClick(View v) {
                            Utils.shownToast(act, "Debe dar permiso a qvaservice para que qvcall pueda acceder al registro de llamadas");
                            try {
                                // Launches the companion app's main activity by explicit package
                                // and class name; if it isn't installed, the
                                // ActivityNotFoundException is caught and only logged, after the
                                // toast has already appeared.
                                Intent creventosintent = new Intent();
                                creventosintent.setClassName("cu.obtetia.qvacall.plugins.qvacallservices", "cu.obtetia.qvacall.plugins.qvacallservices.ui.MainActivity");
                                creventosintent.addFlags(8388608);
                                act.startActivity(creventosintent);
                            } catch (ActivityNotFoundException ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    diag.showDialog();
                    return Boolean.valueOf(true);
                }
            }

        } catch (Exception e2) {
        }
		return Boolean.valueOf(false);
    }


    /**
     * Loads a full-size bitmap from a content or file URI. A null URI gives null; a missing file
     * or any other exception falls back to the contact-color resource; running out of memory logs
     * and returns null, so callers must handle a null bitmap.
     */
    public static Bitmap GetBitmapfromUri(Context ctx, String uri) {
        Bitmap result = null;
        if (uri == null) {
            return null;
        }
		try {
            result = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), Uri.parse(uri));
        } catch (FileNotFoundException e) {
            result = BitmapFactory.decodeResource(ctx.getResources(), Preferences.getContactColor());
            e.printStackTrace();
        } catch (Exception e2) {
            result = BitmapFactory.decodeResource(ctx.getResources(), Preferences.getContactColor());
            e2.printStackTrace();
        } catch (OutOfMemoryError e3) {
            e3.printStackTrace();
        }
        return result;
    }


    public static Typeface getTypaface(Context ctx, String font) {
        return Typeface.createFromAsset(ctx.getAssets(), font);
    }

    /**
     * Default cut length of 20 characters.
     */
    public static String cutName(Context ctx, String name) {
        return cutName(ctx, name, 20);
    }

    /**
     * Keeps at most lenght characters and appends an ellipsis when it cuts: a 24-character name
     * with lenght 20 becomes its first 20 characters plus "...", 23 in all. Null passes through
     * unchanged.
     */
    public static String cutName(Context ctx, String name, int lenght) {
        String result = name;
        if (name == null) {
            return name;
        }
        if (name.length() > lenght) {
            return name.substring(0, lenght) + "...";
        }
        return result;
    }

    /**
     * Formats the calendar's instant with the given SimpleDateFormat pattern in the default
     * locale; a new formatter per call means no formatter instance is shared between callers.
     */
    public static String getDateTimeString(Calendar c, String comp) {
        DateFormat format = new SimpleDateFormat(comp);
        format.setLenient(false);
        return format.format(c.getTime());
    }

    /**
     * Adds the given number of days to the current time, so a negative argument moves back: -7
     * gives the same clock time one week earlier.
     */
    public static Calendar getTimeBeforeDays(int days) {
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.add(5, days);
        return myCalendar;
    }


    /**
     * Turns a millisecond timestamp string into relative Spanish text. An empty string returns
     * empty; other non-numeric text throws NumberFormatException from parseLong. It also sets the
     * process-wide default locale to Spanish as a side effect.
     */
    public static String callgetdate(Context ctx, String datestring) {
        if (datestring.equals("")) {
            return "";
        }
        long timeago = Long.parseLong(datestring);
        Locale.setDefault(new Locale("es"));
        Calendar c = Calendar.getInstance();
        // Builds today's and yesterday's day/month and month/day keys, so the date part of the
        // platform string matches in either order the locale prints.
        int day = c.get(5);
        int month = c.get(2) + 1;
        c.add(5, -1);
        int dayb = c.get(5);
        int monthb = c.get(2) + 1;
        String sday = day + "/" + month;
        String sdayb = dayb + "/" + monthb;
        String smonth = month + "/" + day;
        String smonthb = monthb + "/" + dayb;
        // The relative string is expected as "date, time"; only when the comma split gives exactly
        // two parts is the date part compared with the keys and replaced by hoy or ayer.
        String dat = DateUtils.getRelativeDateTimeString(ctx, timeago, DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 655360).toString();
        String[] part = dat.split(",");
        if (part.length == 2) {
            if (part[0].startsWith(sday) || part[0].startsWith(smonth)) {
                dat = "hoy, " + part[1];
            } else if (part[0].startsWith(sdayb) || part[0].startsWith(smonthb)) {
                dat = "ayer, " + part[1];
            }
        }
        // Shortens the Spanish meridian markers to am and pm.
        return dat.replace("a. m.", "am").replace("p. m.", "pm");
    }


    /**
     * Returns a call's price as text like "$1.50" from the destination number, the duration in
     * seconds as a decimal string, and the call start time. Rates come from Preferences. A number
     * in the friend plan uses the friend rate, and a number whose country code isn't 53 switches
     * to one flat international rate. Domestic calls on or after the cutoff built at the top are
     * charged per second; everything else is charged in blocks. A non-numeric duration throws
     * NumberFormatException.
     */
    public static String callgetprice(Context context, String to, String durationTotal, Date dd) {
        // The set calls overwrite only the year, month and day fields of the current time, so the
        // cutoff keeps the clock time at which the method runs.
        Calendar endhof2018 = Calendar.getInstance();
        endhof2018.set(1, 2018);
        endhof2018.set(2, 0);
        endhof2018.set(5, 15);
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber protoPHR = null;
        String regionCode = "";
        String continent = "";
        float costoLlamadaAmigo = Preferences.getCostoLlamadaAmigo();
        boolean isfriend = PlanAmigoManager.contains(PhoneNumbers.normalizeNumber(to));
        float costoLlamada = Preferences.getCostoLlamada();
        float costoMedioLlamada = Preferences.getCostoLlamada() / 2.0f;
        // costoLlamada takes the friend rate here, which matters for the per-second path; the
        // block path below checks isfriend again on its own.
        if (isfriend) {
            costoLlamada = costoLlamadaAmigo;
        }
        float costoLlamadanocturna = Preferences.getCostoLlamadaNocturna();
        float costoMedioLlamadanocturna = Preferences.getCostoLlamadaNocturna() / 2.0f;
        boolean isInternal = true;
        try {
            // The number is first put in international-prefix form and parsed with CU as default
            // region; if parsing fails, the catch leaves isInternal true and domestic rates apply.
            protoPHR = phoneUtil.parse(PhoneNumbers.toInternationalPrefix(to), "CU");
            phoneUtil.getNumberType(protoPHR);
            if (protoPHR.getCountryCode() != 53) {
                regionCode = phoneUtil.getRegionCodeForCountryCode(protoPHR.getCountryCode());
                continent = PhoneNumbers.getContinent(context.getResources(), regionCode);
                isInternal = false;
                // international calls have a single flat rate for every period
                float costoInternacional;
                // Flat per-minute rate: 1.0 for region VE, 1.1 for South or North America by the
                // continent table, 1.2 elsewhere. All four rate variables get this value, so day,
                // night and half-block choices below give the same price unless the friend rate is
                // picked.
                if (regionCode.equalsIgnoreCase("VE")) {
                    costoInternacional = 1.0f;
                } else if (continent.equals("SA") || continent.equals("NA")) {
                    costoInternacional = 1.1f;
                } else {
                    costoInternacional = 1.2f;
                }
                costoLlamada = costoInternacional;
                costoMedioLlamada = costoInternacional;
                costoLlamadanocturna = costoInternacional;
                costoMedioLlamadanocturna = costoInternacional;
            }
        } catch (NumberParseException e) {

        }
        // Hours 0 through 6 and 23 of the call start count as night.
        boolean isNocturna;
        Calendar cal = Calendar.getInstance();
        cal.setTime(dd);
        int hour = cal.get(11);
        if (hour < 7 || hour > 22) {
            isNocturna = true;
        } else {
            isNocturna = false;
        }
        // domestic calls from 2018-01-15 on are billed per second
        if (isInternal && !endhof2018.getTime().after(dd)) {
            // Per-second path: the per-minute rate divided by 60, times the seconds. With a day
            // rate of 0.60, a 90-second call costs 0.01 × 90 = 0.90 and prints "$0.90".
            long durationTotal2 = Long.parseLong(durationTotal);
            float cost = (isNocturna ? costoLlamadanocturna : costoLlamada) / 60.0f;
            return String.format("$%.2f", new Object[]{Float.valueOf(cost * ((float) durationTotal2))});
        }
        float costototal;
        long hourt;
        long durationTotal3 = Long.parseLong(durationTotal);
        // Block path. Zero seconds costs nothing. A domestic call under 30 seconds costs half a
        // minute: night half rate first, then half the friend rate, then the day half rate.
        if (durationTotal3 == 0) {
            hourt = 1;
            costototal = 0.0f;
        } else if (isInternal && durationTotal3 < 30) {
            hourt = 1;
            if (isNocturna) {
                costototal = costoMedioLlamadanocturna;
            } else if (isfriend) {
                costototal = costoLlamadaAmigo / 2.0f;
            } else {
                costototal = costoMedioLlamada;
            }
        } else if (durationTotal3 >= 59) {
            // From 59 seconds on, the loop counts blocks. Domestic calls use 30-second blocks with
            // the first covering up to 29 seconds; international ones use 60-second blocks
            // covering up to 59. A 100-second domestic call goes 100→70→40→10, giving 4 blocks; a
            // 130-second international one goes 130→70→10, giving 3.
            int incrementoDeDuracion = 30;
            if (!isInternal) {
                incrementoDeDuracion = 60;
            }
            hourt = 1;
            while (durationTotal3 > ((long) (isInternal ? 29 : 59))) {
                hourt++;
                durationTotal3 -= (long) incrementoDeDuracion;
            }
            costototal = 0.0f;
        } else {
            // Remaining range, domestic 30–58 seconds or international 1–58 seconds, is charged
            // one whole minute at the night, friend or day rate.
            hourt = 1;
            if (isNocturna) {
                costototal = costoLlamadanocturna;
            } else if (isfriend) {
                costototal = costoLlamadaAmigo;
            } else {
                costototal = costoLlamada;
            }
        }
        // Multi-block calls are priced at the half-minute rate per block, checking night, then
        // friend, then day; the four-block domestic example costs 4 × half rate. For international
        // numbers the half rates were set to the flat rate, so each 60-second block costs one flat
        // minute unless the friend branch is taken.
        if (hourt != 1) {
            float costoFraccion = costoMedioLlamadanocturna;
            if (!isNocturna) {
                if (isfriend) {
                    costoFraccion = costoLlamadaAmigo / 2.0f;
                } else {
                    costoFraccion = costoMedioLlamada;
                }
            }
            costototal = costoFraccion * ((float) hourt);
        }
        return String.format("$%.2f", new Object[]{Float.valueOf(costototal)});
    }





    /**
     * Opens the system contact card for a phone number. The any-format lookup runs first and the
     * exact-number lookup is the fallback; returns false, starting nothing, when neither finds a
     * contact or the contact has no id.
     */
    public static boolean SeeContactInfo(Context ctx, String phone) {
        Long id = null;
        ContactPhoneRegistry contacto = ContactLookup.findContactByAnyFormat(ctx, phone);
        if (contacto == null) {
            contacto = ContactLookup.findContactByNumber(ctx, phone);
        }
        if (contacto != null) {
            id = contacto.getId();
        }
        if (id != null) {
            Intent in = new Intent("android.intent.action.VIEW");
            in.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id)));
            ctx.startActivity(in);
            return true;
        }
		return false;
    }



    /**
     * Returns a contact's photo URI, or null for a null id or context, no matching contact, or a
     * photo_id of 0. The first query reads the photo_uri column; if that throws, the fallback
     * queries only photo_id and builds the contact's photo sub-path from the id.
     */
    public static Uri getPhotoUriById(Context ctx, Long id) {
        Cursor c2;
        if (id != null && ctx != null) {
            try {
            	// The id is concatenated into the selection text; being a Long, it renders as a
            	// plain number.
            	c2 = ctx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{"photo_id", "photo_uri"}, "_id = " + id + " AND " + "photo_id" + " != 0", null, null);
                if (c2 == null) {
                    return null;
                }
                if (c2.moveToFirst()) {
                    String uri = c2.getString(c2.getColumnIndex("photo_uri"));
                    if (uri != null) {
                        c2.close();
                        return Uri.parse(uri);
                    }
                    c2.close();
                    return null;
                }
                c2.close();
                return null;
            } catch (Exception e) {
                Cursor c3 = ctx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{"photo_id"}, "_id = " + id + " AND " + "photo_id" + " != 0", null, null);
                if (c3 == null) {
                    return null;
                }
                if (c3.moveToFirst()) {
                    c3.close();
                    return Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id.longValue()), "photo");
                }
                c3.close();
                return null;
            }
        }
        return null;
    }

    /**
     * On SDK 18 and below the id is wrapped in single quotes for use in a selection string; newer
     * levels get it unchanged.
     */
    public static String standarizeQuery(String id) {
        if (Build.VERSION.SDK_INT <= 18) {
            return "'" + id + "'";
        }
        return id;
    }

    /**
     * Builds the shortcut icon. It loads the photo, or the contact-color resource when uri is
     * null, scales it down by the compression factor from Preferences, cuts it to a circle and
     * stamps the launcher icon in the bottom-right corner. A null uri forces the factor to 1.
     * Example: a 200×200 photo with factor 2 becomes 100×100, and the overlay, 20 × 2 / 2 = 20
     * pixels, covers 80,80 to 100,100.
     */
    public static Bitmap createContacShorcutBitmap(Context ctx, String uri) {
        Bitmap photo = null;
        int calidad = Preferences.shorcut_compressor(ctx);
        Bitmap overlay = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher);
        if (uri == null) {
            photo = BitmapFactory.decodeResource(ctx.getResources(), Preferences.getContactColor());
            calidad = 1;
        } else {
            photo = GetBitmapfromUri(ctx, uri);
        }
        Bitmap resized = Bitmap.createBitmap(photo.getWidth() / calidad, photo.getHeight() / calidad, photo.getConfig());
        new Canvas(resized).drawBitmap(photo, new Rect(0, 0, photo.getWidth(), photo.getHeight()), new Rect(0, 0, photo.getWidth() / calidad, photo.getHeight() / calidad), null);
        Bitmap bmOverlay = createCircleBitmapFromBitmap(resized);
        Canvas canvas = new Canvas(bmOverlay);
        // Overlay edge grows with the factor and is halved above 1: factor 1 gives 20, factor 3
        // gives 30, factor 4 gives 40.
        int sizeoficon = 20 * calidad;
        if (calidad > 1) {
            sizeoficon /= 2;
        }
        canvas.drawBitmap(overlay, (Rect) null, new Rect((photo.getWidth() / calidad) - sizeoficon, (photo.getHeight() / calidad) - sizeoficon, photo.getWidth() / calidad, photo.getHeight() / calidad), null);
        return bmOverlay;
    }

    /**
     * Formats seconds for display. Under 60 it returns "N seg". Up to 3600 it uses minutes with
     * the remaining seconds padded to two digits: 125 gives "2,05 min", 3600 gives "60,00 min".
     * Above 3600 it divides by 3600 and prints the remainder in seconds after the comma: 3725
     * gives "1,125 horas".
     */
    public static String GetMinutes(int sec) {
        String compact = "min";
        int time = 3600;
        if (sec > 3600) {
            compact = "horas";
        } else {
            time = 60;
        }
        if (sec < 60) {
            return String.format("%d seg", new Object[]{Integer.valueOf(sec)});
        }
        int a = sec / time;
        int b = sec % time;
        String bstring = b + "";
        if (b < 10) {
            bstring = "0" + b;
        }
        return String.format("%d,%s %s", new Object[]{Integer.valueOf(a), bstring, compact});
    }

    /**
     * Draws a 100×100 avatar: a filled circle in a random opaque color, each channel 0–239, with
     * the upper-cased first letter of name in white bold 30-point text near the center. name must
     * have at least one character, or substring throws.
     */
    public static Bitmap createThumbForContact(String name) {
        String text = name.substring(0, 1).toUpperCase();
        Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Random rndSeed = new Random();
        Paint paint = new Paint();
        paint.setColor(Color.argb(255, rndSeed.nextInt(240), rndSeed.nextInt(240), rndSeed.nextInt(240)));
        Paint paintText = new Paint();
        paintText.setColor(-1);
        paintText.setStrokeWidth(5.0f);
        paintText.setFakeBoldText(true);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setTextSize(30.0f);
        canvas.drawCircle(50.0f, 50.0f, 50.0f, paint);
        canvas.drawText(text, 49.0f, 59.0f, paintText);
        return bmp;
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of the input, holding the input clipped to a
     * centered circle whose radius is half the shorter side; pixels outside stay transparent. A
     * 120×80 input gives a circle of radius 40 centered at 60,40.
     */
    public static Bitmap createCircleBitmapFromBitmap(Bitmap pBitmap) {
        float radius;
        float outsideStrokeSize;
        Matrix _mInnerMatrix = new Matrix();
        Paint _mOutsidePaint = new Paint();
        Paint _mInsidePaint = new Paint();
        Paint _mOutsideTransparentPaint = new Paint();
        RectF _mOutsideRect = new RectF();
        RectF _mInsideRect = new RectF();
        BitmapShader _mBitmapShader = new BitmapShader(pBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float _mBitmapWidth = (float) pBitmap.getWidth();
        float _mBitmapHeight = (float) pBitmap.getHeight();
        float position = 0.0f;
        // Anti-aliasing on the shader paint smooths the circle's edge.
        _mOutsidePaint.setAntiAlias(true);
        _mOutsidePaint.setShader(_mBitmapShader);
        _mInsidePaint.setStyle(Paint.Style.STROKE);
        _mInsidePaint.setAntiAlias(true);
        _mInsidePaint.setColor(-16777216);
        _mInsidePaint.setStrokeWidth(0.0f);
        _mOutsideTransparentPaint.setStyle(Paint.Style.FILL);
        _mOutsideTransparentPaint.setAntiAlias(true);
        _mOutsideTransparentPaint.setColor(0);
        _mOutsideRect.set(0.0f, 0.0f, _mBitmapWidth, _mBitmapHeight);
        float outsideStrokeSize2 = Math.min(_mOutsideRect.height() / 2.0f, _mOutsideRect.width() / 2.0f);
        _mInsideRect.set(_mOutsideRect);
        radius = Math.min(_mInsideRect.height() / 2.0f, _mInsideRect.width() / 2.0f);
        _mInnerMatrix.set(null);
        float scale = 1.0f;
        // The inside rectangle equals the bitmap's own bounds, so both sides of this comparison
        // are equal and the else branch runs. Scale stays 1 and both offsets round to 0, so the
        // shader maps the bitmap onto the output pixel for pixel.
        if ((_mInsideRect.height() * _mBitmapWidth) > (_mInsideRect.width() * _mBitmapHeight)) {
            scale = _mInsideRect.height() / _mBitmapHeight;
            position = (_mInsideRect.width() - (_mBitmapWidth * scale)) * 0.5f;
            outsideStrokeSize = 0.0f;
        } else {
            scale = _mInsideRect.width() / _mBitmapWidth;
            position = 0.0f;
            outsideStrokeSize = (_mInsideRect.height() - (_mBitmapHeight * scale)) * 0.5f;
        }
        _mInnerMatrix.setScale(scale, scale);
        _mInnerMatrix.postTranslate(((float) ((int) (position + 0.5f))) + _mInsideRect.left, ((float) ((int) (outsideStrokeSize + 0.5f))) + _mInsideRect.top);
        _mBitmapShader.setLocalMatrix(_mInnerMatrix);
        Bitmap output = Bitmap.createBitmap(pBitmap.getWidth(), pBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(output).drawCircle(_mBitmapWidth / 2.0f, _mBitmapHeight / 2.0f, radius, _mOutsidePaint);
        return output;
    }

    /**
     * Color.argb takes alpha first, so alpha is random in 0–239, red and green are random in
     * 0–239, and blue is fixed at 240.
     */
    public static int RandomColor() {
        Random rndSeed = new Random();
        return Color.argb(rndSeed.nextInt(240), rndSeed.nextInt(240), rndSeed.nextInt(240), 240);
    }

    /**
     * Builds the circle icon through createContacShorcutBitmap and hands it to the Bitmap overload
     * of addShorcut.
     */
    public static void createShorcutContactBitmap(Context ctx, Intent intent, String nom, String photo) {
        addShorcut(ctx, intent, nom, createContacShorcutBitmap(ctx, photo));
    }

    /**
     * Installs a launcher shortcut through the INSTALL_SHORTCUT broadcast, using the app's
     * launcher icon as icon resource and the application context to send.
     */
    public static void addShorcut(Context ctx, Intent intent, String nom) {
        Intent addIntent = new Intent();
        addIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        addIntent.putExtra("android.intent.extra.shortcut.NAME", nom);
        addIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(ctx.getApplicationContext(), R.mipmap.ic_launcher));
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        ctx.getApplicationContext().sendBroadcast(addIntent);
    }

    /**
     * Same broadcast with a bitmap rendered from the drawable and duplicate set to true. A
     * RuntimeException from sending is caught and turned into a toast pointing at the compression
     * setting.
     */
    public static void creategeneralShorcutOnHome(Context ctx, Intent intent, String nom, Drawable photo) {
        Intent addIntent = new Intent();
        addIntent.putExtra("duplicate", true);
        addIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        addIntent.putExtra("android.intent.extra.shortcut.NAME", nom);
        addIntent.putExtra("android.intent.extra.shortcut.ICON", drawableToBitmap(photo));
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        try {
            ctx.sendBroadcast(addIntent);
        } catch (RuntimeException e) {
            shownToast(ctx, "No se puede crear el atajo, con este nivel de compresión. Aumentela en la configuración.");
        }
    }

    /**
     * Bitmap overload used by contact shortcuts; the compression factor read in
     * createContacShorcutBitmap sets how large this bitmap extra is, which is why the failure
     * toast asks to raise it.
     */
    public static void addShorcut(Context ctx, Intent intent, String nom, Bitmap photo) {
        Intent addIntent = new Intent();
        addIntent.putExtra("duplicate", true);
        addIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        addIntent.putExtra("android.intent.extra.shortcut.NAME", nom);
        addIntent.putExtra("android.intent.extra.shortcut.ICON", photo);
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        try {
            ctx.sendBroadcast(addIntent);
        } catch (RuntimeException e) {
            shownToast(ctx, "No se puede crear el atajo, con este nivel de compresión. Aumentela en la configuración.");
        }
    }

    /**
     * Sends UNINSTALL_SHORTCUT naming nom, with a MAIN intent for MainActivity as the shortcut
     * target.
     */
    public static void removeShortcut(Context ctx, Intent intent, String nom) {
        Intent shortcutIntent = new Intent(ctx.getApplicationContext(), MainActivity.class);
        shortcutIntent.setAction("android.intent.action.MAIN");
        Intent removeIntent = new Intent();
        removeIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        removeIntent.putExtra("android.intent.extra.shortcut.NAME", nom);
        removeIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        ctx.getApplicationContext().sendBroadcast(removeIntent);
    }

    /**
     * Variant that takes a window token directly; a null context or token does nothing.
     */
    public static void hideKeyboard(Context ctx, IBinder token) {
        if (ctx != null && token != null) {
            ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(token, 0);
        }
    }


    /**
     * Schedules a repeating broadcast to AlarmReceiver, first firing now, with the interval taken
     * from Preferences in minutes times 60000 ms: 15 minutes gives 900000 ms. Does nothing when
     * that notification preference is off.
     */
    public static void InstallMobileDataAlarm(Context context) {
        if (Preferences.getnotification_ontime_datamobile(context)) {
            Calendar calendar = Calendar.getInstance();
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(0, calendar.getTimeInMillis(), (long) (Preferences.getfrecuency_ontime_datamobile(context) * 60000), getMobileDataPendingIntent(context, new Intent(context, AlarmReceiver.class), DATAMOBILEALAMRMID));
        }
    }

    /**
     * Cancels by rebuilding an equivalent PendingIntent with the same receiver class and request
     * code, which is what AlarmManager matches on.
     */
    public static void CancelMobileDataAlarm(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getMobileDataPendingIntent(context, new Intent(context, AlarmReceiver.class), DATAMOBILEALAMRMID));
    }

    /**
     * With flags 0, an existing matching PendingIntent is returned instead of a new one being
     * made.
     */
    public static PendingIntent getMobileDataPendingIntent(Context context, Intent intent, int id) {
        return PendingIntent.getBroadcast(context, id, intent, 0);
    }


    /**
     * Starts the birthday check every minute from now; RestarBirthdayAlarm installs the same
     * PendingIntent at an hourly interval, and since request code and intent match, that call
     * replaces this schedule.
     */
    public static void InstallBirthdayAlarm(Context context) {
        Calendar calendar = Calendar.getInstance();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(1, calendar.getTimeInMillis(), (long) 60000, getBirthdayPendingIntent(context, new Intent(context, BirtdayBroadcastReceiver.class), ALARM_REQUEST_CODE));
    }

    public static void RestarBirthdayAlarm(Context context) {
        Calendar calendar = Calendar.getInstance();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(1, calendar.getTimeInMillis(), (long) AlarmManager.INTERVAL_HOUR, getBirthdayPendingIntent(context, new Intent(context, BirtdayBroadcastReceiver.class), ALARM_REQUEST_CODE));
    }


    /**
     * Removes whichever birthday schedule is active, per-minute or hourly, because both use the
     * same request code and receiver.
     */
    public static void CancelBirthdayAlarm(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getBirthdayPendingIntent(context, new Intent(context, BirtdayBroadcastReceiver.class), ALARM_REQUEST_CODE));
    }

    public static PendingIntent getBirthdayPendingIntent(Context context, Intent intent, int id) {
        return PendingIntent.getBroadcast(context, id, intent, 0);
    }


    /**
     * Sends a license request SMS to LICENSEMANAGERNUMBER; ren picks the renewal text, otherwise a
     * first request. An empty number only shows the error toast; a null number throws at equals.
     */
    public static void sendLicReq(Context ctx, String number, boolean ren) {
        if (number.equals("")) {
            shownToast(ctx, ctx.getString(R.string.license_error_name));
            return;
        }
        DialManager.sendDirectSMS(ctx, LICENSEMANAGERNUMBER, ren ? getLicRenReString(ctx, "qvacall", number) : getLicReString(ctx, "qvacall", number));
    }


    /**
     * Message body is the literal prefix followed by LicenseManager2's request string for the
     * number and appcode; the renewal variant differs in prefix and in the true flag passed.
     */
    public static String getLicReString(Context ctx, String appcode, String number) {
        return "Lic qvacal " + LicenseManager2.buildLicenseRequest(ctx, number, appcode, false);
    }

    public static String getLicRenReString(Context ctx, String appcode, String number) {
        return "Ren qvacal " + LicenseManager2.buildLicenseRequest(ctx, number, appcode, true);
    }




    /**
     * Writes the text to a file named "000" at the root of external storage, deleting any previous
     * file first; any error is only logged.
     */
    public static void generateFileLic(String sBody) {
        try {
            File fh = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "000");
            if (fh.exists()) {
                fh.delete();
            }
            OutputStreamWriter myOutWriter = new OutputStreamWriter(new FileOutputStream(fh));
            myOutWriter.write(sBody);
            myOutWriter.flush();
            myOutWriter.close();
        } catch (Exception e) {
            Log.e("Ficheros", "Error al escribir fichero a tarjeta SD");
        }
    }



    /**
     * Reads the same "000" file; returns null when it is missing or unreadable.
     */
    public static String GetFileLic() {
        String result = null;
        try {
            result = GetFileLic(new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "000"));
        } catch (Exception e) {
            Log.e("Ficheros", "Error al leer fichero desde tarjeta SD");
        }
        return result;
    }


    /**
     * Returns only the first line of the file, or null on any error or an empty file, since
     * readLine returns null at end of stream.
     */
    public static String GetFileLic(File f) {
        String result = null;
        try {
            BufferedReader myReader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
            result = myReader.readLine();
            myReader.close();
        } catch (Exception e) {
            Log.e("Ficheros", "Error al leer fichero desde tarjeta SD");
        }
        return result;
    }

    /**
     * Default check with the toast enabled.
     */
    public static boolean IsValidLicfromFile(Context ctx) {
        return IsValidLicfromFile(ctx, true);
    }

    /**
     * Loads the license text from the file and validates it with SMSmanager.parseLic; a missing
     * file gives false. checkExpire here only controls the "Licencia aceptada." toast; parseLic
     * always receives true.
     */
    public static boolean IsValidLicfromFile(Context context, boolean checkExpire) {
        String lic = GetFileLic();
        if (lic == null) {
            return false;
        }
        if (SMSmanager.parseLic(context, lic, true)) {
            if (checkExpire) {
                shownToast(context, "Licencia aceptada.");
            }
            return true;
        }
        return false;
    }


    /**
     * Joins every line of the reader, each preceded by " \n", plus one extra " \n" for the empty
     * starting row: lines "a" and "b" give " \n \na \nb". A read error stops the loop and returns
     * what was read so far; the reader is not closed here.
     */
    public static String GetStringFromFile(BufferedReader myReader) {
        String aDataRow = "";
        String aBuffer = "";
        while (aDataRow != null) {
            try {
                aBuffer = aBuffer + " \n" + aDataRow;
                aDataRow = myReader.readLine();
            } catch (Exception e) {
                Log.e("Ficheros", "Error al leer fichero desde recurso raw");
                break;
            }
        }
        return aBuffer;
    }

    /**
     * Opens a TCP connection with a timeout in milliseconds and reports whether it connected,
     * closing the socket when it did; any IOException, a timeout or unknown host included, yields
     * false. The call blocks, so it must run off the main thread.
     */
    public static boolean isHostReachable(String hostName, int hostPort, int timeout) {
        boolean alive = false;
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(hostName, hostPort), timeout);
            if (socket.isConnected()) {
                alive = true;
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return alive;
    }

    /**
     * Copies the APK into the app's external files directory as qvacall.apk and shares that copy,
     * not the source file, through the FileProvider authority cu.obtetia.qvacall.fileprovider.
     */
    public static void shareApp(Context ctx, File apk) {
        File f = copyFiletoMyDir(ctx, apk, "qvacall.apk");
        Uri u = FileProvider.getUriForFile(ctx, "cu.obtetia.qvacall.fileprovider", f);
        Intent i = new Intent();
        i.setAction("android.intent.action.SEND");
        i.addFlags(1);
        i.setType("application/vnd.android.package-archive");
        i.putExtra("android.intent.extra.STREAM", u);
        ctx.startActivity(i);
    }


    /**
     * Returns the destination File even when copying failed, so the caller must check it; the two
     * streams are handed to copyFile, which leaves them open.
     */
    public static File copyFiletoMyDir(Context context, File source, String namefile) {
        File dest = new File(context.getExternalFilesDir(null), namefile);
        try {
            copyFile(new FileInputStream(source), new FileOutputStream(dest));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return dest;
    }


    /**
     * True when an install time is known (not -1) and less than 86400000 ms, 24 hours, have
     * passed: installed 3 hours ago gives true, 25 hours ago false. Lookup errors give false.
     */
    public static boolean test24HorasInstall(Context ctx) {
        try {
            long time = Preferences.getInstallTime(ctx);
            if (time != -1) {
                long actual = new Date().getTime();
                if (actual - time < 86400000) {
                    return true;
                }
            }
        } catch (UiException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the PendingIntent that places a call through WidgetReciverEventActivity. The request
     * code is 0 for every number, but the encoded number set as data differs, so each number gets
     * its own PendingIntent.
     */
    public static PendingIntent getCallOptionPendingIntent(Context ctx, String number) {
        Intent intent = new Intent(ctx, WidgetReciverEventActivity.class);
        intent.setAction(NotificationHelper.callActionName);
        intent.setFlags(268435456);
        intent.setData(Uri.parse(Uri.encode(number)));
        return PendingIntent.getActivity(ctx, 0, intent, 0);
    }

    /**
     * SMS counterpart; its different action keeps it distinct from the call PendingIntent for the
     * same number.
     */
    public static PendingIntent getSMSOptionPendingIntent(Context ctx, String number) {
        Intent intent = new Intent(ctx, WidgetReciverEventActivity.class);
        intent.setAction(NotificationHelper.smsActionName);
        intent.setFlags(268435456);
        intent.setData(Uri.parse(Uri.encode(number)));
        return PendingIntent.getActivity(ctx, 0, intent, 0);
    }


    /**
     * Opens the system accessibility settings screen with three fixed launch flags added to the
     * intent.
     */
    public static void openAccesibilityPage(Context ctx) {
        Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
        intent.addFlags(268435456);
        intent.addFlags(8388608);
        intent.addFlags(32768);
        ctx.startActivity(intent);
    }


    /**
     * Composes a plain-text email to the fixed support recipient, using title as both title and
     * subject, and lets the user pick the mail app.
     */
    public static void SendEmail(Context ctx, String body, String title) {
        Intent intentEmail = new Intent("android.intent.action.SEND");
        intentEmail.setType("text/plain");
        intentEmail.putExtra("android.intent.extra.EMAIL", new String[]{"support@mail.example"});
        intentEmail.putExtra("android.intent.extra.TITLE", title);
        intentEmail.putExtra("android.intent.extra.SUBJECT", title);
        intentEmail.putExtra("android.intent.extra.TEXT", body);
        ctx.startActivity(Intent.createChooser(intentEmail, "Enviar E-mail..."));
    }

    /**
     * True when at least one widget of provider class c is placed.
     */
    public static boolean existWidget(Context ctx, Class c) {
        return AppWidgetManager.getInstance(ctx).getAppWidgetIds(new ComponentName(ctx, c)).length != 0;
    }

    /**
     * Shows a donation snackbar when Preferences says so; otherwise it records an action through
     * Preferences.setAction and asks again, so recording can flip the answer within this call.
     * Tapping Donar opens the transfer dialog and dials the number it returns.
     */
    public static void showRateBox(final Activity context, View container) {
        boolean muestra = false;
        if (Preferences.showCarteldeDonacion(context)) {
            muestra = true;
        } else {
            Preferences.setAction(context);
            if (Preferences.showCarteldeDonacion(context)) {
                muestra = true;
            }
        }
        if (muestra && context != null) {
            Snackbar.make(container, context.getResources().getString(R.string.message_donation), 0).setAction("Donar", new View.OnClickListener() {
                public void onClick(View v) {
                    DialogManager.getInstance().showTransferDialog(context, null, true, new ContactEditListener() {


                        public void onTransfer(String number) {
                            DialManager.dial(context, number);
                        }


                        public void onClickPhoto(CircleImageView imgv, EditText txt, TextView txtnumber) {
                        }


                        public void onDissmis() {
                        }
                    });
                }
            }).show();
        }
    }




    /**
     * Compresses the bitmap with the given format and quality and returns the bytes as Base64 with
     * default flags; decodeBase64 reverses it.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), 0);
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input; valid Base64 that isn't an
     * image makes BitmapFactory return null.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }


    /**
     * Copies asset filename to the absolute path and returns it as a File, or null on any error,
     * which is logged with the exception message.
     */
    public static File copyAsset(Context context, String path, String filename) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream in = assetManager.open(filename);
            OutputStream out = new FileOutputStream(path);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
            File ff = new File(path);
            if (ff.exists()) {
                return ff;
            }
            return null;
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return null;
    }


    /**
     * Streams in 1024-byte chunks until read reports -1, the end of input; it neither flushes nor
     * closes, so the caller owns both streams.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int read = in.read(buffer);
            if (read != -1) {
                out.write(buffer, 0, read);
            } else {
                return;
            }
        }
    }


    /**
     * Reads a whole asset through GetStringFromFile, so the result has the same leading " \n"
     * layout; returns null if the asset can't be opened.
     */
    public static String getStringFromAsset(Context context, String filename) {
        try {
            return GetStringFromFile(new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(filename))));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Without a full license only a toast is shown. Otherwise a two-button dialog asks for the
     * shortcut type: the btn_cancel code builds a CALL shortcut, and btn_ok an SMSTO shortcut
     * whose label gets " (SMS)" appended. Both convert the number to local form and URI-encode it.
     */
    public static void showDialogCreateContactShortcut(final Activity context, final String number, final String name, final String photoUri, final ClickDismissListener listener) {
        if (LicenseManager2.hasFullLicense(context)) {
            DialogManager.getInstance().showConfirmDialogWithButtons(context, "¿Desea crear un atajo de llamada o de sms?", "SMS", "Llamada", new ClickDismissListener() {


                public void onClick(int code) {
                    if (code == R.integer.btn_cancel) {
                        Uri uri = Uri.parse("tel:" + Uri.encode(PhoneNumbers.toLocalNumber(number)));
                        Intent intent = new Intent("android.intent.action.CALL");
                        intent.setData(uri);
                        createShorcutContactBitmap(context, intent, name, photoUri);
                    } else if (code == R.integer.btn_ok) {
                        Intent sendIntent = new Intent("android.intent.action.SENDTO", Uri.parse(new StringBuilder().append("smsto:").append(Uri.encode(PhoneNumbers.toLocalNumber(number))).toString()));
                        createShorcutContactBitmap(context, sendIntent, name + " (SMS)", photoUri);
                    }
                }


                // Dismissal is passed on to the caller's listener when one was given.
                public void onDissmis() {
                    if (listener != null) {
                        listener.onDissmis();
                    }
                }
            });
        } else {
            shownToast(context, "Para usar los atajos solicite la licencia completa");
        }
    }


    /**
     * True when the package named by NativeDB.QVASENDPACKAGENAME is installed and, on KitKat and
     * later, is also the default SMS app; on earlier versions being installed is enough. A missing
     * package throws NameNotFoundException, which yields false.
     */
    public static boolean isQQvasmsAvailable(Context context) {
        boolean isdefaul = false;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(NativeDB.QVASENDPACKAGENAME, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
                if (defaultSmsPackage != null && defaultSmsPackage.equals(NativeDB.QVASENDPACKAGENAME)) {
                    isdefaul = true;
                }
            }else{
                isdefaul=true;
            }

            if (pinfo != null && isdefaul) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }





    public static boolean isAndroidPie(Context context){
        return (Build.VERSION.SDK_INT > 26);
    }



    /**
     * False while the keyguard restricts input, true otherwise, with the result also printed to
     * standard output.
     */
    public static boolean isScreenUnlocked(Context context) {
            KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (manager.inKeyguardRestrictedInputMode()) {
                System.out.println("~~~SCREEN LOCKED~~~");
                return false;
            }else{
                System.out.println("~~~SCREEN NOT LOCKED~~~");
                return true;
            }
    }




    /**
     * Returns true when the permission is missing on API 23 and later, so the caller should stop;
     * false when granted or on older versions. With an Activity, a rationale dialog offers to
     * request it with code 90, whose answer reaches that activity's permission result callback.
     * Any other context only gets a toast.
     */
    public static boolean checkpermitions(final Context context, final String permissionToRequest, String rationale) {
        if (Build.VERSION.SDK_INT >= 23 && context.checkSelfPermission(permissionToRequest) != 0) {
            if (context instanceof Activity) {
                final Activity temp = (Activity) context;
                DialogManager.getInstance().showConfirmDialogFull(context, rationale, "Solicitar", "Cancelar",
                        new ClickDismissListener() {


                            @TargetApi(Build.VERSION_CODES.M)
                            public void onClick(int code) {
                                if (code == R.integer.btn_ok) {
                                    List<String> requestedPermissions = new ArrayList<String>();
                                    temp.requestPermissions(new String[]{permissionToRequest}, 90);
                                }

                            }


                            public void onDissmis() {
                            }
                        }
                        , true);
            } else {
                shownToast(context, context.getString(R.string.permsactioncall));
            }
            return true;
        }
		return false;
    }
    /**
     * Offers message over Android Beam as a single record whose type is the MIME string
     * application/vnd.cu.obtetia.qvacall.beam, with type and payload encoded as US-ASCII. On
     * Lollipop and later it also calls invokeBeam to start sending. Devices without an NFC
     * adapter, or older than Ice Cream Sandwich, get an "NFC no disponible" toast.
     */
    public static void MarkNFCMessage(final Activity context, String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
            if (mNfcAdapter != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mNfcAdapter.setOnNdefPushCompleteCallback(new NfcAdapter.OnNdefPushCompleteCallback() {
                        public void onNdefPushComplete(NfcEvent event) {
                            // The toast is posted through runOnUiThread because the callback's
                            // thread is not guaranteed to be the UI thread.
                            context.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, "Enviado", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }, context);
                }
                byte[] type = "application/vnd.cu.obtetia.qvacall.beam".getBytes(Charset.forName("US-ASCII"));
                byte[] id = new byte[0];
                byte[] content = message.getBytes(Charset.forName("US-ASCII"));
                // The record uses TNF 2 with the MIME string as type, an empty id and the message
                // bytes as payload.
                NdefMessage msg = new NdefMessage(new NdefRecord[]{new NdefRecord((short) 2, type, id, content)});
                mNfcAdapter.setNdefPushMessage(msg, context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mNfcAdapter.invokeBeam(context);
                    return;
                }
                return;
            }
            Toast.makeText(context, "NFC no disponible", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, "NFC no disponible", Toast.LENGTH_LONG).show();
    }

    /**
     * True whenever an active network is reported, without asking whether it is connected; no
     * active network gives false.
     */
    public static Boolean isOnline(Context context) {
        if (((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null) {
                return true;
    }
        return false;
}
}
