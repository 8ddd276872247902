// Stands in for the Wi-Fi captive portal that WifiNautaManager talks to (the carrier's login server and the
// address that a captive network sends every first page to), which can't be reached here. Written from what
// WifiNautaManager sends and parses: the captive page (form CMCCWLANFORM), the login page (form formulario,
// session cookie and token), LoginServlet, the time left (EtecsaQueryServlet op=getLeftTime) and
// LogoutServlet. It keeps the accounts that a test sets, checks each user and password against them, counts
// each session's time on its own clock (moved by advance) and records it at logout.
// WifiNautaManager reaches it through its settings: nauta.wifi.start = url(), nauta.wifi.portal = portalUrl().
package captiveportal;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.FormServer;

public class PortalStandIn extends FormServer {

    /** One account: its password, the seconds it has left, and the sessions it has closed. */
    static class Account {
        String password;
        long secondsLeft;
        Session online;
        final List<String[]> closed = new ArrayList<>();
    }

    /** One visit: made by the login page, it becomes a connection when LoginServlet takes its user. */
    static class Session {
        String id, csrf, user, attributeUuid, op2;
        long start;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private long clock = System.currentTimeMillis();
    private String lastError;

    public PortalStandIn() throws IOException {
    }

    /** The captive network's address, for nauta.wifi.start. */
    @Override
    public String url() {
        return super.url() + "/";
    }

    /**
     * The portal's base, for nauta.wifi.portal. The code joins it to "/LoginServlet", and this
     * server takes no path that starts with "//", so the servlets sit under /portal/.
     */
    public String portalUrl() {
        return url() + "portal/";
    }

    public synchronized void addAccount(String user, String password, long secondsLeft) {
        Account account = new Account();
        account.password = password;
        account.secondsLeft = secondsLeft;
        accounts.put(user, account);
    }

    /** Moves the portal's clock on: the time that open sessions use. */
    public synchronized void advance(long seconds) {
        clock += seconds * 1000;
    }

    public synchronized boolean isOnline(String user) {
        return accounts.containsKey(user) && accounts.get(user).online != null;
    }

    /** The error that the last refused login was shown. */
    public synchronized String lastError() {
        return lastError;
    }

    /** The closed sessions of a user, each as {from, to, time used}. */
    public synchronized List<String[]> closedSessions(String user) {
        return new ArrayList<>(accounts.get(user).closed);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String path = exchange.getRequestURI().getPath();
        boolean post = exchange.getRequestMethod().equals("POST");
        Session session = sessions.get(cookie(exchange, "JSESSIONID"));
        String body;
        if (path.endsWith("/LoginServlet")) {
            body = login(session, params);
        } else if (path.endsWith("/EtecsaQueryServlet")) {
            body = leftTime(session, params);
        } else if (path.endsWith("/LogoutServlet")) {
            body = logout(session, params);
        } else if (post) {
            session = new Session();
            session.id = token(16);
            session.csrf = token(16);
            sessions.put(session.id, session);
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session.id + "; Path=/");
            body = loginPage(session, params, null);
        } else {
            body = captivePage(exchange);
        }
        sendHtml(exchange, 200, body);
    }

