// Stands in for the carrier's user portal (account pages of the Nauta Internet accounts) that
// PortalNautaManager talks to, which can't be reached here. Written from what PortalNautaManager sends and
// parses: the login form (form login, csrf token, session cookie), the captcha image, the user page (blocks
// "col s12 m6" with a <p> each), the recharge form (recharge_acount) and its post, the balance transfer, the
// password change (change_password), the three histories (months form service_detail, "_summary" cards,
// "_list/month/size/page" tables of 14 rows) and the logout. It keeps the accounts and recharge codes that a
// test sets, checks each post against them, moves the balances it is told to and records each recharge,
// transfer and connection; errors come as the page's toastr.error, as the code reads them.
// PortalNautaManager reaches it through the setting nauta.portal.user = url().
package userportal;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import standin.FormServer;

public class UserPortalStandIn extends FormServer {

    /** Cents charged for each hour connected. */
    static final long CENTS_PER_HOUR = 100;

    static class Account {
        String password;
        long cents;
        final List<String[]> connections = new ArrayList<>();
        final List<String[]> recharges = new ArrayList<>();
        final List<String[]> transfers = new ArrayList<>();
        final List<Date> connectionDates = new ArrayList<>(), rechargeDates = new ArrayList<>(), transferDates = new ArrayList<>();
    }

    static class Session {
        String id, csrf, captcha, user;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Long> rechargeCodes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final SimpleDateFormat dateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
    private final SimpleDateFormat month = new SimpleDateFormat("yyyy-MM", Locale.US);
    private String lastCaptcha;

    public UserPortalStandIn() throws IOException {
    }

    public synchronized void addAccount(String user, String password, long cents) {
        Account account = new Account();
        account.password = password;
        account.cents = cents;
        accounts.put(user, account);
    }

    /** A recharge card: its code, worth this many cents, good once. */
    public synchronized void addRechargeCode(String code, long cents) {
        rechargeCodes.put(code, cents);
    }

    /** A connection the account made: its time and traffic, charged to its balance. */
    public synchronized void connect(String user, Date start, long seconds, String upload, String download) {
        Account account = accounts.get(user);
        long cost = seconds * CENTS_PER_HOUR / 3600;
        account.cents = Math.max(0, account.cents - cost);
        account.connections.add(new String[]{dateTime.format(start), dateTime.format(new Date(start.getTime() + seconds * 1000)),
                time(seconds), upload, download, money(cost)});
        account.connectionDates.add(start);
    }

    public synchronized long balance(String user) {
        return accounts.get(user).cents;
    }

    public synchronized String password(String user) {
        return accounts.get(user).password;
    }

    /** The text of the captcha image served last, as a user reads it. */
    public synchronized String captcha() {
        return lastCaptcha;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String path = exchange.getRequestURI().getPath();
        boolean post = exchange.getRequestMethod().equals("POST");
        Session session = sessions.get(cookie(exchange, "session"));
        if (session == null) {
            session = new Session();
            session.id = token(16);
            sessions.put(session.id, session);
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + session.id + "; Path=/");
        }
        if (path.startsWith("/captcha")) {
            session.captcha = String.valueOf(10000 + random.nextInt(90000));
            lastCaptcha = session.captcha;
            send(exchange, 200, "image/png", png(session.captcha));
            return;
        }
        if (path.equals("/user/logout"))
            session.user = null;
        if (path.equals("/user/login/es-es") && post) {
            String error = login(session, params);
            if (error != null) {
                page(exchange, loginForm(session) + toastError(error, null));
                return;
            }
        }
        if (session.user == null && !path.equals("/user/login/es-es")) {
            redirect(exchange, "/user/login/es-es");
            return;
        }
        if (path.equals("/user/login/es-es") && session.user == null) {
            page(exchange, loginForm(session));
            return;
        }
        if (path.equals("/user/login/es-es")) {
            redirect(exchange, "/useraaa/user_info");
            return;
        }
        Account account = accounts.get(session.user);
        String body;
        if (path.equals("/useraaa/user_info")) {
            body = userInfo(session.user, account);
        } else if (path.equals("/useraaa/recharge_account")) {
            String done = post ? result(recharge(session, account, params)) : "";
            body = form(session, "recharge_acount", "<input name=\"recharge_code\"/>") + done;
        } else if (path.equals("/useraaa/transfer_balance") && post) {
            body = result(transfer(session, account, params));
        } else if (path.equals("/useraaa/change_password")) {
            String done = post ? changePassword(session, account, params) : "";
            body = form(session, "change_password", "<input type=\"password\" name=\"old_password\"/>") + done;
        } else if (path.matches("/useraaa/(service|recharge|transfer)_detail")) {
            body = months(session, history(account, path), dates(account, path));
        } else if (path.matches("/useraaa/(service|recharge|transfer)_detail_summary") && post) {
            body = summary(session, account, path, params);
        } else if (path.matches("/useraaa/(service|recharge|transfer)_detail_list/.*") && post) {
            body = list(session, account, path, params);
        } else {
            sendHtml(exchange, 404, "<html><body>No encontrado</body></html>");
            return;
        }
        page(exchange, body);
    }

