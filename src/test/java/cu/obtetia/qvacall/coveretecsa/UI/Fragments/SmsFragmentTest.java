package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.SMSmanager;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.ResumeActivity;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.CallLogActionAdapter;

/** The SMS tab lists conversations by address, opens one, sends, and a received SMS is handled. */
@RunWith(RobolectricTestRunner.class)
public class SmsFragmentTest {

    static ListView loaded(View root, int rows) throws InterruptedException {
        ListView list = root.findViewById(R.id.listView);
        for (int i = 0; i < 250 && (list.getAdapter() == null || list.getAdapter().getCount() < rows); i++) { // loaders query off the UI thread
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    static String body(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.txtBody)).getText().toString();
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender, with a UCS-2 body. */
    static byte[] pdu(String sender, String body) throws Exception {
        byte[] address = new byte[(sender.length() * 7 + 7) / 8];
        for (int bit = 0; bit < sender.length() * 7; bit++) // letters have the same 7-bit codes in GSM as in ASCII
            if ((sender.charAt(bit / 7) >> (bit % 7) & 1) != 0) address[bit / 8] |= 1 << (bit % 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x00, 0x04, (byte) ((sender.length() * 7 + 3) / 4), (byte) 0xD0});
        out.write(address);
        out.write(new byte[]{0x00, 0x08, 0x62, 0x01, 0x01, 0x21, 0x43, 0x65, 0x00}); // UCS-2, 2026-10-10 12:34:56
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        out.write(text.length);
        out.write(text);
        return out.toByteArray();
    }

    @Test
    public void conversationsByAddressOpenSendAndReceive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Drive.servicesPlugin(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("default_start_screen", "1").commit(); // tabs: call log, quick, messages
        long now = System.currentTimeMillis();
        Drive.sms(app, "52001122", "Nos vemos a las 8", 1, now - 3600000);
        Drive.sms(app, "53334455", "Llego mañana", 1, now - 1800000);
        Drive.sms(app, "52001122", "Dale, te espero", 2, now - 60000);

        MainActivity screen = Drive.mainScreen();
        ((TabLayout) screen.findViewById(R.id.appbartabs)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        ListView conversations = loaded(SmsFragment.instance.getView(), 2);
        assertEquals(2, conversations.getAdapter().getCount()); // one row per address, its latest message first
        assertEquals("Dale, te espero", body(conversations, 0));
        assertEquals("Llego mañana", body(conversations, 1));

        conversations.performItemClick(conversations.getChildAt(0), 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResumeActivity.class.getName(), open.getComponent().getClassName());
        ResumeActivity resume = Robolectric.buildActivity(ResumeActivity.class, open).setup().get();
        ((ViewPager) resume.findViewById(R.id.view_pager)).setCurrentItem(2); // the messages page
        ShadowLooper.idleMainLooper();
        View page = null;
        for (android.support.v4.app.Fragment f : resume.getSupportFragmentManager().getFragments())
            if (f instanceof AddressSmsFragment) page = f.getView();
        ListView messages = loaded(page, 2);
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("Dale, te espero", body(messages, 0));
        assertEquals("Nos vemos a las 8", body(messages, 1));

        messages.performItemClick(messages.getChildAt(0), 0, 0); // the message's options: send an SMS
        Drive.waitFor(() -> find((ViewGroup) resume.getWindow().getDecorView()) != null);
        AdapterView<?> options = find((ViewGroup) resume.getWindow().getDecorView());
        options.performItemClick(options.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        Intent send = shadowOf(resume).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("smsto:52001122", send.getData().toString());

        String notice = "Usted ha recibido 5.00 CUC del 5352001122. Saldo $17.50, linea activa hasta 10-10-26 vence 10-11-26.";
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("Cubacel", notice)}).putExtra("format", "3gpp"));
        ShadowLooper.idleMainLooper();
        List<SMS> stored = SMSmanager.GetStats(app);
        assertEquals(1, stored.size()); // the transfer received is kept once, its balance read
        assertEquals("5352001122", stored.get(0).getInner_number());
        assertEquals("$17.50", cu.obtetia.qvacall.coveretecsa.UI.Preferences.getSaldo(app));
        assertTrue(Drive.notificationTexts(app).stream().anyMatch(text -> text.startsWith("Recibido 5.00 CUC de")));
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED") // a notice without amount or sender: read, no transfer notified
                .putExtra("pdus", new Object[]{pdu("Cubacel", "Usted ha recibido un bono de 100 MB.")}).putExtra("format", "3gpp"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, Drive.notificationTexts(app).stream().filter(text -> text.startsWith("Recibido")).count());
    }

    static AdapterView<?> find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AdapterView && ((AdapterView<?>) child).getAdapter() instanceof CallLogActionAdapter)
                return (AdapterView<?>) child;
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) return find((ViewGroup) child);
        }
        return null;
    }
}
