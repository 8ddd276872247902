/*
 * Reads the text of USSD reply dialogs shown by the phone app and turns it into stored balance,
 * plan, bonus and friends-list values that home-screen widgets display. The service only receives
 * window-state changes from com.android.phone. For each AlertDialog it turns the event's text list
 * into a string and hands it to dispatchUssdText, which tries the parsers in a fixed order and
 * stops at the first one that returns true. Each parser matches regular expressions against that
 * string, writes its results through Preferences or the default SharedPreferences, and asks the
 * widget providers to refresh. Static fields carry state between calls: serviceConnected follows
 * the connection lifecycle, and statsActive with statsRecordId let recordStatistics pair two
 * balance readings into one record.
 */
package cu.obtetia.qvacall.saldo;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.obtetia.qvacall.qvacall_core.util.AndroidUtils;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;
import com.obtetia.qvacall.qvacall_core.managers.PlanAmigoManager;

import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Helper.StatDbHelper;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.StatData;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.Saldo2WidgetPrivider;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.WidgetAllSaldoPantallaProvider;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class UssdAccessibilityService extends AccessibilityService {

    /**
     * Set true in onServiceConnected and false in onDestroy, so other code can tell whether the
     * service is currently bound.
     */
    public static boolean serviceConnected = false;
    /**
     * When true, the next balance read by updateBalance is fed to recordStatistics;
     * recordStatistics clears it again after the second, closing reading.
     */
    public static boolean statsActive = false;
    /**
     * Id of the open statistics record, or -1 when none is open. recordStatistics uses it to
     * choose between creating a new record and completing an existing one.
     */
    public static int statsRecordId = -1;
    public static String logTag = "UssdAccessibilityServi";
    /**
     * The event text is a list rendered by toString, so the items are joined by ", "; this pattern
     * expects the friends list to be followed by the next list item, ACEPTAR.
     */
    static String planAmigosPattern = ".* de su Plan Amigos: (.*?)., ACEPTAR";
    static String noPlanAmigosPattern = "Usted no tiene numeros incluidos en su Plan Amigos.";

    /**
     * Group 1 is the bonus amount and group 2 is a dd-mm-yy expiry date; storeBonoMatch depends on
     * exactly this two-group layout.
     */
    public static String bonoMinPattern = "Bono:Min. (.*?) vence (\\d{2}-\\d{2}-\\d{2}).";
    public static String bonoDatosPattern = "Bono:Datos.cu (.*?) vence (\\d{2}-\\d{2}-\\d{2}).";
    public static String logoutPattern = ": Usted ha salido del sistema.";


    public static String planAmigosAction = "cu.obtetia.qvacall.numbers.planamigos";
    public static String noSmsPattern = "Usted no dispone de SMS de su plan";
    /**
     * Group 1 is the SMS count and group 2 is the number of days left; updateSmsPlan turns the
     * days into a date.
     */
    public static String smsPattern = "Usted dispone de (.*?) SMS validos por (.*?) dias.";

    public static String noMinutesPattern = "Usted no dispone de Minutos de su plan.";
    public static String minutesPattern = "Usted dispone de (.*?) MIN validos por (.*?) dias.";

    /**
     * Group 1 is the amount without the dollar sign, group 2 is the date the line stays active
     * until, and group 3 is the expiry date that updateBalance parses.
     */
    public static String saldoPattern = "Saldo \\$(.*?) , linea activa hasta (\\d{2}-\\d{2}-\\d{2}) vence (\\d{2}-\\d{2}-\\d{2}).";
    /**
     * Groups 1, 3 and 4 are read by updatePlanSummary. The short pattern below is the same text
     * without the data part, so this full pattern must be tried first.
     */
    public static String fullPlanPattern = "Voz,  Plan: (.*?). Tope: disponible (.*?). SMS,  Tope: disponible (.*?). Datos, Plan: (.*?). Tope: disponible (.*?).";
    public static String shortPlanPattern = "Voz,  Plan: (.*?). Tope: disponible (.*?). SMS,  Tope: disponible (.*?). ";

    public static String bolsaExpiresTodayPattern = "Usted dispone de (.*?) que vencen hoy.";
    public static String bolsaPattern = "Usted dispone de (.*?) validos por (.*?) dias.";

    public static String noDataPattern = "Usted no dispone de MB.";
    public static String tariffPattern = "Tarifa: (.*?).";
    public static String emailPattern = " Correo: (.*?) validos (.*?) dias.";
    /**
     * The trailing "]" matches the closing bracket of the list's toString, so this only matches
     * when the packages item comes last; the next pattern is the upper-case variant of the same
     * text.
     */
    public static String packagesPattern = " Paquetes: (.*?) validos (.*?)., Aceptar]";
    public static String packagesUpperPattern = " Paquetes: (.*?) validos (.*?)., ACEPTAR]";
    /**
     * Used when the packages line reports that the balance expires today, so there is no day count
     * to capture.
     */
    public static String packagesExpiresTodayPattern = " Paquetes: (.*?) vencen hoy";

    public static String noBonosPattern = "Usted no dispone de bonos activos.";

    public static String bonoAmountPattern = "Bono:\\$(.*?) vence (\\d{2}-\\d{2}-\\d{2}).";
    public static String bonoCreditPattern = "Bono:\\$(.*?) vence (\\d{2}-\\d{2}-\\d{2}).";
    public static String bonoSmsPattern = "SMS (.*?) vence (\\d{2}-\\d{2}-\\d{2}).";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Every event that reaches here comes from com.android.phone, because onServiceConnected
     * restricts the package, and the check below lets only dialogs through.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {

        Log.d(logTag, "onAccessibilityEvent");

        // getText returns a list, so this string looks like "[item1, item2]"; dispatchUssdText
        // later removes the leading bracket.
        String eventText = accessibilityEvent.getText().toString();

        if (accessibilityEvent.getClassName().equals("android.app.AlertDialog")) {

            // A balance reply triggers two extras before parsing: a toast if no balance widget
            // exists, and possibly an automatic close of the dialog.
            if (Pattern.compile(saldoPattern).matcher(eventText).find()) {
                boolean widget = Utils.existWidget(getApplicationContext(), Saldo2WidgetPrivider.class);

                if (!widget
                        ) {
                    Utils.shownToast(getApplicationContext(), "Si agrega un widget de saldo ussd podr\u00e1 visualizar el estado de su cuenta.");
                }

                // The dialog is closed with a global BACK action only when the app is licensed,
                // the device runs API 16 or later, a balance widget exists to show the result, and
                // the show_last_alert preference is off.
                if (LicenseManager2.isLicensed(getApplicationContext())
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                        && widget
                        && !Preferences.show_last_alert(getApplicationContext())
                        ) {

                    performGlobalAction(GLOBAL_ACTION_BACK);
                }
            }

            // Logging and dispatching run for every dialog, whether or not it matched the balance
            // pattern and whether or not it was closed.
            logBlock(eventText);

            dispatchUssdText(getApplicationContext(), eventText);

        }
    }

    /**
     * Returns true both when friends numbers were stored and when the reply says there are none;
     * in the second case all three slots are cleared. Any other text returns false without
     * changing stored numbers.
     */
    public static boolean parsePlanAmigos(Context c, String text)
    {
        // Turning newlines into "--" puts the numbers on one line so they can be split later.
        // Example: "Numero(s) de su Plan Amigos: \nA\nB." becomes "...: --A--B.", which is cut to
        // "--A--B" below.
        text = text.replace("\n", "--");

        Pattern pattern = Pattern.compile(planAmigosPattern, Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(text);

        boolean isPlanAmigo = false;

        if (text.startsWith("Numero(s) de su Plan Amigos: "))
        {
            int start = "Numero(s) de su Plan Amigos: ".length();
            text = text.substring(start);
            // Everything from the first period on is dropped, which removes the closing text and
            // the following list items.
            text = StringUtils.substringBefore(text, ".");

            isPlanAmigo = true;
        }

        // Text without the exact prefix is treated as a friends reply only if it contains the
        // no-numbers message.
        if (!isPlanAmigo)
        {
            //no es un plan amigos
            if (Pattern.compile(noPlanAmigosPattern).matcher(text).find())
            {
                PlanAmigoManager.setNumber3(null);
                PlanAmigoManager.setNumber2(null);
                PlanAmigoManager.setNumber1(null);

                return true;
            }
            else return false;

        }

        //Real Parse
        if (text.startsWith("--"))
            text = text.substring(2);
        // Continuing the example, "A--B" splits into ["A", "B"].
        String[] set1_2_3 = text.split("--");

        // Stored numbers are removed before the new ones are written, so slots from an earlier
        // reply cannot survive.
        PlanAmigoManager.Remove();


        // The cases fall through on purpose: length 3 sets slots 3, 2 and 1, length 2 sets slots 2
        // and 1, and length 1 sets only slot 1. With more than three entries no case matches, so
        // only Remove runs before the broadcast.
        switch (set1_2_3.length)
        {
            case 3:
                PlanAmigoManager.setNumber3(PhoneNumbers.normalizeNumber(set1_2_3[2]));
            case 2:
                PlanAmigoManager.setNumber2(PhoneNumbers.normalizeNumber(set1_2_3[1]));
            case 1:
                PlanAmigoManager.setNumber1(PhoneNumbers.normalizeNumber(set1_2_3[0]));
                break;
        }

        // The checks below set the slots beyond the parsed count to null. For the two-entry
        // example only slot 3 is cleared.
        if (set1_2_3.length == 0)
        {
            PlanAmigoManager.setNumber3(null);
            PlanAmigoManager.setNumber2(null);
            PlanAmigoManager.setNumber1(null);
        }

        if (set1_2_3.length == 1)
        {
            PlanAmigoManager.setNumber3(null);
            PlanAmigoManager.setNumber2(null);
        }

        if (set1_2_3.length == 2)
        {
            PlanAmigoManager.setNumber3(null);
        }

        // The broadcast tells listeners for planAmigosAction that the stored numbers have changed.
        // It is sent only on the success path, not for the no-numbers reply.
        String action = planAmigosAction;
        Intent intent = new Intent();
        intent.setAction(action);
        c.sendBroadcast(intent);

        return true;
    }

    /**
     * An empty plan is checked first and stored as "0 SMS" with validity "0". Otherwise the count
     * and day span are read from smsPattern. Both paths stamp the current time and refresh the
     * all-balances widget.
     */
    public static boolean updateSmsPlan(Context c, String text)
    {
        Pattern pattern = Pattern.compile(noSmsPattern);
        Matcher matcher = pattern.matcher(text);

        if (matcher.find())
        {
            Preferences.Init(c);
            Preferences.setSaldoPlanSMS(c, "0"+" SMS");
            Preferences.setSaldoPlanSMSValides(c, "0");
            Preferences.setSaldoPlanSMSFecha(c, (new Date().getTime()));
            WidgetAllSaldoPantallaProvider.notifyDatasetChanged(c);

            return true;
        }

        pattern = Pattern.compile(smsPattern);
        matcher = pattern.matcher(text);
        if (matcher.find()) {

            String smsvalides = matcher.group(1);
            String smsvalidesfecha = (matcher.group(2));

            Preferences.Init(c);
            Preferences.setSaldoPlanSMS(c, smsvalides+" SMS");
            // The day count is turned into a date by AndroidUtils.dateAfterDays, and the raw count
            // is also kept with " dias" appended, e.g. "30 dias".
            Preferences.setSaldoPlanSMSValides(c,AndroidUtils.dateAfterDays(String.valueOf(smsvalidesfecha)));
            Preferences.setSaldoPlanSMSValidesDays(c, String.valueOf(smsvalidesfecha + " dias"));
            Preferences.setSaldoPlanSMSFecha(c, (new Date().getTime()));
            WidgetAllSaldoPantallaProvider.notifyDatasetChanged(c);

            return true;
        }

        return false;
    }

    /**
     * Mirrors updateSmsPlan for voice minutes: an empty plan stores "0 MIN", and otherwise the
     * minutes and the validity in days come from minutesPattern.
     */
    public static boolean updateMinutesPlan(Context c, String text)
    {
        Pattern pattern = Pattern.compile(noMinutesPattern);
        Matcher matcher = pattern.matcher(text);

        if (matcher.find())
        {
            //["Usted no dispone de Minutos de su plan.
            Preferences.Init(c);
            Preferences.setSaldoPlanMIN(c, "0"+" MIN");
            Preferences.setSaldoPlanMINValides(c, "0");
            Preferences.setSaldoPlanMINFecha(c, (new Date().getTime()));
            WidgetAllSaldoPantallaProvider.notifyDatasetChanged(c);

            return true;
        }

        pattern = Pattern.compile(minutesPattern);
        matcher = pattern.matcher(text);
        if (matcher.find()) {

            String minvalides = matcher.group(1);
            String minvalidesfecha = (matcher.group(2));

            Preferences.Init(c);
            Preferences.setSaldoPlanMIN(c, minvalides+" MIN");
            Preferences.setSaldoPlanMINValides(c,AndroidUtils.dateAfterDays(String.valueOf(minvalidesfecha)));
            Preferences.setSaldoPlanMINValidesDays(c, String.valueOf(minvalidesfecha + " dias"));
            Preferences.setSaldoPlanMINFecha(c, (new Date().getTime()));
            WidgetAllSaldoPantallaProvider.notifyDatasetChanged(c);

            return true;
        }

        return false;
    }

	/**
	 * Returns false when c is null even if the text matched, so dispatchUssdText then tries the
	 * remaining parsers on the same text.
	 */
	public static boolean updateBalance(Context c, String text)
	{
        Pattern pattern = Pattern.compile(saldoPattern);
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {

            String saldo = matcher.group(1);


            if (c != null) {

                Preferences.Init(c);
                Preferences.setSaldo(c, "$" + saldo);
                Preferences.setSaldoFecha(c, (new Date().getTime()));

                // Only group 3, the expiry date, is used here; the line-active date in group 2 is
                // not stored.
                String saldovencefecha = (String) matcher.group(3);

                Calendar mydate = Calendar.getInstance();
                // The date is split into numbers. For "05-03-25" the day becomes 5 and MONTH 2,
                // which Calendar reads as March because its months start at zero; the third field
                // goes to YEAR unchanged.
                String[] value = saldovencefecha.split("-");
                mydate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(value[0]));
                mydate.set(Calendar.MONTH, Integer.parseInt(value[1]) - 1);
                mydate.set(Calendar.YEAR, Integer.parseInt(value[2]));

                DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);

                Preferences.setSaldoVenceFecha(c, "(" + df.format(mydate.getTime()) + ")");
                // The displayed value is wrapped in brackets, e.g. "(12 dias)", with the count
                // coming from AndroidUtils.daysFromToday on the raw date string.
                Preferences.setSaldoVenceFechaDays(c, String.valueOf("(" + AndroidUtils.daysFromToday(saldovencefecha) + " dias)"));

                // Runs before the widgets refresh, and only does anything while statsActive is
                // set.
                recordStatistics(c, saldo);

                Saldo2WidgetPrivider.notifyDatasetChanged(c);
                WidgetAllSaldoPantallaProvider.notifyDatasetChanged(c);

                return true;
            }
		}
		return false;
	}

    /**
     * Both plan patterns are built up front, but the short one is only searched when the full one
     * fails. Returns false on no match or a null context.
     */
    public  static boolean updatePlanSummary(Context c,String text)
    {
        Pattern pattern1 = Pattern.compile(fullPlanPattern);
        Matcher matcher1 = pattern1.matcher(text);

        Pattern pattern2 = Pattern.compile(shortPlanPattern);
        Matcher matcher2 = pattern2.matcher(text);

        if (matcher1.find())
        {
            String minutes = matcher1.group(1);

            if (c != null) {
                Preferences.Init(c);
                // Group 1, the voice plan text, goes into the same Saldo preference that
                // updateBalance fills, so a plan reply replaces the shown balance.
                Preferences.setSaldo(c, minutes);
                Preferences.setSaldoFecha(c, (new Date().getTime()));

                String smsTope = matcher1.group(3);
                Preferences.setSaldoSMSEmpresa(c, smsTope);

                // Group 4 is the data plan; the available-cap groups 2 and 5 are not stored.
                String dataTope = matcher1.group(4);
                Preferences.setSaldoDataEmpresa(c, dataTope);

                Saldo2WidgetPrivider.notifyDatasetChanged(c);
                WidgetAllSaldoPantallaProvider.notifyDatasetChanged(c);

                return true;
            }
        }

        else
        if (matcher2.find())
        {
            // The short form has no data section, so the stored data value is left as it was.
            String minutes = matcher2.group(1);

            if (c != null) {
                Preferences.Init(c);
                Preferences.setSaldo(c, minutes);
                Preferences.setSaldoFecha(c, (new Date().getTime()));

                String smsTope = matcher2.group(3);
                Preferences.setSaldoSMSEmpresa(c, smsTope);

                Saldo2WidgetPrivider.notifyDatasetChanged(c);
                WidgetAllSaldoPantallaProvider.notifyDatasetChanged(c);

                return true;
            }
        }

        return false;
    }

    /**
     * Email and package values are stored whenever found, but the method returns only whether a
     * tariff line is present; without one, dispatchUssdText goes on to the logout and friends
     * parsers.
     */
    public static boolean updateInternetPlan(Context c, String text)
    {
        Pattern pBolsa = Pattern.compile(bolsaPattern);
        Matcher mBolsa = pBolsa.matcher(text);

        Pattern pTarifa = Pattern.compile(tariffPattern);
        Matcher mTarifa = pTarifa.matcher(text);

        Pattern pEmail = Pattern.compile(emailPattern);
        Matcher mEmail = pEmail.matcher(text);

        Pattern pPacket = Pattern.compile(packagesPattern);
        Matcher mPacket = pPacket.matcher(text);

        Pattern pPacketUpper = Pattern.compile(packagesUpperPattern);
        Matcher mPacketUpper = pPacketUpper.matcher(text);

        Pattern pPacketToday = Pattern.compile(packagesExpiresTodayPattern);
        Matcher mPacketToday = pPacketToday.matcher(text);

        boolean hasBolsa = false;
        boolean hasTariff = false;
        boolean hasNet = false;

        // Init runs unconditionally here, unlike the earlier parsers that call it only after a
        // match.
        Preferences.Init(c);

        hasTariff = mTarifa.find();

        if (mEmail.find())
        {
            //Saldo correo
            String saldoBolsa = mEmail.group(1);
            String saldoBolsaFecha = mEmail.group(2);

            Preferences.setSaldoBolsa(c, saldoBolsa);
            Preferences.setSaldoBolsaValides(c, AndroidUtils.dateAfterDays(saldoBolsaFecha));
            Preferences.setSaldoBolsaValidesDays(c, saldoBolsaFecha + " dias");
            Preferences.setSaldoBolsaFecha(c, (new Date().getTime()));

            hasBolsa = true;
        }

        // The package variants are tried in order: lower-case ending, upper-case ending, then
        // expires-today; at most one of them is stored.
        if (mPacket.find())
        {
            String saldoInternet = mPacket.group(1);
            String saldoInternetFecha = mPacket.group(2);

            Preferences.setSaldoInternet(c, saldoInternet);
            Preferences.setSaldoInternetValidez(c, AndroidUtils.dateAfterDays(saldoInternetFecha));
            Preferences.setSaldoInternetValidezDays(c, saldoInternetFecha);
            Preferences.setSaldoInternetFecha(c, (new Date().getTime()));

            hasNet = true;

        }
        else
        if (mPacketUpper.find())
        {
            String saldoInternet = mPacketUpper.group(1);
            String saldoInternetFecha = mPacketUpper.group(2);

            Preferences.setSaldoInternet(c, saldoInternet);
            Preferences.setSaldoInternetValidez(c, AndroidUtils.dateAfterDays(saldoInternetFecha));
            Preferences.setSaldoInternetValidezDays(c, saldoInternetFecha);
            Preferences.setSaldoInternetFecha(c, (new Date().getTime()));

            hasNet = true;
        }
        else
        if (mPacketToday.find())
        {
            // An expires-today reply has no day count, so the validity is computed from the fixed
            // string "0 dias" and stored as "0 dias".
            String saldoInternet = mPacketToday.group(1);

            Preferences.setSaldoInternet(c, saldoInternet);
            Preferences.setSaldoInternetValidez(c, AndroidUtils.dateAfterDays("0 dias"));
            Preferences.setSaldoInternetValidezDays(c, "0 dias");
            Preferences.setSaldoInternetFecha(c, (new Date().getTime()));

            hasNet = true;
        }

        // A tariff line without a package or email entry is read as an empty balance, so the
        // matching validity fields are reset to "0".
        if (hasTariff)
        {
            if (!hasNet)
            {
                Preferences.setSaldoInternetValidez(c, "0");
                Preferences.setSaldoInternetValidezDays(c, "0");
            }

            if (!hasBolsa)
            {
                Preferences.setSaldoBolsaValides(c,"0");
                Preferences.setSaldoBolsaValidesDays(c, "0");
            }
        }

        WidgetAllSaldoPantallaProvider.notifyDatasetChanged(c);

        // The widget is refreshed above even when this returns false.
        return hasTariff;
    }

    /**
     * Shared helper for the bonus patterns. Group 1 becomes the stored value with optional prefix
     * and suffix; for example, prefix "$" and "10.00" give "$10.00". Group 2, a dd-mm-yy date, is
     * stored as a short date, as a day count under key_saldo_vence + "days", and with a current
     * timestamp under key_saldo_fecha.
     */
    public static boolean storeBonoMatch(Context c, String pattern, String message, String prefix, String suffix, String key_saldo, String key_saldo_vence, String key_saldo_fecha) {
			Pattern pat = Pattern.compile(pattern);
			Matcher m = pat.matcher(message);
			if (m.find()) {
				String saldo = m.group(1);
				String venceFecha = m.group(2);

				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(c);
				String saldoStr = (prefix == null ? "" : prefix) + saldo
						+ (suffix == null ? "" : suffix);
				preferences.edit().putString(key_saldo, saldoStr).apply();

				// Without an expiry date only the amount is written, and the date keys keep their
				// earlier values.
				if (venceFecha != null && !venceFecha.equals("")) {
					Calendar mydate = Calendar.getInstance();
					String[] value = venceFecha.split("-");
					mydate.set(Calendar.DAY_OF_MONTH,
							Integer.parseInt(value[0]));
					mydate.set(Calendar.MONTH,
							Integer.parseInt(value[1]) - 1);
					mydate.set(Calendar.YEAR, Integer.parseInt(value[2]));

					DateFormat df = SimpleDateFormat
							.getDateInstance(SimpleDateFormat.SHORT);

					preferences.edit().putString(key_saldo_vence,
							df.format(mydate.getTime())).commit();
                    preferences.edit().putString(key_saldo_vence + "days", String.valueOf(""+ AndroidUtils.daysFromToday(venceFecha)) + " dias").apply();
                    // All callers in parseBonos pass the same date key, so when several bonuses
                    // match, the last one written sets this timestamp.
                    preferences.edit().putLong(key_saldo_fecha, (new Date().getTime())).commit();
				}

				return true;
			}
			return false;
		}

		/**
		 * Handles the bonus reply. With no active bonuses, either the widgets' bonus flags are
		 * switched off and it returns true, or the stored bonus keys are removed and parsing goes
		 * on. Otherwise each bonus kind is matched separately, and kinds missing from the reply
		 * are cleared.
		 */
		public static boolean parseBonos(Context c, String eventText) {
            boolean noBonos = Pattern.compile(noBonosPattern)
                    .matcher(eventText).find();

            if (noBonos) {
                // In this branch the stored bonus values are left in place; only the per-widget
                // flag hides them.
                if (Preferences.autoBonowidget()){

                    SharedPreferences widgetPrefs = c.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = widgetPrefs.edit();

                    int[] widgetIds = AppWidgetManager.getInstance(c).getAppWidgetIds(
                            new ComponentName(c, WidgetAllSaldoPantallaProvider.class));



                    // One flag per widget id of the all-balances provider, so every placed
                    // instance is updated.
                    for (int widgetId : widgetIds) {
                            editor.putBoolean("showed_bono_check" + widgetId, false);
                        }

                    editor.commit();

                    WidgetAllSaldoPantallaProvider.notifyDatasetChanged(c);
                    return true;
                }
                else {
                    // After the keys are removed the method does not return, so the bonus patterns
                    // below still run; if none match it returns false and dispatchUssdText tries
                    // the plan parsers.
                    Preferences.removeRandomString("applaication_saldo_bono_vence");
                    Preferences.removeRandomString("applaication_saldo_bono");
                    Preferences.removeRandomString("applaication_saldo_bono_sms_vence");
                    Preferences.removeRandomString("applaication_saldo_bono_sms");
                    Preferences.removeRandomString("applaication_saldo_bono_min_vence");
                    Preferences.removeRandomString("applaication_saldo_bono_min");
                    Preferences.removeRandomString("applaication_saldo_bono_intercu_vence");
                    Preferences.removeRandomString("applaication_saldo_bono_intercu");
                }
            }

            // The four calls run in sequence with no short-circuit, so one reply can fill several
            // bonus kinds.
            boolean bonoHasCredit = storeBonoMatch(c,
                    bonoCreditPattern, eventText, "$", null,
                    "applaication_saldo_bono",
                    "applaication_saldo_bono_vence",
                    "applaication_saldo_bono_date"
            );

            boolean bonoHasSms = storeBonoMatch(c,
                    bonoSmsPattern, eventText, null,
                    null, "applaication_saldo_bono_sms",
                    "applaication_saldo_bono_sms_vence",
                    "applaication_saldo_bono_date"
            );

            boolean bonoHasMin = storeBonoMatch(c,
                    bonoMinPattern, eventText, null,
                    null, "applaication_saldo_bono_min",
                    "applaication_saldo_bono_min_vence",
                    "applaication_saldo_bono_date"
            );

            boolean bonoHasIntercu = storeBonoMatch(c,
                    bonoDatosPattern, eventText, null,
                    null, "applaication_saldo_bono_intercu",
                    "applaication_saldo_bono_intercu_vence",
                    "applaication_saldo_bono_date"
            );

            // True when at least one kind matched; the widget flags are then switched on and stale
            // kinds are removed.
            if (bonoHasSms || bonoHasMin || bonoHasCredit || bonoHasIntercu) {
                if (Preferences.autoBonowidget()) {

                    SharedPreferences widgetPrefs = c.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = widgetPrefs.edit();

                    int[] widgetIds = AppWidgetManager.getInstance(c).getAppWidgetIds(
                            new ComponentName(c, WidgetAllSaldoPantallaProvider.class));



                    for (int widgetId : widgetIds) {
                        editor.putBoolean("showed_bono_check" + widgetId, true);
                    }

                    editor.commit();
                    WidgetAllSaldoPantallaProvider.notifyDatasetChanged(c);
                }

                // A kind that was stored earlier but is missing from this reply is removed, so the
                // widget only shows the bonuses this reply lists.
                if (!bonoHasCredit) {
                    Preferences.removeRandomString("applaication_saldo_bono_vence");
                    Preferences.removeRandomString("applaication_saldo_bono");
                }
                if (!bonoHasSms) {
                    Preferences.removeRandomString("applaication_saldo_bono_sms_vence");
                    Preferences.removeRandomString("applaication_saldo_bono_sms");
                }
                if (!bonoHasMin) {
                    Preferences.removeRandomString("applaication_saldo_bono_min_vence");
                    Preferences.removeRandomString("applaication_saldo_bono_min");
                }
                if (!bonoHasIntercu) {
                    Preferences.removeRandomString("applaication_saldo_bono_intercu_vence");
                    Preferences.removeRandomString("applaication_saldo_bono_intercu");
                }

                WidgetAllSaldoPantallaProvider.notifyDatasetChanged(c);

                return true;
            } else {
                return false;
            }
        }

        /**
         * Either the regex or a plain substring check counts as a logout; both cancel the
         * notification with id 15611 and stop dispatching.
         */
        public static boolean checkLogout(Context c, String text)
        {
            boolean isLogout = Pattern.compile(logoutPattern).matcher(text).find();
            if (isLogout)
            {
               NotificationHelper.cancelNotification(c, 15611);
               return true;
            } else if (text.contains("Usted ha salido del sistema")) {
                NotificationHelper.cancelNotification(c, 15611);
                return true;
            }
            return false;
        }

        /**
         * Runs the parsers in order and stops at the first that returns true. The order matters
         * because some texts could match more than one parser, for example a reply with both the
         * SMS-plan and the plan-summary wording.
         */
        public static void dispatchUssdText(Context c, String text) {
			// Removes the "[" added by the list's toString so that prefix checks such as the one
			// in parsePlanAmigos can match; the closing "]" stays, and packagesPattern relies on
			// it.
			if (text.startsWith("["))
				text = text.substring(1);

            if (updateBalance(c, text)) return;
            if (updatePlanSummary(c, text)) return;//Aqui estan los datos de que llega el plan
            if (parseBonos(c, text)) return;
            if (updateSmsPlan(c, text)) return; //Para el Plan SMS (Solo muestra los SMS, no el saldo)
            if (updateMinutesPlan(c, text)) return;// Para el Plan Minutos (Solo muestra los minutos, no el saldo)
            if (updateInternetPlan(c, text)) return;
            if (checkLogout(c, text)) return;
            if (parsePlanAmigos(c, text)) return;


		}

        /**
         * Pairs two balance readings into one record: the first creates a row with the start time
         * and the balance, and the second fills in end time and duration and replaces the value
         * with the absolute change. Example: 10.50 then 8.25 gives 2.25. It always returns true.
         */
        private static boolean recordStatistics(Context c, String saldoStr) {
            if (statsActive) {
                String txt = "Procesando estadisticas: "
                        + (statsRecordId == -1 ? "Iniciando" : "Finalizando");
                logBlock(txt);
                // The helper is given the path of the public Downloads directory and is closed
                // after each call.
                StatDbHelper db = new StatDbHelper(c, Environment
                        .getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                StatData item = new StatData();
                try {
                    if (statsRecordId == -1) {
                        item.setStart_date(new Date().getTime());
                        item.setValue(Float.parseFloat(saldoStr));
                        db.getStatDataDao().create(item);
                        // The id assigned to the new row is kept in the static field so that the
                        // next balance reading can find this row.
                        statsRecordId = item.getId();
                    } else {
                        item = db.getStatDataDao().queryForId(statsRecordId);
                        item.setId(statsRecordId);
                        long date = new Date().getTime();
                        item.setEnd_date(date);
                        item.setDuration(date - item.getStart_date());
                        item.setValue(Math.abs(item.getValue()
                                - Float.parseFloat(saldoStr)));
                        db.getStatDataDao().update(item);
                        // The record is complete, so both static flags are reset; statistics stay
                        // off until statsActive is set again.
                        statsRecordId = -1;
                        statsActive = false;
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }
                db.close();
            }
            return true;
        }

    /**
     * Surrounds the text with separator lines so it stands out in logcat under logTag.
     */
    public static void logBlock(String txt) {
        Log.i(logTag, "________________________");
        Log.i(logTag, "________________________");
        Log.i(logTag, "________________________");
        Log.i(logTag, "________________________");
        Log.i(logTag, "________________________");
        Log.i(logTag, "________________________");
        Log.i(logTag, "________________________");
        Log.i(logTag, txt);
        Log.i(logTag, "________________________");
        Log.i(logTag, "________________________");
        Log.i(logTag, "________________________");
        Log.i(logTag, "________________________");
        Log.i(logTag, "________________________");
        Log.i(logTag, "________________________");
        Log.i(logTag, "________________________");
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag that onServiceConnected set.
        serviceConnected = false;
    }



    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        logBlock("onServiceConnected");
        serviceConnected = true;

        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // The configuration set here replaces the service's settings once the service is
        // connected.
        info.flags = AccessibilityServiceInfo.DEFAULT;
        // Only windows of com.android.phone are reported, which is where the USSD reply dialogs
        // appear.
        info.packageNames = new String[] { "com.android.phone" };
        // Only window state changes arrive, so onAccessibilityEvent sees each dialog as it opens
        // rather than on every content change.
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        setServiceInfo(info);
    }
}
