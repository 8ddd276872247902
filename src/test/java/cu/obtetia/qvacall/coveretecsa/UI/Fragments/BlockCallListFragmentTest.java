package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelecomManager;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.BlockExceptionsActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.personalizados.QuickPersonalizaActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.quick.managers.ProfilesManager;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockCallModel;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockExceptsModel;

/** Numbers blocked from the block list, exceptions, and incoming calls ended or let through. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlockCallListFragmentTest.EndingTelecom.class)
public class BlockCallListFragmentTest {

    /** Robolectric's TelecomManager, counting the calls that the app ends. */
    @Implements(TelecomManager.class)
    public static class EndingTelecom extends ShadowTelecomManager {
        static int ended;
        @Implementation @Override public boolean endCall() { ended++; return true; }
    }

    static Dialog lastDialog() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    static void chooseItem(String text) {
        ListView items = (ListView) ((android.view.ViewGroup) lastDialog().findViewById(com.obtetia.libs.build_core.R.id.customPanel)).getChildAt(0);
        for (int i = 0; i < items.getCount(); i++)
            if (text.equals(items.getItemAtPosition(i))) items.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    static void press(int button) {
        lastDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void typeNumber(String name, String number) {
        Dialog dialog = lastDialog();
        ((TextView) dialog.findViewById(R.id.editName)).setText(name);
        ((TextView) dialog.findViewById(R.id.editNumber)).setText(number);
        press(com.obtetia.libs.build_core.R.id.buttonPositive);
    }

    static java.util.List<String> rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.calls_block_number)).getText().toString());
        return out;
    }

    /** The phone-state broadcast that the platform sends for a ringing call and its end. */
    static void call(Context context, String number) {
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE}) {
            Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            intent.putExtra(TelephonyManager.EXTRA_STATE, state);
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
            context.sendBroadcast(intent);
            ShadowLooper.idleMainLooper();
        }
    }

    static MainActivity startMain(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        MainActivity screen = Drive.mainScreen();
        Drive.drawer(screen, R.id.nav_block_llamada);
        return screen;
    }

    @Test
    public void blockListExceptionsAndIncomingCalls() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity screen = startMain(app);
        RecyclerView list = screen.findViewById(R.id.list);
        ((Switch) screen.findViewById(R.id.activateBloq)).setChecked(true);

        screen.findViewById(R.id.fab).performClick(); // a number typed by hand
        chooseItem("Manualmente");
        typeNumber("Molesto", "52223344");
        screen.findViewById(R.id.fab).performClick(); // every unknown caller, but for its exceptions
        chooseItem("Desconocidos");
        assertEquals(java.util.Arrays.asList("+5352223344", "Todos los desconocidos ..."), rows(list));

        list.getChildAt(1).performClick(); // the exceptions of the unknown callers
        chooseItem("Excepciones");
        Intent open = shadowOf(screen).getNextStartedActivity();
        BlockExceptionsActivity exceptions = Robolectric.buildActivity(BlockExceptionsActivity.class, open).setup().get();
        exceptions.findViewById(R.id.fab).performClick();
        typeNumber("Amigo", "54445566");
        RecyclerView exceptList = exceptions.findViewById(R.id.list);
        assertEquals(java.util.Collections.singletonList("+5354445566"), rows(exceptList));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        call(app, "+5352223344"); // blocked: ended, ring muted meanwhile, the user told
        assertEquals(1, EndingTelecom.ended);
        assertTrue(Drive.notificationTexts(app).contains("Se bloqueó una llamada de Desconocido."));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
        call(app, "+5354445566"); // an exception rings
        call(app, "+5358889900"); // an unknown number is blocked by the rule
        assertEquals(2, EndingTelecom.ended);
        Preferences.getPreferences().edit().putString("pop_up_call", "3").commit(); // no caller window: still ended
        call(app, "+5352223344");
        assertEquals(3, EndingTelecom.ended);
        Preferences.getPreferences().edit().putString("pop_up_call", "1").commit();

        exceptList.getChildAt(0).performClick(); // remove the exception
        press(com.obtetia.libs.build_core.R.id.buttonPositive);
        assertEquals(0, rows(exceptList).size());
        call(app, "+5354445566");
        assertEquals(4, EndingTelecom.ended);

        list.getChildAt(0).performClick(); // remove the typed number, then the rule
        chooseItem("Eliminar");
        press(com.obtetia.libs.build_core.R.id.buttonPositive);
        list.getChildAt(0).performClick();
        chooseItem("Eliminar");
        press(com.obtetia.libs.build_core.R.id.buttonPositive);
        assertEquals(0, rows(list).size());
        call(app, "+5352223344");
        assertEquals(4, EndingTelecom.ended);
        assertTrue(screen.findViewById(R.id.empty_message).isShown());
    }

    /** The rules the receiver rests on: blocking on/off, black or white list, private callers, exceptions, prefixes, "00". */
    @Test
    public void blockRules() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        Preferences.Init(app);
        EndingTelecom.ended = 0;
        BlockCallModel.addforce(app, new BlockCallModel("Todos los privados ...", "Privados", 2));
        BlockCallModel fixed = new BlockCallModel("Todos los fijos excepto ...", "Fijos", 5);
        BlockCallModel.addforce(app, fixed);
        BlockExceptsModel.add(app, new BlockExceptsModel("Casa", "+5372001122", fixed.getId()));
        BlockCallModel prefixes = new BlockCallModel("Si la llamada comienza con unos números específicos ...", "Comienzan con ...", 6);
        BlockCallModel.addforce(app, prefixes);
        BlockExceptsModel.add(app, new BlockExceptsModel("", "+5359", prefixes.getId()));

        call(app, null); // blocking is off
        assertEquals(0, EndingTelecom.ended);
        Preferences.setBlockEnable(true);
        String[] numbers = {null, "+5372334455", "+5372001122", "+5359112233", "+5352223344", "0017865551234"};
        int[] endedAfter = {1, 2, 2, 3, 3, 3}; // private, fixed, its exception, prefix, other mobile, international
        for (int i = 0; i < numbers.length; i++) {
            call(app, numbers[i]);
            assertEquals(numbers[i], endedAfter[i], EndingTelecom.ended);
        }
        Preferences.setlistanegra(false); // white list: only the listed numbers ring
        call(app, "+5352223344");
        call(app, "+5372334455");
        assertEquals(4, EndingTelecom.ended);
    }

    /** The profile of the quick dashboard: a slot switched to the call blocker is kept in the selected profile. */
    @Test
    public void profileSlotSwitchedToCallBlocking() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.Init(app);
        QuickPersonalizaActivity edit = Robolectric.buildActivity(QuickPersonalizaActivity.class).setup().get();
        edit.getWindow().getDecorView().findViewWithTag(0).performClick(); // the first slot
        ShadowLooper.idleMainLooper();
        RecyclerView functions = edit.findViewById(R.id.list);
        functions.measure(0, 0);
        functions.layout(0, 0, 480, 20000);
        for (int i = 0; i < functions.getChildCount(); i++) {
            TextView label = functions.getChildAt(i).findViewById(R.id.quick_ui_item_text);
            if (QuickModel.BLOQUEOLLAMADAS.getText().contentEquals(label.getText())) functions.getChildAt(i).performClick();
        }
        ShadowLooper.idleMainLooper();
        assertEquals(QuickModel.BLOQUEOLLAMADAS, ProfilesManager.getSelectProfile().getFunctions().get(0));
        assertTrue(app.getSharedPreferences("profiles_info", Context.MODE_PRIVATE).getString("profiles", "").startsWith("{\"profilesData\":[{\"functions\":[\"BLOQUEOLLAMADAS\""));
    }
}