    private String login(Session session, Map<String, String> params) {
        Account account = accounts.get(param(params, "login_user"));
        if (session.csrf == null || !session.csrf.equals(param(params, "csrf")))
            return "Su sesión ha expirado, vuelva a intentarlo.";
        if (session.captcha == null || !session.captcha.equalsIgnoreCase(param(params, "captcha"))) {
            session.captcha = null;
            return "El código de la imagen es incorrecto.";
        }
        session.captcha = null;
        if (account == null || !account.password.equals(param(params, "password_user")))
            return "El usuario o la contraseña son incorrectos.";
        session.user = param(params, "login_user");
        return null;
    }

    private String loginForm(Session session) {
        session.csrf = token(16);
        return "<form name=\"login\" action=\"/user/login/es-es\" method=\"post\">"
                + hidden("csrf", session.csrf) + "<input name=\"login_user\"/><input type=\"password\" name=\"password_user\"/>"
                + "<img src=\"/captcha/\"/><input name=\"captcha\"/><button name=\"btn_submit\">Aceptar</button></form>";
    }

    /** The user page: the blocks in the order the portal shows them. */
    private String userInfo(String user, Account account) {
        String[][] blocks = {{"Usuario", user}, {"Fecha de bloqueo", "31/12/2030"}, {"Fecha de eliminación", "31/12/2031"},
                {"Tipo de cuenta", "Navegación Internacional"}, {"Tipo de servicio", "Prepago"},
                {"Saldo disponible", money(account.cents) + " CUC"}, {"Tiempo disponible", time(account.cents * 3600 / CENTS_PER_HOUR)},
                {"Cuenta de correo", user.replace("@nauta.com.cu", "@nauta.cu")}};
        StringBuilder page = new StringBuilder("<div id=\"content\"><div class=\"row\">");
        for (String[] block : blocks)
            page.append("<div class=\"col s12 m6\"><h5>").append(block[0]).append("</h5><p>").append(block[1]).append("</p></div>");
        return page.append("</div></div>").toString();
    }

    private String recharge(Session session, Account account, Map<String, String> params) {
        if (!session.csrf.equals(param(params, "csrf")))
            return "Su sesión ha expirado, vuelva a intentarlo.";
        Long cents = rechargeCodes.remove(param(params, "recharge_code"));
        if (cents == null)
            return "El código de recarga es incorrecto o ya fue utilizado.";
        account.cents += cents;
        Date now = new Date();
        account.recharges.add(new String[]{dateTime.format(now), money(cents), "Tarjeta", "Recarga"});
        account.rechargeDates.add(now);
        return null;
    }

    private String transfer(Session session, Account account, Map<String, String> params) {
        long cents;
        try {
            cents = Math.round(Double.parseDouble(param(params, "transfer").replace(",", ".")) * 100);
        } catch (NumberFormatException e) {
            cents = 0;
        }
        Account to = accounts.get(param(params, "id_cuenta"));
        if (session.csrf == null || !session.csrf.equals(param(params, "csrf")))
            return "Su sesión ha expirado, vuelva a intentarlo.";
        if (!account.password.equals(param(params, "password_user")))
            return "La contraseña es incorrecta.";
        if (to == null || to == account)
            return "La cuenta de destino no es válida.";
        if (cents <= 0)
            return "El monto a transferir no es válido.";
        if (cents > account.cents)
            return "Su saldo es insuficiente para realizar la transferencia.";
        account.cents -= cents;
        to.cents += cents;
        Date now = new Date();
        account.transfers.add(new String[]{dateTime.format(now), money(cents), param(params, "id_cuenta")});
        account.transferDates.add(now);
        return null;
    }

