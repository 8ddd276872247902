/*
 * Responds to each start intent by reading a user-chosen action code from Preferences and then
 * playing a tone, vibrating, or trying to switch mobile data off. onHandleIntent runs on the
 * IntentService worker thread and only posts message codes to a Handler. The sound, toast and
 * vibration work happens in handleMessage on the thread that built the service. The codes map as
 * follows: 1 plays the tone and cancels the mobile-data alarm, 2 plays the tone, 3 plays the tone
 * and tries to disable the APN, 4 only tries to disable it, and 5 vibrates. Any other code does
 * nothing.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;

import cu.obtetia.qvacall.apnOnOff.ApnOnOff;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

public class DataMobileNotifService extends IntentService {

    //constants de sounds
    final int PLAYSOUND = 1254;
    final int PLAYSOUNDEND = 1255;
    final int PLAYSOUNDDISCONECT = 1256;
    final int DISCONNECT = 1257;
    final int VIBRATE = 1258;//vibracion


    /**
     * Created with the no-argument constructor during service construction, which the system
     * performs on the main thread, so messages are handled on the main looper rather than the
     * worker thread.
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg) {
            String toneMcPath;
            switch (msg.what){
                case PLAYSOUND:
                    toneMcPath = Preferences.getToneOnMObileData(DataMobileNotifService.this.getApplicationContext());
                    // The stored value "default ringtone" selects the system default notification
                    // sound; any other stored string is parsed as a ringtone Uri.
                    String defaultRingtone = "default ringtone";
                    Uri toneMcUri = defaultRingtone.equals(toneMcPath) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                            : Uri.parse(toneMcPath);
                    Ringtone tone = RingtoneManager.getRingtone(DataMobileNotifService.this.getApplicationContext(), toneMcUri);
                    // getRingtone returns null when the Uri cannot be resolved to a playable
                    // ringtone, in which case no sound is played.
                    if(tone != null)
                        tone.play();
                    break;
                case PLAYSOUNDEND:
                    toneMcPath = Preferences.getToneOnMObileData(DataMobileNotifService.this.getApplicationContext());
                    defaultRingtone = "default ringtone";
                    toneMcUri = defaultRingtone.equals(toneMcPath) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                            : Uri.parse(toneMcPath);
                    tone = RingtoneManager.getRingtone(DataMobileNotifService.this.getApplicationContext(), toneMcUri);
                    if(tone != null)
                        tone.play();
                    // Besides playing the tone, this case also cancels the mobile-data alarm, so
                    // no further notifications are scheduled by that alarm.
                    Utils.CancelMobileDataAlarm(DataMobileNotifService.this.getApplicationContext());
                    break;
                case DISCONNECT:
                    Utils.shownToast(DataMobileNotifService.this.getApplicationContext(),
                            "No se pudo detener la conexión. Esta función es solo válida en sistemas rooteados o anteriores a Lollipop.");
                    break;
                // Vibrates once for 500 ms, using VibrationEffect on API 26 and above and the
                // older millisecond overload below that.
                case VIBRATE:
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        }else{
                            vibrator.vibrate(500);
                        }
                    }
                    break;

            }
        }
    };
    /**
     * The system instantiates services through this no-argument constructor; the name passed up
     * labels the IntentService worker thread.
     */
    public DataMobileNotifService() {
        super("DataMobileNotification");
    }

    public DataMobileNotifService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int action = Preferences.gettone_notification_action(getApplicationContext());
        switch (action)
        {
            case 1:
                handler.sendEmptyMessage(PLAYSOUNDEND);
                break;
            case 2:
                handler.sendEmptyMessage(PLAYSOUND);
                break;
            case 3:
                handler.sendEmptyMessage(PLAYSOUND);
                trayStop();
                break;
            case 4:
                trayStop();
                break;
            case 5:
                handler.sendEmptyMessage(VIBRATE);
                break;
        }

    }

    /**
     * When ApnOnOff.setApnEnabled reports failure by returning false, a DISCONNECT message is
     * posted so that the explanatory toast is shown from the handler thread.
     */
    private void trayStop()
    {
        if (!ApnOnOff.setApnEnabled(getApplicationContext(), false)) {
            handler.sendEmptyMessage(DISCONNECT);
        }
    }
}
