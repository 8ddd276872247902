package com.obtetia.qvacall.qvacall_core.managers;

import android.content.Context;

import com.orhanobut.hawk.Hawk;
import com.obtetia.qvacall.qvacall_core.managers.models.BonoSaldo;
import com.obtetia.qvacall.qvacall_core.managers.models.BonusBasic;
import com.obtetia.qvacall.qvacall_core.managers.models.PackBasic;
import com.obtetia.qvacall.qvacall_core.managers.models.PackInternet;
import com.obtetia.qvacall.qvacall_core.managers.models.UserDataDetail;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Static client for the self-care site (Mi Cubacel). It logs in with the phone number and
 * password, keeps the session cookies, scrapes the account page (balance, packages, bonuses) and
 * the offers page with Jsoup, and asks for a credit advance. One session is kept process-wide and
 * persisted through Hawk under MICUBACELMAPKEY; nothing needs an init call, the saved session is
 * read the first time it is needed.
 */
public class MiCubacelOfertasManager {

    /**
     * onInfodate receives the shared session after login and after a refresh of the account page.
     * onPostExecute is called by the tasks, not here.
     */
    public interface UpdateInfoListener {
        void onInfodate(MapSaveClass data);
        void onInfoError(String error);
        void onPostExecute(WifiNautaManager.LOGINSTATUS status);
    }

    /**
     * The account page as text, ready to show. Amounts carry their unit ("120 MIN", "1.5 GB");
     * credit is the bare number ("12.50"). Each package or bonus has its expiry date (Expira/exp)
     * and the days left (Expiradays/expdays, e.g. "25 días"); a missing or inactive one stays null.
     */
    public static class AccountData {
        public Long date;
        public String phoneNumber;
        public String credit;
        public String expiraAccount;
        public String saldoDeuda;
        public String bono;
        public String bonoexp;

        public String vozpack;
        public String vozpackDesc;
        public String vozpackExpira;
        public String vozpackExpiradays;
        public String smspack;
        public String smspackDesc;
        public String smspackExpira;
        public String smspackExpiradays;
        public String bolsapack;
        public String bolsapackDesc;
        public String bolsapackExpira;
        public String bolsapackExpiradays;
        public String datapack;
        public String datapackDesc;
        public String datapackExpira;
        public String datapackExpiradays;

        public String navegacionNacional;
        public String navegacionNacionalDesc;
        public String navegacionNacionalExpira;
        public String navegacionNacionalExpiradays;
        public String bonovoz;
        public String bonovozdesc;
        public String bonovozexp;
        public String bonovozexpdays;
        public String bonosms;
        public String bonosmsdesc;
        public String bonosmsexp;
        public String bonosmsexpdays;
    }

    /**
     * One offer of the offers page. The texts keep their inner HTML; imgUrl is absolute, or empty
     * when the offer has no picture.
     */
    public static class OfertaHolder {
        private String title;
        private String title2;
        private String descripcion;
        private String detail;
        private String imgUrl;

        public String getTitle() {
            return title;
        }

        public String getTitle2() {
            return title2;
        }

        public String getDescripcion() {
            return descripcion;
        }

        public String getDetail() {
            return detail;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }

    /**
     * The saved session: the site's cookies, the phone number it belongs to, the first name the
     * site greets the user with, and the last account data read.
     */
    public static class MapSaveClass {
        private Map<String, String> map;
        private String username;
        private String firsName;
        private AccountData data;

        public Map<String, String> getMap() {
            return map;
        }

        public String getUsername() {
            return username;
        }

        public String getFirsName() {
            return firsName;
        }

        public AccountData getData() {
            return data;
        }
    }

    private static final String USER_AGENT = "Mozilla/5.0 (Window NT 6.1; Win64; x64;rv:25.0) Gecko/20100101 Firefox/25.0";