    private String changePassword(Session session, Account account, Map<String, String> params) {
        String sub = null;
        if (!session.csrf.equals(param(params, "csrf")))
            return toastError("Su sesión ha expirado, vuelva a intentarlo.", null);
        if (!account.password.equals(param(params, "old_password")))
            sub = "La contraseña actual es incorrecta.";
        else if (!param(params, "new_password").equals(param(params, "repeat_new_password")))
            sub = "La nueva contraseña y su confirmación no coinciden.";
        else if (param(params, "new_password").length() < 8)
            sub = "La nueva contraseña debe tener al menos 8 caracteres.";
        if (sub != null)
            return toastError("Se han detectado algunos errores de validación de la información.", sub);
        account.password = param(params, "new_password");
        return result(null);
    }

    /** The month choice of a history: each month with records, and the current one. */
    private String months(Session session, List<String[]> rows, List<Date> dates) {
        TreeSet<String> found = new TreeSet<>();
        found.add(month.format(new Date()));
        for (Date date : dates)
            found.add(month.format(date));
        StringBuilder select = new StringBuilder("<div class=\"input-field col s12 m6\"><select name=\"year_month\"><option value=\"\"></option>");
        for (String m : found.descendingSet())
            select.append("<option value=\"").append(m).append("\">").append(m).append("</option>");
        return form(session, "service_detail", select.append("</select></div>").toString());
    }

    private String summary(Session session, Account account, String path, Map<String, String> params) {
        if (!session.csrf.equals(param(params, "csrf")))
            return toastError("Su sesión ha expirado, vuelva a intentarlo.", null);
        String kind = path.substring("/useraaa/".length(), path.indexOf("_detail"));
        List<String[]> rows = inMonth(account, "/useraaa/" + kind + "_detail", param(params, "year_month"));
        if (rows.isEmpty()) {
            // The code tells this page by its many body children, the message in the last one.
            StringBuilder page = new StringBuilder();
            for (int i = 0; i < 12; i++)
                page.append("<div></div>");
            return page.append("<ul><li class=\"msg_message\">No existen registros para el mes seleccionado.</li></ul>").toString();
        }
        long total = 0, seconds = 0;
        int amountColumn = kind.equals("service") ? 5 : 1;
        for (String[] row : rows) {
            total += cents(row[amountColumn]);
            if (kind.equals("service"))
                seconds += seconds(row[2]);
        }
        Map<String, String> cards = new java.util.LinkedHashMap<>();
        if (kind.equals("service")) {
            cards.put("Conexiones", String.valueOf(rows.size()));
            cards.put("Tiempo total", time(seconds));
        } else
            cards.put(kind.equals("recharge") ? "Recargas" : "Transferencias", String.valueOf(rows.size()));
        cards.put("Importe total", money(total));
        StringBuilder page = new StringBuilder("<div id=\"content\"><div class=\"row\">");
        for (Map.Entry<String, String> card : cards.entrySet())
            page.append("<div class=\"col s12 m6 l4\"><div class=\"card\"><h5 class=\"card-stats-title\"><i class=\"icon\"></i> ")
                    .append(card.getKey()).append("</h5><p class=\"card-stats-number\">").append(card.getValue()).append("</p></div></div>");
        return page.append("</div></div>").toString();
    }

    /** One page of 14 rows: the path ends in month/size/page. */
    private String list(Session session, Account account, String path, Map<String, String> params) {
        if (!session.csrf.equals(param(params, "csrf")))
            return toastError("Su sesión ha expirado, vuelva a intentarlo.", null);
        String[] parts = path.split("/");
        String kind = parts[2].substring(0, parts[2].indexOf("_detail"));
        List<String[]> rows = inMonth(account, "/useraaa/" + kind + "_detail", parts[3]);
        int page = Integer.parseInt(parts[5]);
        String[] heads = kind.equals("service") ? new String[]{"Inicio", "Fin", "Tiempo", "Subida", "Bajada", "Importe"}
                : kind.equals("recharge") ? new String[]{"Fecha", "Importe", "Canal", "Tipo"} : new String[]{"Fecha", "Importe", "Destino"};
        StringBuilder table = new StringBuilder("<div id=\"content\"><div class=\"card\"><table><thead><tr>");
        for (String head : heads)
            table.append("<th>").append(head).append("</th>");
        table.append("</tr></thead><tbody>");
        for (int i = (page - 1) * 14; i < Math.min(rows.size(), page * 14); i++) {
            table.append("<tr>");
            for (String cell : rows.get(i))
                table.append("<td>").append(cell).append("</td>");
            table.append("</tr>");
        }
        return table.append("</tbody></table></div></div>").toString();
    }

