// Stands in for the carrier's self-care site (Mi Cubacel) and its IMEI check page, which
// MiCubacelOfertasManager and CheckEmeiManager talk to and which can't be reached here. Written from what
// those managers send and parse: the welcome page and the login post (the login form again with its
// ".alert" when refused, the home page with ".user_name" when not), the account page (rows
// "mad_row_header" with ".col1" and ".cvalue", each package as an element with its id, data-text and
// data-info beside date_value, expires_date and features_block), the credit advance form and its post
// (".alert-success"), the offers page ("offer_block") and the IMEI answer (".imei_result", "valid" when
// accepted). It keeps the lines, offers and barred IMEIs that a test sets: an advance adds to the credit
// and leaves a debt, a use takes from a package, and an IMEI passes when its check digit is right and it is
// not barred.
// The managers reach it through the settings mi.cubacel.login, mi.cubacel.site and imei.check.site = url().
package selfcare;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.FormServer;

public class SelfCareStandIn extends FormServer {

    static class Line {
        String password, firstName, expiry, bonusUntil;
        long cents, debtCents, bonusCents;
        final Map<String, Pack> packs = new LinkedHashMap<>();
    }

    static class Pack {
        double amount;
        String unit, until, description;
        int days;
    }

    private final Map<String, Line> lines = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<String[]> offers = new ArrayList<>();
    private final Set<String> barred = new HashSet<>();

    public SelfCareStandIn() throws IOException {
    }

    public synchronized void addLine(String number, String password, String firstName, long cents, String expiry) {
        Line line = new Line();
        line.password = password;
        line.firstName = firstName;
        line.cents = cents;
        line.expiry = expiry;
        lines.put(number, line);
    }

    /** A package or bonus of the line, under the id the site gives its kind (myStat_VOZ, myStat_3001...). */
    public synchronized void addPack(String number, String id, double amount, String unit, int days, String until, String description) {
        Pack pack = new Pack();
        pack.amount = amount;
        pack.unit = unit;
        pack.days = days;
        pack.until = until;
        pack.description = description;
        lines.get(number).packs.put(id, pack);
    }

    /** A credit bonus of the line, good until the date given. */
    public synchronized void addCreditBonus(String number, long cents, String until) {
        lines.get(number).bonusCents = cents;
        lines.get(number).bonusUntil = until;
    }

    /** The line uses this much of a package. */
    public synchronized void use(String number, String id, double amount) {
        Pack pack = lines.get(number).packs.get(id);
        pack.amount = Math.max(0, pack.amount - amount);
    }

    public synchronized long credit(String number) {
        return lines.get(number).cents;
    }

    public synchronized void addOffer(String title, String subtitle, String description, String detail) {
        offers.add(new String[]{title, subtitle, description, detail});
    }

    /** An IMEI reported lost or stolen: refused whatever its check digit. */
    public synchronized void bar(String imei) {
        barred.add(imei);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String path = exchange.getRequestURI().getPath();
        boolean post = exchange.getRequestMethod().equals("POST");
        String session = cookie(exchange, "JSESSIONID");
        if (session == null || !sessions.containsKey(session)) {
            session = token(16);
            sessions.put(session, null);
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
        }
        String number = sessions.get(session);
        String body;
        if (path.equals("/imei/check") && post) {
            String imei = param(params, "imei");
            boolean valid = luhn(imei) && !barred.contains(imei);
            body = "<div class=\"imei_result" + (valid ? " valid" : "") + "\">El IMEI " + imei
                    + (valid ? " es válido." : " no es válido.") + "</div>";
        } else if (path.equals("/login/Login") && post) {
            Line line = lines.get(param(params, "username"));
            if (line == null || !line.password.equals(param(params, "password"))) {
                body = loginForm("Número de teléfono o contraseña incorrectos.");
            } else {
                sessions.put(session, param(params, "username"));
                body = "<div class=\"user_name\">Bienvenido(a) " + line.firstName + "</div>";
            }
        } else if (path.startsWith("/login/")) {
            body = loginForm(null);
        } else if (number == null) {
            body = loginForm(null);
        } else if (path.equals("/primary/myaccount")) {
            body = account(number, lines.get(number));
        } else if (path.equals("/primary/adelantasaldo")) {
            body = post ? advance(lines.get(number), param(params, "amount")) : "<form action=\"/primary/adelantasaldo\" method=\"post\">"
                    + "<input type=\"hidden\" name=\"msisdn\" value=\"" + number + "\"/>"
                    + "<select name=\"amount\"><option value=\"1\">1 CUC</option><option value=\"2\">2 CUC</option></select></form>";
        } else if (path.equals("/primary/ofertas")) {
            StringBuilder page = new StringBuilder();
            for (String[] offer : offers)
                page.append("<div class=\"offer_block\"><h3 class=\"offer_title\">").append(offer[0])
                        .append("</h3><h4 class=\"offer_subtitle\">").append(offer[1])
                        .append("</h4><div class=\"offer_description\">").append(offer[2])
                        .append("</div><div class=\"offer_detail\">").append(offer[3]).append("</div></div>");
            body = page.toString();
        } else {
            sendHtml(exchange, 404, "<html><body>No encontrado</body></html>");
            return;
        }
        sendHtml(exchange, 200, "<html><head><title>Mi Cubacel</title></head><body>" + body + "</body></html>");
    }

