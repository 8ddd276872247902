/*
 * Starts calls, USSD codes and SMS messages through platform intents and DialHelper. doCall
 * rewrites a destination for the chosen CallMode before handing it to dial, which, like Recharge,
 * first goes through a CALL_PHONE permission check. checkSaldo and checkSaldoUssdCode pick a
 * balance code from the SIM choice stored in Preferences. sendDirectSMS hands the message to the
 * SMS app through senSMS.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.Manager;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;
import com.obtetia.qvacall.qvacall_core.managers.DialHelper;

import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallMode;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.StatsActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Widgets.ListenerCountDownTimer;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.CountdownListener;

public class DialManager {

    /**
     * NORMAL leaves the destination unchanged, and HIDE puts "#31#" in front of the normalized
     * number. FREE with format "opt4" and destination X gives "*99" + normalized X + "+"; with any
     * other format it falls through to default and dials format + normalized X.
     */
    public static void doCall(Context context, String destination, CallMode mode) {
        String freeDestination = "";
        switch (mode) {
            case NORMAL:
                break;
            case FREE: {

                // The format string must be non-null, since equals is called on it.
                String fo = Preferences.FormadeMarcado();
                freeDestination = fo + PhoneNumbers.normalizeNumber(destination);
                if(fo.equals("opt4")) {
                    destination = "*99" + PhoneNumbers.normalizeNumber(destination)+"+";
                    break;
                }
                // falls through
            }
            // Reached by fall-through from FREE and assigns the prefixed number built there.
            default:
                destination = freeDestination;
                break;
            case HIDE: {
                destination = "#31#" + PhoneNumbers.normalizeNumber(destination);
                break;
            }
        }

        dial(context, destination);
    }

    public static void checkSaldo(Context context){
        String code="*222#";
        // sim_id values 2, 3 and 4 pick their own codes, and any other value keeps "*222#". The
        // same table is repeated in checkSaldoUssdCode, so change both together.
        int sim_id=Preferences.isParticularSim(context);
        if(sim_id==2)
            code="*111#";
        else if(sim_id==3)
            code="*222*2#";
        else if(sim_id==4)
            code="*136#";

            dial(context,code);

    }
    /**
     * Returns the same code checkSaldo would dial, without dialing it.
     */
    public static String checkSaldoUssdCode(Context context){
        String code="*222#";
        int sim_id=Preferences.isParticularSim(context);
        if(sim_id==2)
            code="*111#";
        else if(sim_id==3)
            code="*222*2#";
        else if(sim_id==4)
            code="*136#";

        return code;

    }

    public static void dial(Context context, String destination) {
        // When Utils.checkpermitions returns true, nothing is dialed; the message string is passed
        // to it.
        if (Utils.checkpermitions(context, Manifest.permission.CALL_PHONE, "Para realizar esta opción debe tener permisos de llamada."))
            return;
        DialHelper.dial(context, destination);
    }

    public static void Recharge(Activity context, String code) {
        if (Utils.checkpermitions(context, Manifest.permission.CALL_PHONE, "Para realizar esta opción debe tener permisos de llamada."))
            return;

        // Example: code "1234" becomes "*662*1234#" before dialing.
        code = "*662*" + code + "#";
        Log.d("CODIGO", code);
        DialHelper.dial(context, code);
    }

    public static void senSMS(Context context,String phone, String msg) {
        // The number is URI-encoded so characters such as '+' survive in the smsto URI.
        Uri uri = Uri.parse("smsto:" + Uri.encode(phone));
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
        smsIntent.putExtra(Intent.EXTRA_TEXT, msg);
        // The body is set under both EXTRA_TEXT and "sms_body" so that an SMS app reading either
        // key gets it.
        smsIntent.putExtra("sms_body", msg);

        // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity, for example a service
        // or receiver.
        smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(smsIntent);
    }

    public static void  openUrl(Context context, String url){
        Intent launchBrowser = new Intent("android.intent.action.VIEW");
        // A null url opens the app's default site instead.
        if (url == null) {
            launchBrowser.setData(Uri.parse("http://www.appsite.example"));
        } else
            launchBrowser.setData(Uri.parse( url));
        context.startActivity(launchBrowser);

    }




    private static boolean sended;
    public static void sendDirectSMS(final Context context, String phone, String msg) {
        try {
            if (!Preferences.isSmsDirectEnable(context) || Preferences.isSmsDirectEnable(context)) {
                senSMS(context,phone, msg);
                return;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    senSMS(context,phone, msg);
                    return;
                }
            }

            boolean isActivity=context instanceof Activity;

            final ProgressDialog pDialog;
            pDialog = new ProgressDialog(context);

            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage("Enviando mensaje");
            pDialog.setCancelable(false);
            pDialog.setProgress(0);

            sended=true;
            if(isActivity){
                pDialog.show();
                ListenerCountDownTimer cm=new ListenerCountDownTimer(new CountdownListener() {
                    @Override
                    public void onFinish(CountDownTimer timer) {
                        timer.cancel();

                        try{
                            if(pDialog!=null)
                                pDialog.dismiss();}
                        catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }

                    @Override
                    public void onTick(Long time) {
                        Log.d("OnTick","" + time);

                    }
                },10000,1000);
                cm.start();}
            else {
                Utils.shownToast(context, "Enviando mensaje ...");
            }

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            // "8888" counts as international, while "2266" and "4222" add to no type counter.
            // Other numbers count as normal or free, and receivedSmsCount is raised in every case
            // except the early return below.
            if(phone.equalsIgnoreCase("8888")){
                StatsActivity.internationalSmsCount++;

            }else  if(phone.equalsIgnoreCase("2266")||phone.equalsIgnoreCase("4222")){
                // these numbers are not counted by type
            } else {
                if(phone.startsWith("+")) {
                    try {
                        // Parsing with a null region needs a leading '+', which the startsWith
                        // check guarantees. A parse failure falls through to the domestic check.
                        Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, null);

                        if (phoneNumber.hasCountryCode() && phoneNumber.getCountryCode() != 53) {
                            // mensaje de sms a moviles de otros países
                            StatsActivity.normalSmsCount++;
                            // Numbers with a country code other than 53 are counted as normal and
                            // return before receivedSmsCount is raised.
                            return;
                        }
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                    }
                }
                //si no es internacional

                if (PhoneNumbers.isInvalidNumber(phone)) {
                    StatsActivity.normalSmsCount++;
                } else{
                    StatsActivity.freeSmsCount++;
                }
            }

            StatsActivity.receivedSmsCount++;
        } catch (SecurityException ex) {
            ex.printStackTrace();
            // A SecurityException shows a toast asking for SMS permission; any other exception is
            // only logged.
            Utils.shownToast(context, "Para enviar mensajes debe dar permisos de SMS a la aplicación");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
