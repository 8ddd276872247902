package cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockCallModel;
import cu.obtetia.qvacall.coveretecsa.etecsa.Services.TtsCallerIdServices;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Directory;

/** A ringing call from a directory number shows its owner in the caller window and speaks it. */
@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {

    @Test
    public void ringingCallFromDirectoryNumberShowsAndSpeaksItsOwner() {
        Application app = RuntimeEnvironment.getApplication();
        Directory.install(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("tts_active", true).putBoolean("onlyHeadsets", false).putBoolean("hearAddress", true).commit();
        ShadowSettings.setCanDrawOverlays(true);
        ShadowLooper.idleMainLooper();
        shadowOf(app).clearStartedServices(); // the start's floating window

        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+5358765432");
        app.sendBroadcast(ringing);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS); // the window is added a second later

        List<View> windows = ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertEquals(1, windows.size());
        String shown = ((TextView) windows.get(0).findViewById(R.id.txt_infocontact)).getText().toString();
        assertTrue(shown, shown.startsWith("Luis Gomez Diaz\n") && shown.endsWith("Calle 23 No 7, Vedado"));

        Intent speech = shadowOf(app).getNextStartedService();
        assertEquals(TtsCallerIdServices.class.getName(), speech.getComponent().getClassName());
        Robolectric.buildService(TtsCallerIdServices.class, speech).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        if (tts.getLastSpokenText() == null) tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().startsWith("Llamada gratis de Luis Gomez Diaz.Dirección: Calle 23 No 7, Vedado."));
    }

    /** With the caller window off ("pop_up_call" 3), the unknown-callers rule still ends an unknown call. */
    @Test
    public void unknownCallerBlockedWithCallerWindowOff() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.Init(app);
        Preferences.getPreferences().edit().putString("pop_up_call", "3").commit();
        Preferences.setBlockEnable(true);
        BlockCallModel.addforce(app, new BlockCallModel("Todos los desconocidos ...", "Desconocidos", 3));

        // The phone goes idle first (closing a caller window left from an earlier call), then rings.
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_RINGING}) {
            Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            intent.putExtra(TelephonyManager.EXTRA_STATE, state);
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+5358889900");
            app.sendBroadcast(intent);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(Drive.notificationTexts(app).toString(), Drive.notificationTexts(app).contains("Se bloqueó una llamada de Desconocido."));
    }
}
