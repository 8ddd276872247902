package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Requests.VolleyRequestServices;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.EntumovilFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.EtecsaSmsServicesFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.TransferHelper;
import cu.obtetia.qvacall.coveretecsa.UI.menu.MainMenuItem;
import cu.obtetia.qvacall.coveretecsa.UI.menu.ServiceMenuItem;
import entumovil.EventsStandIn;

/**
 * Each menu entry of the carrier's SMS services sends its composed SMS; a balance transfer dials its USSD code;
 * the bank's sign-in SMS brings a notification whose action dials the bank's log-out USSD; "Eventos" lists the
 * listing's events.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsServicesTest {

    @Test
    public void serviceMenuEntriesSendTheirSms() throws Exception {
        EtecsayEntumovil activity = Robolectric.buildActivity(EtecsayEntumovil.class).setup().get();
        EntumovilFragment entumovil = page(activity, EntumovilFragment.class);
        MainMenuItem[] items = {MainMenuItem.BIBLIA, MainMenuItem.CARTELERAMUSICAL, MainMenuItem.CARTELERACINE, MainMenuItem.CARTELERATEATRO};
        String[] keywords = {"BIBLIA", "CARTELERA MUSICA", "CARTELERA CINE", "CARTELERA TEATRO"};
        for (int i = 0; i < items.length; i++) {
            entumovil.openItem(items[i]);
            accept(activity);
            assertSms(activity, "8888", keywords[i]);
        }
        entumovil.openItem(MainMenuItem.FRASES);
        accept(activity);
        clickDialogItem(0);
        assertSms(activity, "8888", "CUMPLEAÑOS");
        // The zodiac and news menus: a grid of signs or sources, each sent with its keyword.
        entumovil.openItem(MainMenuItem.HOROSCOPO);
        accept(activity);
        pickFromPanel(activity, 4);
        assertSms(activity, "8888", "LEO 0");
        entumovil.openItem(MainMenuItem.SUSCRIPCIONES);
        accept(activity);
        pickFromPanel(activity, 2);
        assertSms(activity, "8100", "GRANMA");

        EtecsaSmsServicesFragment etecsa = page(activity, EtecsaSmsServicesFragment.class);
        assertTrue(Drive.loadedList(etecsa.getView(), R.id.list, 2).getChildCount() > 1); // rows wrap their content
        etecsa.handleService(ServiceMenuItem.TARIFAS);
        assertSms(activity, "2266", "tarifas");
        etecsa.handleService(ServiceMenuItem.OFERTA);
        idle();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "SMS").performClick();
        assertSms(activity, "2266", "ofertas");
    }

    @Test
    public void eventsListTheEventsOfTheListing() throws Exception {
        EventsStandIn listing = new EventsStandIn();
        System.setProperty("entumovil.site", listing.url());
        String today = LocalDate.now().toString(), later = LocalDate.now().plusDays(30).toString();
        listing.addEvent("Concurso de fotos", "Cubacel", "Un teléfono", today, later, "Envíe su foto");
        listing.addEvent("Trivia musical", "Radio", "Dos entradas", today, later, "Responda por SMS");
        EntumovilFragment.instance = null; // as in a new process: not the page of another test's screen
        EtecsayEntumovil activity = Robolectric.buildActivity(EtecsayEntumovil.class).setup().get();
        page(activity, EntumovilFragment.class).openItem(MainMenuItem.EVENTOS);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EMEventsDetailsActivity.class.getName(), open.getComponent().getClassName());
        EMEventsDetailsActivity events = Robolectric.buildActivity(EMEventsDetailsActivity.class, open).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the start's floating window
        events.findViewById(R.id.btn_export).performClick();
        Robolectric.buildIntentService(VolleyRequestServices.class, shadowOf(events).getNextStartedService()).create().handleIntent();
        RecyclerView list = Drive.loadedList(events.getWindow().getDecorView(), R.id.detailsList, 2);
        assertEquals("Concurso de fotos", Drive.text(list.getChildAt(0), R.id.title));
        assertEquals("Premio: Dos entradas", Drive.text(list.getChildAt(1), R.id.rewuard));
        listing.stop();
    }

    private static <T> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type + " not shown");
    }

    private static void clickDialogItem(int position) {
        idle();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null).performItemClick(null, position, position);
        idle();
    }

    @Test
    public void balanceTransferDialsItsUssdCode() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TransferHelper.showTransferOptions(activity);
        idle();
        clickDialogItem(0);
        View panel = activity.getWindow().getDecorView();
        List<EditText> fields = new ArrayList<>();
        collect(panel, EditText.class, fields);
        fields.get(0).setText("52345678");
        fields.get(1).setText("25");
        fields.get(2).setText("1234");
        find(panel, TextView.class, "Transferir").performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("*234*1*52345678*1234*25#", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void bankSignInSmsOffersTheLogOutUssd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pagoxmovil_check", true).commit();
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
                .putExtra("pdus", new Object[]{deliverPdu("PAGOxMOVIL", "Usted se ha autenticado en la plataforma de pagos moviles del Banco Metropolitano")}));
        idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification banking = shadowOf(notifications).getNotification(15611);
        assertEquals("Conectado a Banco Metropolitano", banking.extras.getString(Notification.EXTRA_TITLE));

        banking.actions[0].actionIntent.send(); // "Desconectar"
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("*444*70#", call.getData().getSchemeSpecificPart());
        // The platform announces the outgoing call; dialing the code takes the notification away.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "*444*70#"), null);
        idle();
        assertNull(shadowOf(notifications).getNotification(15611));
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender, 7-bit text. */
    private static byte[] deliverPdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre
        pdu.write(0x04); // SMS-DELIVER
        pdu.write((from.length() * 7 + 3) / 4);
        pdu.write(0xD0); // alphanumeric address
        pack7(from, pdu);
        pdu.write(0); // protocol
        pdu.write(0); // 7-bit default alphabet
        pdu.write(new byte[]{0x42, 0x30, 0x31, 0x21, 0, 0, 0}, 0, 7); // 13 March 2024 12:00
        pdu.write(body.length());
        pack7(body, pdu);
        return pdu.toByteArray();
    }

    private static void pack7(String text, ByteArrayOutputStream out) {
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) out.write(acc & 0xff);
        }
        if (bits > 0) out.write(acc);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Accepts the confirmation panel. */
    private static void accept(Activity activity) {
        idle();
        find(activity.getWindow().getDecorView(), TextView.class, "Aceptar").performClick();
        idle();
    }

    private static void pickFromPanel(Activity activity, int position) {
        idle();
        AbsListView grid = find(activity.getWindow().getDecorView(), AbsListView.class, null);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    private static void assertSms(Activity activity, String number, String body) {
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + number, sms.getDataString());
        assertEquals(body, sms.getStringExtra("sms_body"));
    }

    /** The last view of the type under root (with the given text, when one is given). */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        for (int i = found.size() - 1; i >= 0; i--)
            if (text == null || text.contentEquals(((TextView) found.get(i)).getText())) return found.get(i);
        throw new AssertionError("no " + type.getSimpleName() + " " + text);
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }
}
