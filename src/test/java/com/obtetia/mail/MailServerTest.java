package com.obtetia.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;


import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.obtetia.mail.filter.MessageFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.internet.AddressException;
import javax.mail.search.AndTerm;
import javax.mail.search.FromStringTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

/** MailSender and MailReceiver, called as the licence screens call them, against a local IMAP/SMTP server. */
@RunWith(RobolectricTestRunner.class)
public class MailServerTest {

    private GreenMail server;

    /** A local IMAP/SMTP server with the user pepe@nauta.cu, which the settings nauta.imap.host / nauta.imap.port point at. */
    public static GreenMail mailServer() {
        GreenMail server = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        server.start();
        server.setUser("pepe@nauta.cu", "pepe@nauta.cu", "clave");
        System.setProperty("nauta.imap.host", "127.0.0.1");
        System.setProperty("nauta.imap.port", "" + server.getImap().getPort());
        return server;
    }

    @Before
    public void startServer() throws Exception {
        server = mailServer();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("nauta.imap.host");
        System.clearProperty("nauta.imap.port");
    }

    @Test
    public void inboxHandsTheFilteredMessagesWithTheirBodyAndDeletesThem() throws Exception {
        ServerSetup smtp = server.getSmtp().getServerSetup();
        GreenMailUtil.sendTextEmail("pepe@nauta.cu", "licencias@nauta.cu", "ACT", "ok|-|clave", smtp);
        GreenMailUtil.sendTextEmail("pepe@nauta.cu", "ana@nauta.cu", "ACT", "otro", smtp);
        final List<String> read = new ArrayList<>();

        MailReceiver.create("pepe", "clave").receive(new MessageFilter() {
            public SearchTerm getSearchTerm() {
                return new AndTerm(new FromStringTerm("licencias@nauta.cu"), new SubjectTerm("ACT"));
            }
            public boolean matchesAny(Message[] messages) { return messages.length == 0; }
            public boolean matchesText(String text) { return true; }
            public boolean matchesHeader(String subject, String body) { read.add(subject + ":" + body); return true; }
            public boolean matchesField(String header, String value) { return false; }
            public boolean matchesMessage(Message message) { return false; }
            public void reset() { }
        });

        assertEquals("[ACT:ok|-|clave]", read.toString());
        // The matched message was flagged deleted and expunged; the other stays.
        MailFolder inbox = server.getManagers().getImapHostManager().getInbox(server.getUserManager().getUser("pepe@nauta.cu"));
        assertEquals(1, inbox.getMessageCount());
        assertEquals("ana@nauta.cu", inbox.getMessages().get(0).getMimeMessage().getFrom()[0].toString());
    }

    @Test
    public void sentMailReachesTheServer() throws Exception {
        MailSender sender = MailSender.create("pepe", "clave").setHost("127.0.0.1").setPort(server.getSmtp().getPort());
        MailReceiver.create("pepe", "clave"); // a receiver made meanwhile leaves the sender's server alone
        sender.sendMail("ACT", "cuerpo", "licencias@nauta.cu");

        server.waitForIncomingEmail(5000, 1);
        jakarta.mail.internet.MimeMessage got = server.getReceivedMessages()[0];
        assertEquals("pepe@nauta.cu", got.getFrom()[0].toString());
        assertEquals("licencias@nauta.cu", got.getAllRecipients()[0].toString());
        assertEquals("ACT", got.getSubject());
        assertEquals("cuerpo", GreenMailUtil.getBody(got).trim());
    }

    @Test
    public void wrongPasswordAfterAGoodLoginIsAnAuthenticationFailure() throws Exception {
        MailSender.create("pepe", "clave").setHost("127.0.0.1").setPort(server.getSmtp().getPort()).sendMail("ACT", "cuerpo", "licencias@nauta.cu");
        assertThrows(AuthenticationFailedException.class, () -> MailReceiver.create("pepe", "mala").receive(null));
    }

    @Test
    public void emptyRecipientIsRefusedAndNothingIsSent() {
        MailSender sender = MailSender.create("pepe", "clave").setHost("127.0.0.1").setPort(server.getSmtp().getPort());
        assertThrows(AddressException.class, () -> sender.sendMail("ACT", "cuerpo", ""));
        assertEquals(0, server.getReceivedMessages().length);
    }
}
