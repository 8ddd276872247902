/*
 * Announces an incoming call aloud through the text-to-speech engine from a foreground service.
 * onCreate starts the engine and enters the foreground. onStartCommand copies the caller details
 * and options from the intent extras, groups the number's digits for reading and builds the
 * message. onInit, run when the engine is ready, speaks that message on the alarm or voice-call
 * stream. When the tagged utterance completes the service stops itself, and onDestroy releases the
 * engine. The message field is the state shared between onStartCommand and onInit, so speech
 * depends on buildMessage having run before the engine finishes starting.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.Services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.util.Log;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

import java.util.HashMap;

/**
 * Hablador de llamadas entrantes por gratis
 */
public class TtsCallerIdServices extends Service implements
        TextToSpeech.OnInitListener,
        TextToSpeech.OnUtteranceCompletedListener {

    /**
     * Created in onCreate with this service as its init listener. It is stopped and shut down in
     * onDestroy.
     */
    private TextToSpeech tts;

    /**
     * Filled on each start command. After onStartCommand, number holds the grouped, speakable
     * form.
     */
    String number;
    String message;
    String address;
    String callerName;

    /**
     * How many copies of the message are spoken. Any value below 2 gives a single copy.
     */
    int repetitions;
    boolean isFree;
    boolean isReverted;
    boolean hearNumber;
    boolean hearAddress;
    boolean isContact;
    boolean onlyHeadsets;

    private int musicVolume;
    int ringVolume;
    int alarmVolume;

    /**
     * Inicia el servicio de TTS
     */
    @Override
    public void onCreate() {
        // The engine starts asynchronously and reports back through onInit. The completion
        // listener is attached right away so the end of the announcement reaches
        // onUtteranceCompleted.
        tts = new TextToSpeech(this, this);
        tts.setOnUtteranceCompletedListener(this);
        // The service enters the foreground as soon as it is created, before any command arrives.
        startForegroundNotification();
    }

    /**
     * Construye el mensaje con los valores definidos por las opciones
     */
    private void buildMessage() {
        // Reset on each call so repeated start commands do not pile up text.
        message = "";

        // Non-contacts get one of three shapes: an unknown caller (private or not), the sentinel
        // name with no address (number only), or a named entry with an optional number and
        // address. Contacts get the name and, optionally, the number.
        if (!isContact) {
            if (callerName.equals("Desconocido")) {
                // Every branch picks its charge wording the same way. Free comes first, then "por
                // cobrar" when the call is reversed or isMobile rejects the number, otherwise
                // plain. For example, isFree false, isReverted false and a number that isMobile
                // rejects gives "Llamada por cobrar ...".
                if (!number.equals("Número privado"))
                    if (this.isFree)
                        message += "Llamada gratis de origen desconocido, número " + number + ".";
                    else if (this.isReverted || !PhoneNumbers.isMobile(this.number))
                        message += "Llamada por cobrar de origen desconocido, número " + number + ".";
                    else
                        message += "Llamada de origen desconocido, número " + number + ".";
                else
                    message += "Llamada de origen desconocido. Número privado.";

            } else if (callerName.equals("qvacall") && this.address == null) {

                if (this.isFree)
                    message += "Llamada gratis del número " + number + ".";
                else if (this.isReverted || !PhoneNumbers.isMobile(this.number))
                    message += "Llamada por cobrar del número " + number + ".";
                else
                    message += "Llamada del número " + number + ".";

            } else {
                if (this.isFree)
                    message += "Llamada gratis de " + callerName + ".";
                else if (this.isReverted || !PhoneNumbers.isMobile(this.number))
                    message += "Llamada por cobrar de " + callerName + ".";
                else
                    message += "Llamada de " + callerName + ".";

                // The number is added only when the option is on and the number is not empty.
                if (hearNumber && number.length() > 0)
                    message += "Número: " + number + ".";

                if (hearAddress && this.address.length() > 0)
                    message += "Dirección: " + address + ".";
            }
        } else {
            // For contacts, the hearNumber option decides whether ", número …" follows the name.
            // That form has no closing period.
            if (!hearNumber) {
                if (this.isFree)
                    message += "Llamada gratis de " + callerName + ".";
                else if (this.isReverted || !PhoneNumbers.isMobile(this.number))
                    message += "Llamada por cobrar de " + callerName + ".";
                else
                    message += "Llamada de " + callerName + ".";
            } else {
                if (this.isFree)
                    message += "Llamada gratis de " + callerName + ", número " + number;
                else if (this.isReverted || !PhoneNumbers.isMobile(this.number))
                    message += "Llamada por cobrar de " + callerName + ", número " + number;
                else
                    message += "Llamada de " + callerName + ", número " + number;
            }
        }

        // Keeps one copy of the message so the loop below can append it again.
        String aux = message;

        // Example: repetitions 3 runs i = 1 and i = 2, adding two more copies. Each added copy
        // comes after a long run of spaces and "...".
        for (int i = 1; i < repetitions; i++) {
            message += "                                                                                    ...";
            message += aux;
        }

        Log.d("CALLLLLLLLLTTTTTSSSSSS", message);
    }

    private void startForegroundNotification() {
        // Only on Android 8.0 (API 26) and later. Older versions run the service without a
        // foreground notification.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Notification notification;
            // With the permanent-notification preference on, that notification is used. If the
            // helper returns null, the generic foreground notification is posted under
            // wifiOffNotificationId instead.
            if (Preferences.shownotificationPerma(this)) {
                notification = NotificationHelper.showPermanentNotification(this, true, false);
                if (notification != null) {
                    super.startForeground(NotificationHelper.permanentNotificationId, notification);
                } else {
                    notification = NotificationHelper.getForegroundNotification(this);
                    super.startForeground(NotificationHelper.wifiOffNotificationId, notification);
                }
            } else {
                notification = NotificationHelper.getForegroundNotification(this);
                super.startForeground(NotificationHelper.wifiOffNotificationId, notification);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The number is trimmed before formatting so stray spaces do not change its length, which
        // picks the grouping.
        number = intent.getStringExtra("number").trim();
        callerName = intent.getStringExtra("name");
        address=intent.getStringExtra("address");
        // When extras are absent the defaults are 3 repetitions and every flag false.
        repetitions = intent.getIntExtra("repetitions", 3);
        isFree = intent.getBooleanExtra("is_free", false);
        isReverted = intent.getBooleanExtra("is_reverted", false);
        hearNumber = intent.getBooleanExtra("hear_number", false);
        hearAddress = intent.getBooleanExtra("hear_address", false);
        onlyHeadsets = intent.getBooleanExtra("only_headsets", false);
        isContact = intent.getBooleanExtra("is_contact", false);

        // A missing volume extra defaults to that stream's maximum volume.
        musicVolume = intent.getIntExtra("volume_music", am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        ringVolume = intent.getIntExtra("volume_ring", am.getStreamMaxVolume(AudioManager.STREAM_RING));
        alarmVolume = intent.getIntExtra("volume_alarm", am.getStreamMaxVolume(AudioManager.STREAM_ALARM));

        // The number is formatted before buildMessage so every message variant carries the grouped
        // digits.
        number = formatPhoneNumber(number);

        buildMessage();

        // With START_NOT_STICKY the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Separa los dígitos del número con comas y espacios para que el
     * sintetizador los lea por grupos.
     *
     * @param number El número sin formato
     * @return El número "fraseado"
     */
    public static String formatPhoneNumber(String number) {
        String formatted_number = "";

        // Eight digits are grouped after indexes 0, 3 and 5, so "12345678" becomes "1, 234, 56,
        // 78".
        if (number.length() == 8) {
            for (int i = 0; i < number.length(); i++) {
                if (i == 0 || i == 3 || i == 5)
                    formatted_number += String.valueOf(number.charAt(i)) + ", ";
                else
                    formatted_number += String.valueOf(number.charAt(i));
            }
        } else if (number.length() == 7) {
            for (int i = 0; i < number.length(); i++) {
                if (i == 0 && i == 1)
                    formatted_number += String.valueOf(number.charAt(i)) + " ";
                else if (i == 2 || i == 4)
                    formatted_number += String.valueOf(number.charAt(i)) + ", ";
                else
                    formatted_number += String.valueOf(number.charAt(i));
            }
        } else if (number.length() == 6) {
            for (int i = 0; i < number.length(); i++) {
                if (i == 1 && i == 3)
                    formatted_number += String.valueOf(number.charAt(i)) + ", ";
                else
                    formatted_number += String.valueOf(number.charAt(i));
            }
        } else {
            // For other lengths each character is followed by a space, so "123" becomes "1 2 3 "
            // and the digits are read one by one.
            for (int i = 0; i < number.length(); i++)
                formatted_number += String.valueOf(number.charAt(i)) + " ";
        }

        return formatted_number;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, so binding returns no binder.
        return null;
    }

    @Override
    public void onInit(int status) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (status == TextToSpeech.SUCCESS) {
            HashMap<String, String> parameters = new HashMap<>();
            // This id is how onUtteranceCompleted recognises the end of the announcement.
            parameters.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "last_alert");

            // The alarm stream is the default. The voice-call stream is used when only headsets
            // are requested.
            if (!onlyHeadsets) {
                parameters.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_ALARM));
            } else {
                parameters.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_VOICE_CALL));
            }

            // Speaks only after a successful start. QUEUE_ADD places the message behind anything
            // already queued on this engine.
            tts.speak(message, TextToSpeech.QUEUE_ADD, parameters);
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        // Only the announcement's own id stops the service.
        if (utteranceId.equals("last_alert")) {
            if (tts != null) {
                if (tts.isSpeaking()) {
                    tts.stop();
                }
            }
            // stopSelf leads to onDestroy, which shuts the engine down.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Stopping before shutdown cuts off any speech still playing.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }
}
