/*
 * Gathers an incoming SMS from its PDU parts into an SMS model, names the sender from contacts,
 * and passes it to SMSmanager.AnalizeSMS with the popup preference. onReceive calls
 * Preferences.Init first, then forwards only SMS_RECEIVED intents whose subscription extra is
 * below Integer.MAX_VALUE. A missing extra defaults to Integer.MIN_VALUE and so passes.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import android.util.Log;

import cu.obtetia.qvacall.coveretecsa.Phone.Manager.SMSmanager;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.ContactLookup;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;

public class SmsBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        Preferences.Init(context);

        int subscription = intent.getIntExtra("subscription", Integer.MIN_VALUE);

        if (subscription < Integer.MAX_VALUE) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {

                GetSMSandLaunchDialog(context, intent);

            }
        }

    }

    public static void GetSMSandLaunchDialog(Context context, Intent intent){
        String fullMsg = "";
        String MyNumber = "";
        String Date = "";

        final Bundle bundle = intent.getExtras();

        if (bundle != null) {

            final Object[] pdusObj = (Object[]) bundle.get("pdus");

            SmsMessage[] msgs = new SmsMessage[pdusObj.length];
            // A long message arrives as several PDUs whose bodies are joined in order, e.g. parts
            // "Hola " and "mundo" give "Hola mundo"; sender and timestamp come only from the first
            // part.
            for (int i = 0; i < msgs.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);


                if (i == 0) {


                    // Fetch the parameters only once as header is same for all messages
                    MyNumber = msgs[0].getOriginatingAddress();
                    Date = String.valueOf(msgs[0].getTimestampMillis());
                }

                // Parts with a null body are skipped rather than appending the text "null".
                if (msgs[i].getMessageBody() != null)
                    fullMsg += msgs[i].getMessageBody().toString();

            }

            SMS SMS = new SMS();
            SMS.setSmsbody(fullMsg);
            SMS.setNumber(MyNumber);

            Log.d("Mess", MyNumber);
            // The sender stays "Desconocido" unless ContactLookup finds a contact; the contact's
            // name then replaces it, and its photo URI is set when present.
            SMS.setName("Desconocido");
            SMS.setDate(Date);

            ContactPhoneRegistry contact = ContactLookup.findContactByNumber(context, MyNumber);

            if (contact != null) {

                SMS.setName(contact.getName());

                if (contact.getPhotouri() != null)
                    SMS.setPhoto_uri(contact.getPhotouri());
            }

            SMSmanager.AnalizeSMS(context, SMS, Preferences.isPopUpSMS(context), true);


        }
    }


}
