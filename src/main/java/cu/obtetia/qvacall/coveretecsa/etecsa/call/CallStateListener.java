/*
 * Tracks the phone's call states to resolve who is calling, give a vibration reminder during
 * answered paid calls, and post a notification when an incoming call rang but was never picked up
 * while the screen was locked. RINGING stores the number, reads the preferences and resolves a
 * caller registry. OFFHOOK records the start time and copies the ringing flag into callWasRinging.
 * IDLE then either closes an answered incoming call through endCall or hands a call that only rang
 * to showIncomingPopup. All of this is instance state shared across callbacks, so it relies on
 * RINGING being seen before OFFHOOK and IDLE for the same call.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.call;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.ContactLookup;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry.ContactRegistryCache;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class CallStateListener extends PhoneStateListener {
    Context appContext;

    /**
     * True when PhoneNumbers.isNotMobile reports the caller is not a mobile number. It gates the
     * vibration reminder, picks the duration branch in endCall and adds the " (pagas)" suffix to
     * the notification title.
     */
    boolean paidCall = false;
    boolean specialNumber = false;
    boolean screenUnlocked = false;

    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    /**
     * Holds the wall-clock millis at which the call went off-hook, until endCall overwrites it
     * with the call length in seconds.
     */
    long callStartTime;

    boolean answered = false;

    boolean showPopUp = false;
    boolean vibrateOnIncoming = false;
    boolean showMissedNotification =  false;
    /**
     * Set on RINGING and cleared on IDLE. If it is still true at IDLE, the call rang but never
     * went off-hook.
     */
    boolean ringing = false;
    private boolean ttsEnabled = false;
    private int incomingSearch = 1;
    private boolean onlyHeadsets = false;
    private String popupPosition = "center";
    Timer vibrationTimer;
    /**
     * Snapshot of ringing taken at OFFHOOK, so it is true only for an incoming call that was
     * picked up. An outgoing call leaves it false.
     */
    boolean callWasRinging = false;
    String phoneNumber;
    /**
     * Caller resolved in prepareCallInfo. Once that method has run it is never null, so endCall
     * and showIncomingPopup read it without checks.
     */
    private PhoneRegistry registry;
    int counter = 0;
    private String popupWidth = "40%";
    private String popupHeight = "40%";
    private int ttsRepetitions = 1;
    private boolean speakAddress, speakNumber;

    private static boolean debugMode = false;

    public CallStateListener(Context context)
    {
        super();
        appContext = context;
        Preferences.Init(appContext);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state)
        {
            case TelephonyManager.CALL_STATE_RINGING:
                //comienzan a llamarme
                phoneNumber = incomingNumber;
                prepareCallInfo();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //contestan la llamada o yo llamo
                startVibrationReminder();
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // An answered incoming call ends here. Both flags are reset so the next call
                // starts from a clean state. After an outgoing call both flags are already false
                // and nothing happens.
                if(callWasRinging)
                {
                    //dejan de llamarme
                    endCall();
                    callWasRinging = false;
                    ringing = false;
                }
                else
                {
                    //dejan de llamar
                    //POP UP
                    if(ringing)
                    {
                        showIncomingPopup();
                        ringing = false;
                    }
                }
                break;
        }
    }


    private void prepareCallInfo()
    {
        // && binds tighter than || and the ternary binds last, so this is "always" || ("unknow" &&
        // not a contact). For example, with "unknow" and a number found in the contacts the result
        // is false. With "always" the contact lookup is never run.
        showPopUp = Preferences.isPopUpCall().equals("always") ||
                Preferences.isPopUpCall().equals("unknow") &&
                ContactLookup.findContactByNumber(appContext,phoneNumber) == null ? true : false;
        vibrateOnIncoming = Preferences.showVivratingIncomingRevertedCall(appContext);
        showMissedNotification =  Preferences.showMissingCallNOtification(appContext);
        ttsEnabled = Preferences.isTTS(appContext);
        incomingSearch = Preferences.searchIncomingCalls(appContext);
        ttsRepetitions = Preferences.ttsRepetitions(appContext);
        onlyHeadsets = Preferences.onlyHeadsets(appContext);
        speakAddress = Preferences.hearAddress(appContext);
        speakNumber = Preferences.hearNumber(appContext);
        popupPosition = Preferences.getPopupPosition();

        // The screen state is captured at ring time, and showIncomingPopup later uses this
        // snapshot, not the state at hang-up.
        screenUnlocked = Utils.isScreenUnlocked(appContext);

        ringing = true;
        paidCall = PhoneNumbers.isNotMobile(phoneNumber);
        specialNumber = PhoneNumbers.isInvalidNumber(phoneNumber);
        // Resolution order: the cache by raw number, then contact rows whose stored number equals
        // the normalized or international form, then a full contact scan, then
        // PhoneRegistry.searchNumber. The ContactLookup steps return null for numbers of five
        // characters or fewer, or when READ_CONTACTS is denied, and the chain then falls through
        // to the next step.
        registry = ContactRegistryCache.lookup(phoneNumber);

        if(registry == null)
            registry = ContactLookup.findContactByAnyFormat(appContext,phoneNumber);

        if(registry == null)
             registry = ContactLookup.findContactByNumber(appContext,phoneNumber);

        if(registry == null)
        {
            registry = PhoneRegistry.searchNumber(appContext, phoneNumber, false);
            // The final fallback uses id -10 and the name "Desconocido", so registry is never left
            // null for the later callbacks.
            if(registry == null)
                 registry = new ContactPhoneRegistry(-10,"Desconocido",null,phoneNumber);
        }
    }

    private void startVibrationReminder()
    {
        callStartTime = System.currentTimeMillis();
        callWasRinging = ringing;

        // The reminder runs only for an incoming call that was answered, is paid, and has the
        // vibration preference enabled.
        if(vibrateOnIncoming && ringing && paidCall)
        {
            vibrationTimer = new Timer();
            // The first task fires 25 s after off-hook, then cancels its own timer and starts a
            // new one with a 30 s delay and a 60 s period. Vibrations therefore come at 25 s, 55
            // s, 115 s, 175 s and so on.
            vibrationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Vibrator vibrator = ((Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE));
                    if (vibrator != null)
                        vibrator.vibrate(200);
                    // Cancelling inside the task stops the 30 s repeat of the first schedule. The
                    // field is then reassigned, so endCall cancels the newer timer.
                    vibrationTimer.cancel();
                    vibrationTimer = new Timer();
                    vibrationTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Vibrator vibrator = ((Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE));
                            if (vibrator != null)
                                vibrator.vibrate(200);
                        }
                    },30000,60000);
                }
            }, 25000, 30000);
        }
    }

    private void endCall() {
        // The timer exists only when the reminder was started, so a call that never reached
        // startVibrationReminder's schedule has none to cancel.
        if(vibrationTimer != null){
            vibrationTimer.cancel();
        }
        Calendar fecha_inicio;
        Calendar fecha_fin;
        if (paidCall) {

            fecha_fin = Calendar.getInstance();
            fecha_inicio = Calendar.getInstance();

            fecha_inicio.setTimeInMillis(callStartTime);

            // Duration in whole seconds, truncated by integer division. Example: start
            // 10:00:00.000 and end 10:02:05.500 gives 125500 / 1000 = 125. hh is the hour of day
            // at which the call began.
            callStartTime = (fecha_fin.getTimeInMillis()-fecha_inicio.getTimeInMillis())/1000;
            int hh = fecha_inicio.get(Calendar.HOUR_OF_DAY);

        } else if (PhoneNumbers.isMobile(registry.getNumber()) && answered) {

                // Same duration computation for a mobile caller, taken only when the answered flag
                // is set.
                fecha_fin = Calendar.getInstance();
                fecha_inicio = Calendar.getInstance();

                fecha_inicio.setTimeInMillis(callStartTime);

                callStartTime = (fecha_fin.getTimeInMillis() - fecha_inicio.getTimeInMillis()) / 1000;
                int hh = fecha_inicio.get(Calendar.HOUR_OF_DAY);
        }
    }

    private void showIncomingPopup() {
        // On an unlocked screen only a debug toast is shown. The notification is posted only when
        // the screen was locked at ring time and the missed-call preference is on.
        if(screenUnlocked)
        {
            System.out.println("~~~mostrar ventanitaaaaaaaaaaaaaaaaaaaaaa~~~");
            if(Utils.APPINDEBUG(appContext))
                Utils.shownToast(appContext,"Este es el caso de cuando te llaman y cuelgan o te llaman y tu cuelgas, aqui sacar ventana en dependencia de si es o  no un contacto EJ: " + registry.getName());
        }
        else
        {
            if(showMissedNotification)
            {
                String title = "Llamada entrante";
                title = paidCall ? title + " (pagas)" : title ;

                String text = registry.getName();



                // Every missed-call notification uses this one fixed ID, so each new one replaces
                // the previous one instead of stacking.
                final int NOTIFY_ID = NotificationHelper.cbWatcherNotificationId; // ID of notification

                final Intent intent = new Intent(Intent.ACTION_DIAL);

                // Tapping the notification opens the dialer prefilled with the raw incoming
                // number.
                intent.setData(Uri.parse("tel:" + phoneNumber));

                NotificationHelper.createDefaultChannel(appContext);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext,NotificationHelper.defaultChannelId)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setGroup("missed_calls_qva")
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(appContext, 0, intent, 0))
                        .setSmallIcon(R.drawable.ic_notification);

                // The contact photo is used when there is one. Otherwise the drawable chosen by
                // Preferences.getContactColor is used, which must be a BitmapDrawable for the cast
                // to succeed.
                if(registry.getPhotouri() != null)
                    builder.setLargeIcon(Utils.GetBitmapfromUri(appContext, registry.getPhotouri()));
                else
                    builder.setLargeIcon(((BitmapDrawable)appContext.getResources().getDrawable(Preferences.getContactColor())).getBitmap());

                try {
                    // Call and SMS actions are added only when the registry number parses with
                    // "CU" as the default region and libphonenumber types it as MOBILE. A parse
                    // failure only drops the actions, and the notification is still posted.
                    if(phoneNumber != null && !phoneNumber.equals("")) {
                        Phonenumber.PhoneNumber pp = phoneNumberUtil.parse(registry.getNumber(), "CU");
                        if (phoneNumberUtil.getNumberType(pp) == PhoneNumberUtil.PhoneNumberType.MOBILE) {
                            builder.addAction(R.drawable.ic_call_contact, "Llamar",
                                    Utils.getCallOptionPendingIntent(appContext, registry.getNumber()));

                            builder.addAction(R.drawable.ic_sms, "Mensaje",
                                    Utils.getSMSOptionPendingIntent(appContext, registry.getNumber()));
                        }
                    }
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }

                NotificationManager mNotifyMgr
                        = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.notify(NOTIFY_ID,builder.build());
            }
        }
    }
}
