package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import static cu.obtetia.qvacall.Drive.waitFor;
import static cu.obtetia.qvacall.coveretecsa.UI.Fragments.NautaWifiScreensTest.card;
import static cu.obtetia.qvacall.coveretecsa.UI.Fragments.NautaWifiScreensTest.click;
import static cu.obtetia.qvacall.coveretecsa.UI.Fragments.NautaWifiScreensTest.list;
import static cu.obtetia.qvacall.coveretecsa.UI.Fragments.NautaWifiScreensTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.obtetia.mail.MailServerTest;
import com.obtetia.qvacall.qvacall_core.managers.CredentialsManager;
import com.obtetia.qvacall.qvacall_core.managers.NautaCredentialsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.InternetProtectedActivity;

/**
 * The mail screen (MailFragment in InternetProtectedActivity) against a local IMAP/SMTP server
 * (GreenMail) that the settings nauta.imap.host / nauta.imap.port point at. The screen lists no messages
 * and sends none: it saves accounts after checking them, empties the inbox and (licensed) shows its state.
 */
@RunWith(RobolectricTestRunner.class)
public class MailFragmentTest {
    GreenMail server;
    MailFragment screen;

    @Before
    public void openMailScreen() throws Exception {
        server = MailServerTest.mailServer();
        NautaWifiScreensTest.appStarted();
        NautaCredentialsManager.init(RuntimeEnvironment.getApplication());
        CredentialsManager.add("ana@nauta.com.cu", "clave1"); // a Wi-Fi account: not on this screen's list
        InternetProtectedActivity host = Robolectric.buildActivity(InternetProtectedActivity.class,
                new android.content.Intent().putExtra("selection", "nauta")).setup().get();
        // showMail stops at the copy check (the licence library's native answers "not verified"):
        // the fragment is put in place as showMail puts it past that check.
        screen = MailFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, screen).commitNow();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void checkedAccountIsSavedItsInboxEmptiedAndTheAccountDeleted() throws Exception {
        ServerSetup smtp = server.getSmtp().getServerSetup();
        GreenMailUtil.sendTextEmail("pepe@nauta.cu", "ana@nauta.cu", "Hola", "uno", smtp);
        GreenMailUtil.sendTextEmail("pepe@nauta.cu", "beto@nauta.cu", "Cita", "dos", smtp);
        checkAccount("pepe", "clave");
        waitFor(() -> !NautaCredentialsManager.isEmpty());
        assertEquals("pepe@nauta.cu", NautaCredentialsManager.get().get(0).getUsername());
        assertEquals("pepe", card(screen, 0).<TextView>findViewById(R.id.txtName).getText().toString());
        assertEquals("correo", card(screen, 0).<TextView>findViewById(R.id.credential_type).getText().toString());

        card(screen, 0).performClick();
        click(shown("Opciones"), "Vaciar buzón");
        click(shown("Información"), "Sí");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Buzón de correo vacío"));
        assertEquals("Buzón de correo vacío. Se eliminaron 2 mensajes.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getManagers().getImapHostManager()
                .getInbox(server.getUserManager().getUser("pepe@nauta.cu")).getMessageCount());

        card(screen, 0).performClick();
        click(shown("Opciones"), "Eliminar cuenta");
        NautaCredentialsManager.init(RuntimeEnvironment.getApplication());
        assertTrue(NautaCredentialsManager.isEmpty());
        assertEquals(0, list(screen).getAdapter().getItemCount());
    }

    @Test
    public void wrongPasswordIsReportedAndNotSavedAfterAnotherAccountsGoodLogin() throws Exception {
        checkAccount("pepe", "clave");
        waitFor(() -> !NautaCredentialsManager.isEmpty());
        server.setUser("beto@nauta.cu", "beto@nauta.cu", "buena");
        checkAccount("beto", "mala"); // checked with its own session, not pepe's
        waitFor(() -> "Error comprobar el buzón.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, NautaCredentialsManager.get().size());
    }

    @Test
    public void mailboxStateWithItsQuotaIsForLicensedCopiesOnly() {
        NautaCredentialsManager.add("pepe@nauta.cu", "clave");
        screen.onResume(); // the list is read again when the screen comes back
        card(screen, 0).performClick();
        click(shown("Opciones"), "Ver información");
        assertEquals("Esta función está solo disponible para usuarios con licencia.", ShadowToast.getTextOfLatestToast());
    }

    private void checkAccount(String user, String pass) {
        screen.getView().findViewById(R.id.newAccountAction).performClick();
        ((EditText) screen.getView().findViewById(R.id.username)).setText(user);
        ((EditText) screen.getView().findViewById(R.id.password)).setText(pass);
        screen.getView().findViewById(R.id.nauta_remember_button).performClick();
        click(shown("Información"), "Sí");
    }
}