    private static String loginForm(String error) {
        return "<form action=\"/login/Login\" method=\"post\">"
                + (error == null ? "" : "<div class=\"alert alert-danger\">" + error + "</div>")
                + "<input name=\"username\"/><input type=\"password\" name=\"password\"/></form>";
    }

    private static String account(String number, Line line) {
        StringBuilder page = new StringBuilder();
        row(page, "Número de teléfono", number, null);
        row(page, "Saldo principal", money(line.cents) + " CUC", null);
        row(page, "Fecha de expiración", line.expiry, null);
        if (line.debtCents > 0)
            row(page, "Deuda por adelanto", money(line.debtCents) + " CUC", null);
        if (line.bonusCents > 0)
            row(page, "Bono", money(line.bonusCents) + " CUC", line.bonusUntil);
        for (Map.Entry<String, Pack> entry : line.packs.entrySet()) {
            Pack pack = entry.getValue();
            boolean active = pack.amount > 0;
            page.append("<div class=\"product_block\"><div id=\"").append(entry.getKey()).append("\" data-text=\"")
                    .append(String.format(Locale.US, "%s", pack.amount)).append("\" data-info=\"").append(pack.unit).append("\"></div>")
                    .append("<span class=\"expires_date\">").append(active ? String.valueOf(pack.days) : "--").append("</span>")
                    .append("<span class=\"date_value\">").append(pack.until).append("</span>")
                    .append("<div class=\"features_block\">").append(pack.description).append("</div></div>");
        }
        return page.toString();
    }

    private static void row(StringBuilder page, String label, String value, String second) {
        page.append("<div class=\"mad_row_header\"><div class=\"col1\">").append(label).append("</div><div class=\"col2 cvalue\">")
                .append(value).append("</div>").append(second == null ? "" : "<div class=\"col3 cvalue\">" + second + "</div>").append("</div>");
    }

    /** The advance: 1 or 2 CUC added to the credit, owed until the next recharge; one at a time. */
    private static String advance(Line line, String amount) {
        if (!amount.equals("1") && !amount.equals("2"))
            return "<div class=\"alert alert-danger\">El monto solicitado no es válido.</div>";
        if (line.debtCents > 0)
            return "<div class=\"alert alert-danger\">Usted tiene un adelanto pendiente de pago.</div>";
        long cents = Long.parseLong(amount) * 100;
        line.cents += cents;
        line.debtCents = cents;
        return "<div class=\"alert alert-success\">Su solicitud de adelanto de saldo fue procesada.</div>";
    }

    /** The check digit of a 15-digit IMEI (Luhn). */
    private static boolean luhn(String imei) {
        if (!imei.matches("\\d{15}"))
            return false;
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            int d = imei.charAt(14 - i) - '0';
            if (i % 2 == 1)
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static String money(long cents) {
        return String.format(Locale.US, "%d.%02d", cents / 100, cents % 100);
    }
}