    // The site's addresses, settings so that a run can point them at this machine.
    static String loginBase = System.getProperty("mi.cubacel.login", "https://mi.cubacel.net:8443");
    static String siteBase = System.getProperty("mi.cubacel.site", "https://mi.cubacel.net");
    static String urlWelcome = loginBase + "/login/jsp/welcome-login.jsp?language=es";
    static String urlLogin = loginBase + "/login/Login";
    static String urlMyAccount = siteBase + "/primary/myaccount";
    static String urlAdelantaSaldo = siteBase + "/primary/adelantasaldo";
    static String urlOfertas = siteBase + "/primary/ofertas";

    private static final String MICUBACELMAPKEY = "MICUBACELMAPKEY";

    private static MapSaveClass map = null;
    private static boolean loaded = false;

    /**
     * Reads the saved session once. If Hawk is not built yet the read is tried again next time.
     */
    private static void load() {
        if (loaded) return;
        try {
            map = Hawk.get(MICUBACELMAPKEY, null);
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void save() {
        try {
            Hawk.put(MICUBACELMAPKEY, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True while there is no logged-in session.
     */
    public static boolean isEmpty() {
        load();
        return map == null;
    }

    public static MapSaveClass get() {
        load();
        return map;
    }

    public static boolean isThisUser(String username) {
        load();
        return map != null && map.username != null && map.username.equals(username);
    }

    /**
     * Drops the session in memory and the saved one.
     */
    public static void reset() {
        map = null;
        loaded = true;
        try {
            Hawk.delete(MICUBACELMAPKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Connection connect(String url, Map<String, String> cookies) {
        return Jsoup.connect(url).timeout(60000)
                .cookies(cookies)
                .ignoreContentType(true)
                .userAgent(USER_AGENT)
                .followRedirects(true);
    }

    /**
     * Opens the login page for its cookies, then posts the phone number and password. The site
     * answers a wrong login with the login form again and its message, which goes to onInfoError.
     * On success the new session replaces any earlier one and is saved.
     */
    public static WifiNautaManager.LOGINSTATUS login(Context context, String username, String password, UpdateInfoListener listener) {
        try {
            Map<String, String> cookies = new HashMap<>();
            Connection.Response resp = connect(urlWelcome, cookies).method(Connection.Method.GET).execute();
            cookies.putAll(resp.cookies());
            resp = connect(urlLogin, cookies)
                    .data("language", "es_ES")
                    .data("username", username)
                    .data("password", password)
                    .method(Connection.Method.POST)
                    .execute();
            cookies.putAll(resp.cookies());
            Document doc = resp.parse();
            String error = extractLoginError(doc);
            if (error != null) {
                if (listener != null) listener.onInfoError(error);
                return WifiNautaManager.LOGINSTATUS.FAIL;
            }
            MapSaveClass msc = new MapSaveClass();
            msc.map = cookies;
            msc.username = username;
            msc.firsName = extractFirstName(doc);
            map = msc;
            loaded = true;
            save();
            if (listener != null) listener.onInfodate(map);
            return WifiNautaManager.LOGINSTATUS.CONNECTED;
        } catch (UnknownHostException e) {
            return WifiNautaManager.LOGINSTATUS.HOSTNOTFOUND;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return WifiNautaManager.LOGINSTATUS.FAIL;
    }

    /**
     * Reads the account page with the saved session. A login form in the answer means the site
     * dropped the session: DISCONNECTED, and the session is kept so it can be renewed.
     */
    public static WifiNautaManager.LOGINSTATUS accountInfo(Context context, UpdateInfoListener listener) {
        load();
        if (map == null) return WifiNautaManager.LOGINSTATUS.FAIL;
        try {
            Connection.Response resp = connect(urlMyAccount, map.map).method(Connection.Method.GET).execute();
            Document doc = resp.parse();
            if (isLoginPage(doc)) {
                if (listener != null) listener.onInfoError("La sesión de Mi Cubacel ha expirado, renueve la sesión.");
                return WifiNautaManager.LOGINSTATUS.DISCONNECTED;
            }
            map.map.putAll(resp.cookies());
            map.data = extractAccountData(doc);
            save();
            if (listener != null) listener.onInfodate(map);
            return WifiNautaManager.LOGINSTATUS.CONNECTED;
        } catch (UnknownHostException e) {
            if (listener != null) listener.onInfoError("No se encontró el servidor de Mi Cubacel.");
            return WifiNautaManager.LOGINSTATUS.HOSTNOTFOUND;
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) listener.onInfoError("Error: " + e.getMessage());
        }
        return WifiNautaManager.LOGINSTATUS.FAIL;
    }

    /**
     * Asks for a credit advance of amount ("1" or "2"): reads the advance form for its hidden
     * fields, posts it with the amount, and reports CONNECTED when the site confirms.
     */
    public static WifiNautaManager.LOGINSTATUS requestSaldoDeuda(Context context, String amount) {
        load();
        if (map == null) return WifiNautaManager.LOGINSTATUS.FAIL;
        try {
            Document doc = connect(urlAdelantaSaldo, map.map).method(Connection.Method.GET).execute().parse();
            if (isLoginPage(doc)) return WifiNautaManager.LOGINSTATUS.DISCONNECTED;
            Element form = doc.select("form:has([name=amount])").first();
            if (form == null) return WifiNautaManager.LOGINSTATUS.FAIL;
            Connection conn = connect(form.absUrl("action"), map.map).method(Connection.Method.POST);
            for (Element input : form.select("input[type=hidden]")) {
                conn.data(input.attr("name"), input.attr("value"));
            }
            conn.data("amount", amount);
            if (isRequestDone(conn.execute().parse())) return WifiNautaManager.LOGINSTATUS.CONNECTED;
        } catch (UnknownHostException e) {
            return WifiNautaManager.LOGINSTATUS.HOSTNOTFOUND;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return WifiNautaManager.LOGINSTATUS.FAIL;
    }

    /**
     * The offers page, read with the saved session's cookies if there is one. Any failure gives an
     * empty list.
     */
    public static List<OfertaHolder> getOferts(Context context) {
        load();
        try {
            Map<String, String> cookies = map != null ? map.map : new HashMap<String, String>();
            return extractOferts(connect(urlOfertas, cookies).method(Connection.Method.GET).execute().parse());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * The site shows its login form again whenever it has no session for the request.
     */
    static boolean isLoginPage(Document doc) {
        return !doc.select("form input[name=password]").isEmpty();
    }

    /**
     * Null when the login went through; else the site's message (".alert"), or a plain one.
     */
    static String extractLoginError(Document doc) {
        if (!isLoginPage(doc)) return null;
        Element alert = doc.select(".alert").first();
        if (alert != null && !alert.text().isEmpty()) return alert.text();
        return "No se pudo iniciar sesión en Mi Cubacel, verifique el número y la contraseña.";
    }

    /**
     * The greeting of the home page ("Bienvenido(a) Juan" in ".user_name") without its salutation.
     */
    static String extractFirstName(Document doc) {
        Element name = doc.select(".user_name").first();
        if (name == null) return null;
        return name.text().replaceFirst("^Bienvenid[oa](\\([oa]\\))?\\s*", "").trim();
    }

    /**
     * The account page: rows "div.mad_row_header" with a label ".col1" and values ".cvalue"
     * (number, main balance, expiry date, debt, credit bonus with its expiry), and each package or
     * bonus as an element with the model's id carrying data-text (amount) and data-info (unit),
     * whose parent holds date_value, expires_date, expires_hours and features_block.
     */
    static AccountData extractAccountData(Document doc) {
        AccountData data = new AccountData();
        data.date = new Date().getTime();
        for (Element row : doc.select("div.mad_row_header")) {
            Element label = row.select(".col1").first();
            Element value = row.select(".cvalue").first();
            if (label == null || value == null) continue;
            String name = label.text().toLowerCase();
            if (name.contains("tel")) {
                data.phoneNumber = value.text();
            } else if (name.contains("saldo principal")) {
                data.credit = value.text().replace("CUC", "").replace("$", "").trim();
            } else if (name.contains("expira")) {
                data.expiraAccount = value.text();
            } else if (name.contains("deuda")) {
                data.saldoDeuda = value.text();
            } else if (name.contains(BonoSaldo.TAG.toLowerCase())) {
                BonoSaldo bono = new BonoSaldo();
                try {
                    bono.parse(row, row, doc);
                } catch (IndexOutOfBoundsException e) {
                    // no expiry column
                }
                if (bono.value != null) {
                    data.bono = amount(bono);
                    data.bonoexp = bono.getExpire();
                }
            }
        }

        UserDataDetail d = detail(doc, PackBasic.TAGVOZ, new PackBasic());
        if (d != null) {
            data.vozpack = amount(d);
            data.vozpackDesc = d.getDescription();
            data.vozpackExpira = d.getExpire();
            data.vozpackExpiradays = d.getExpireOnDays();
        }
        d = detail(doc, PackBasic.TAGSMS, new PackBasic());
        if (d != null) {
            data.smspack = amount(d);
            data.smspackDesc = d.getDescription();
            data.smspackExpira = d.getExpire();
            data.smspackExpiradays = d.getExpireOnDays();
        }
        d = detail(doc, PackBasic.TAGBOLSA, new PackBasic());
        if (d != null) {
            data.bolsapack = amount(d);
            data.bolsapackDesc = d.getDescription();
            data.bolsapackExpira = d.getExpire();
            data.bolsapackExpiradays = d.getExpireOnDays();
        }
        d = detail(doc, PackInternet.TAG, new PackBasic());
        if (d != null) {
            data.datapack = amount(d);
            data.datapackDesc = d.getDescription();
            data.datapackExpira = d.getExpire();
            data.datapackExpiradays = d.getExpireOnDays();
        }
        d = detail(doc, BonusBasic.TAGDATOSNAC, new BonusBasic());
        if (d != null) {
            data.navegacionNacional = amount(d);
            data.navegacionNacionalDesc = d.getDescription();
            data.navegacionNacionalExpira = d.getExpire();
            data.navegacionNacionalExpiradays = d.getExpireOnDays();
        }
        d = detail(doc, BonusBasic.TAGVOZ, new BonusBasic());
        if (d != null) {
            data.bonovoz = amount(d);
            data.bonovozdesc = d.getDescription();
            data.bonovozexp = d.getExpire();
            data.bonovozexpdays = d.getExpireOnDays();
        }
        d = detail(doc, BonusBasic.TAGSMS, new BonusBasic());
        if (d != null) {
            data.bonosms = amount(d);
            data.bonosmsdesc = d.getDescription();
            data.bonosmsexp = d.getExpire();
            data.bonosmsexpdays = d.getExpireOnDays();
        }
        return data;
    }

    /**
     * The package or bonus with this id, or null when the page has none, it has no amount, or its
     * expiry reads "--" (not active).
     */
    private static UserDataDetail detail(Document doc, String id, UserDataDetail detail) {
        Element node = doc.getElementById(id);
        if (node == null) return null;
        detail.parse(node, node.parent(), doc);
        if (detail.value == null || !detail.getActive()) return null;
        return detail;
    }

    /**
     * "120.0" and "MIN" give "120 MIN"; "1.5" and "GB" give "1.5 GB".
     */
    private static String amount(UserDataDetail detail) {
        double value = detail.value;
        String number = value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
        return number + " " + detail.getValueType();
    }

    /**
     * The advance is confirmed with a ".alert-success" block.
     */
    static boolean isRequestDone(Document doc) {
        return !doc.select(".alert-success").isEmpty();
    }

    /**
     * Each "div.offer_block" holds .offer_title, .offer_subtitle, .offer_description,
     * .offer_detail and an optional img.
     */
    static List<OfertaHolder> extractOferts(Document doc) {
        List<OfertaHolder> offers = new ArrayList<>();
        for (Element block : doc.select("div.offer_block")) {
            OfertaHolder offer = new OfertaHolder();
            offer.title = html(block, ".offer_title");
            offer.title2 = html(block, ".offer_subtitle");
            offer.descripcion = html(block, ".offer_description");
            offer.detail = html(block, ".offer_detail");
            Element img = block.select("img").first();
            offer.imgUrl = img != null ? img.absUrl("src") : "";
            offers.add(offer);
        }
        return offers;
    }

    private static String html(Element block, String selector) {
        Element element = block.select(selector).first();
        return element != null ? element.html() : null;
    }
}