    /** What any first page opened on the captive network answers: a form that goes on to the login page. */
    private String captivePage(HttpExchange exchange) {
        String loggerId = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(clock));
        return "<html><body onload=\"document.CMCCWLANFORM.submit()\">"
                + "<form name=\"CMCCWLANFORM\" action=\"" + url() + "\" method=\"post\">"
                + hidden("wlanuserip", exchange.getRemoteAddress().getAddress().getHostAddress())
                + hidden("wlanacname", "") + hidden("wlanmac", "")
                + hidden("firsturl", "notFound.jsp") + hidden("ssid", "") + hidden("usertype", "")
                + hidden("gotopage", "/nauta_etecsa/LoginURL/pc_login.jsp")
                + hidden("successpage", "/nauta_etecsa/OnlineURL/pc_index.jsp")
                + hidden("loggerId", loggerId) + hidden("lang", "es_ES")
                + hidden("wlanparameter", token(8))
                + "</form></body></html>";
    }

    /** The login form with this visit's token; an error, when there is one, comes as the page's alert. */
    private String loginPage(Session session, Map<String, String> params, String error) {
        StringBuilder page = new StringBuilder("<html><head><title>Portal de acceso</title></head><body>");
        if (error != null)
            page.append("<script type=\"text/javascript\">alert(\"").append(error).append("\");</script>");
        page.append("<form id=\"formulario\" action=\"/LoginServlet\" method=\"post\">");
        for (String name : new String[]{"wlanuserip", "wlanacname", "wlanmac", "firsturl", "ssid", "usertype",
                "gotopage", "successpage", "loggerId", "lang"})
            page.append(hidden(name, params.containsKey(name) ? params.get(name) : ""));
        page.append(hidden("CSRFHW", session == null ? "" : session.csrf));
        page.append("<input type=\"text\" name=\"username\" value=\"\"/>");
        page.append("<input type=\"password\" name=\"password\" value=\"\"/>");
        return page.append("</form></body></html>").toString();
    }

    private String login(Session session, Map<String, String> params) {
        String user = param(params, "username");
        Account account = accounts.get(user);
        String error = null;
        if (session == null || !session.csrf.equals(param(params, "CSRFHW")))
            error = "Su sesión ha expirado, vuelva a intentarlo.";
        else if (user.isEmpty())
            error = "Introduzca su nombre de usuario.";
        else if (account == null || !account.password.equals(param(params, "password")))
            error = "El nombre de usuario o la contraseña son incorrectos.";
        else if (account.online != null)
            error = "El usuario ya está conectado.";
        else if (account.secondsLeft <= 0)
            error = "Su cuenta no tiene saldo disponible.";
        lastError = error;
        if (error != null)
            return loginPage(session, params, error);

        session.user = user;
        session.start = clock;
        session.attributeUuid = token(16).toUpperCase(Locale.US);
        session.op2 = String.valueOf(account.secondsLeft);
        account.online = session;
        return "<html><head><title>Conectado</title></head><body>"
                + "<script type=\"text/javascript\">"
                + "var urlParam = \"ATTRIBUTE_UUID=" + session.attributeUuid + "\" + \"&CSRFHW=" + session.csrf
                + "&wlanuserip=" + param(params, "wlanuserip") + "&username=" + user + "&remove=1\";\n"
                + "var leftTimeParam = \"op=getLeftTime&op1=" + user + "&op2=" + session.op2 + "\";"
                + "</script><p>Usted está conectado.</p></body></html>";
    }

    /** The time left of the session's user as HH:MM:SS, or an error word. */
    private String leftTime(Session session, Map<String, String> params) {
        if (session == null || session.user == null || !param(params, "op").equals("getLeftTime")
                || !session.user.equals(param(params, "op1")) || !session.op2.equals(param(params, "op2"))
                || accounts.get(session.user).online != session)
            return "errorop";
        long left = Math.max(0, accounts.get(session.user).secondsLeft - (clock - session.start) / 1000);
        return time(left);
    }

    /** Ends the connection named by the user and its ATTRIBUTE_UUID, taking the time used off the account. */
    private String logout(Session session, Map<String, String> params) {
        Account account = accounts.get(param(params, "username"));
        if (session == null || account == null || account.online != session
                || !session.attributeUuid.equals(param(params, "ATTRIBUTE_UUID")))
            return "logoutcallback('FAILURE');";
        long used = (clock - session.start) / 1000;
        account.secondsLeft = Math.max(0, account.secondsLeft - used);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        account.closed.add(new String[]{format.format(new Date(session.start)), format.format(new Date(clock)), time(used)});
        account.online = null;
        sessions.remove(session.id);
        return "logoutcallback('SUCCESS');";
    }

    private static String time(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" id=\"" + name + "\" value=\"" + value + "\"/>";
    }
}