    private List<String[]> history(Account account, String path) {
        return path.startsWith("/useraaa/service") ? account.connections
                : path.startsWith("/useraaa/recharge") ? account.recharges : account.transfers;
    }

    private List<Date> dates(Account account, String path) {
        return path.startsWith("/useraaa/service") ? account.connectionDates
                : path.startsWith("/useraaa/recharge") ? account.rechargeDates : account.transferDates;
    }

    private List<String[]> inMonth(Account account, String path, String yearMonth) {
        List<String[]> rows = history(account, path);
        List<Date> dates = dates(account, path);
        List<String[]> found = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++)
            if (month.format(dates.get(i)).equals(yearMonth))
                found.add(rows.get(i));
        return found;
    }

    private String form(Session session, String name, String fields) {
        session.csrf = token(16);
        return "<form name=\"" + name + "\" method=\"post\">" + hidden("csrf", session.csrf) + fields
                + "<button name=\"btn_submit\">Aceptar</button></form>";
    }

    /** After a post: the error, or the portal's success notice. */
    private static String result(String error) {
        return error != null ? toastError(error, null)
                : "<script type=\"text/javascript\">toastr.success('<ul><li class=\"msg_success\">Operación realizada con éxito.</li></ul>');</script>";
    }

    private static String toastError(String message, String sub) {
        return "<script type=\"text/javascript\">toastr.error('<ul><li class=\"msg_error\">" + message
                + (sub == null ? "" : "<ul><li class=\"sub-message\">" + sub + "</li></ul>") + "</li></ul>');</script>";
    }

    private static String money(long cents) {
        return String.format(Locale.US, "$%d,%02d", cents / 100, cents % 100);
    }

    private static long cents(String money) {
        return Math.round(Double.parseDouble(money.replace("$", "").replace(",", ".")) * 100);
    }

    private static String time(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static long seconds(String time) {
        String[] p = time.split(":");
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    private static void page(HttpExchange exchange, String body) throws IOException {
        sendHtml(exchange, 200, "<html><head><title>Portal de usuario</title></head><body>" + body + "</body></html>");
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** The captcha's digits drawn as a grey-scale PNG, 5x7 dots each, each dot 4 pixels square. */
    private static byte[] png(String text) throws IOException {
        String[] font = {"0x0E,0x11,0x13,0x15,0x19,0x11,0x0E", "0x04,0x0C,0x04,0x04,0x04,0x04,0x0E", "0x0E,0x11,0x01,0x02,0x04,0x08,0x1F",
                "0x1F,0x02,0x04,0x02,0x01,0x11,0x0E", "0x02,0x06,0x0A,0x12,0x1F,0x02,0x02", "0x1F,0x10,0x1E,0x01,0x01,0x11,0x0E",
                "0x06,0x08,0x10,0x1E,0x11,0x11,0x0E", "0x1F,0x01,0x02,0x04,0x08,0x08,0x08", "0x0E,0x11,0x11,0x0E,0x11,0x11,0x0E",
                "0x0E,0x11,0x11,0x0F,0x01,0x02,0x0C"};
        int scale = 4, width = (text.length() * 6 + 1) * scale, height = 9 * scale;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int cx = x / scale, cy = y / scale - 1, index = cx / 6, col = cx % 6 - 1;
                boolean on = false;
                if (index < text.length() && cy >= 0 && cy < 7 && col >= 0 && col < 5) {
                    int bits = Integer.decode(font[text.charAt(index) - '0'].split(",")[cy]);
                    on = (bits >> (4 - col) & 1) == 1;
                }
                raw.write(on ? 0 : 255);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished())
            compressed.write(buffer, 0, deflater.deflate(buffer));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
