/*
 * Drives a login session against a captive Wi-Fi portal by scraping its HTML forms with Jsoup, and
 * checks whether the device is on the expected network. One shared static map holds the session.
 * common fills it from the portal's start form, login adds the login-page fields and credentials
 * and persists it with Hawk, and logout, refresh and info read from it to build their requests.
 * init must run first because it sets the Context used by setTrustAllCerts and reset, and every
 * network call runs setTrustAllCerts first. The network checks compare the gateway's MAC, read
 * from the ARP table, plus the SSID or BSSID against fixed values.
 */
package com.obtetia.qvacall.qvacall_core.managers;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.obtetia.qvacall.qvacall_core.util.AppPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WifiNautaManager {
    /**
     * Hawk key under which the session map is persisted, wrapped in a MapSaveClass.
     */
    private static String NAUTAMAPKEY = "NAUTAMAPKEY";
    /**
     * Broadcast action that reset sends after it drops the session, so receivers can react to the
     * cleared state.
     */
    public static String RESETWIFIMANAGER = "cu.obtetia.qvacall.qvacall_core.RESETWIFIMANAGER";
    /**
     * Last MAC read by getMacAdressFromGategay; it holds the fallback text when the ARP lookup
     * found nothing.
     */
    public static String latestMac = "";
    /**
     * Written into the session map by login as "Si" or "No" under the key nautaHogar.
     */
    public static boolean NautaHogar = false;
    public static final boolean DEBUG = false;
    /**
     * Shared session state, where null means no session. common replaces it with a fresh map,
     * login adds to it and saves it, and logout, refresh and info read keys from it. A missing key
     * reaches requests as null.
     */
    private static Map<String, String> map;
    /**
     * Remaining-time text from the last refresh, or null when the answer was not usable.
     */
    private static String timeServer;
    /**
     * Replaced with a new UserInfo each time info gets a 200 answer; otherwise it keeps the
     * earlier value.
     */
    private static UserInfo userInfo;
    /**
     * Set only by init; setTrustAllCerts and the reset calls inside login dereference it.
     */
    private static Context context;

    /**
     * Gateway MAC that checkMac accepts as the expected access point.
     */
    public static String WIFIMAC = "98:98:98:98:98:98";
    public static String WIFINAME = "WIFI_ETECSA";

    /**
     * Sets the Context and restores the persisted session, leaving map null when nothing is stored
     * under NAUTAMAPKEY.
     */
    public static void init(Context context) {
        WifiNautaManager.context = context;
        MapSaveClass msc = Hawk.get(NAUTAMAPKEY, null);
        if (msc == null) {
            map = null;
        } else {
            map = msc.getMap();
        }
    }

    /**
     * True when no session map is loaded in memory, whatever is still stored on disk.
     */
    public static boolean isEmpty() {
        return map == null;
    }

    /**
     * Clears the session in memory and in Hawk, then broadcasts RESETWIFIMANAGER; any exception,
     * such as a null context, is printed and swallowed.
     */
    public static void reset(Context context) {
        try {
            map = null;
            Hawk.delete(NAUTAMAPKEY);
            Intent intent = new Intent();
            intent.setAction(RESETWIFIMANAGER);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the username in the persisted copy, not the in-memory map. It returns false when
     * nothing is loaded in memory, and when the stored entry is missing, has no username, or the
     * read throws.
     */
    public static boolean isThisUser(Context context, String username) {
        if (isEmpty()) return false;
        new MapSaveClass();

        MapSaveClass msc;
        try {
            // Reinitialises Hawk with the given context before reading, so the lookup does not
            // depend on earlier setup elsewhere.
            Hawk.init(context).build();
            msc = Hawk.get(NAUTAMAPKEY);
            return msc.map.get("username").equals(username);
        } catch (Exception e) {
            return false;
        }
    }



    /**
     * Callback for refresh. onTimeUpdate gets null when no valid time came back. onTimeError gets
     * 0 for an unknown host and 1 for any other failure.
     */
    public interface UpdateTimeListener {
        void onTimeUpdate(String time);

        void onTimeError(int code);
    }

    /**
     * Callback for logout; bien is true only when the response body is exactly the success
     * callback text.
     */
    public interface CloseListener {
        void OnClose(boolean bien);
    }

    /**
     * Outcome codes returned by the portal calls. CONNECTED only means the request completed, not
     * that the portal accepted it.
     */
    public enum LOGINSTATUS {CONNECTED, DISCONNECTED, HOSTNOTFOUND,SSLFAIL,FAIL,CAPTCHAFAIL};

    /**
     * Ends the session with a POST whose parameters are built into the URL from the saved map. The
     * portal's verdict goes to the listener, while the return value only reports whether the
     * request went through.
     */
    public static LOGINSTATUS logout(CloseListener listener, boolean showprogress) {
        try {
            setTrustAllCerts();
        } catch (Exception e) {
            e.printStackTrace();

            return LOGINSTATUS.SSLFAIL;
        }

        try {

            // Each step appends one parameter from the session map. Because of string
            // concatenation, a key missing from the map shows up as the text null.
            String q1 = "?CSRFHW=" + map.get("CSRFHW");
            String q2 = q1 + "&ATTRIBUTE_UUID=" + map.get("ATTRIBUTE_UUID");
            String q3 = q2 + "&CSRFHW=" + map.get("CSRFHW");
            String q4 = q3 + "&wlanuserip=" + map.get("wlanuserip");
            String q5 = q4 + "&ssid=" + map.get("ssid");
            String q6 = q5 + "&loggerId=" + map.get("loggerId")+"+"+map.get("username");
            String q7 = q6 + "&domain=";
            String q8 = q7 + "&username=" + map.get("username");
            String q9 = q8 + "&wlanacname=" + map.get("wlanacname");
            String q10 = q9 + "&wlanmac=" + map.get("wlanmac");
            String query = q10 + "&remove=1";
            String url = urlLogoutNautaWifi+query;
            Connection.Response res = Jsoup.connect(url)
                    .followRedirects(true)
                    .timeout(30000)
                    .userAgent(ua)
                    .referrer("https://secure.etecsa.net:8443/web/online.do?CSRFHW="+map.get("CSRFHW")+"&")
                    .header("host", "secure.etecsa.net:8443")
                    .header("Accept-Encoding", "gzip, deflate, br")
                    .header("no-cache","no-cache")
                    .header("Connection","keep-alive")
                    .ignoreHttpErrors(true)
                    .ignoreContentType(true)
                    .cookie("JSESSIONID", map.get("JSESSIONID"))
                    .method(Connection.Method.POST).execute();

            // Only a 2xx answer gets its body checked; any other status reports failure to the
            // listener without reading the body.
            if(res.statusCode() >= 200 && res.statusCode() < 300) {

                if (listener != null) {
                    String ss = res.body();
                    if (ss.equals("logoutcallback('SUCCESS');")) {
                        listener.OnClose(true);
                    } else {
                        listener.OnClose(false);
                    }
                }
            }else if (listener != null) {
                listener.OnClose(false);
            }
            // Returned even when the listener was told the logout failed.
            return LOGINSTATUS.CONNECTED;
        } catch (UnknownHostException e) {
            return LOGINSTATUS.HOSTNOTFOUND;

        } catch (Exception e) {

            return LOGINSTATUS.FAIL;
        }
    }

    /**
     * Asks the portal for the remaining time, using the JSESSIONID, CSRFHW, username and op2 that
     * login stored.
     */
    public static LOGINSTATUS refresh(UpdateTimeListener listener) {
        try {
            setTrustAllCerts();
        } catch (Exception e) {
            e.printStackTrace();

            return LOGINSTATUS.SSLFAIL;
        }
        try {
            Connection.Response res = Jsoup.connect(urlInfoNautaWifi)
                    .cookie("JSESSIONID", map.get("JSESSIONID"))
                    .data("CSRFHW",map.get("CSRFHW"))
                    .data("op","getLeftTime")
                    .data("op1", map.get("username"))
                    .data("op2", map.get("op2"))
                    .method(Connection.Method.GET)
                    .execute();
            if (res.statusCode() == 200) {
                String body = res.body();
                // Only a body of exactly eight characters counts as a time. For example, 01:23:45
                // is passed on, while an error page or an empty body becomes null.
                if(body.length() != 8){
                    timeServer = null;
                    if (listener != null) {
                        listener.onTimeUpdate(timeServer);
                    }
                }else{
                    timeServer = body;
                    if (listener != null) {
                        listener.onTimeUpdate(timeServer);
                    }
                }
            } else {
                timeServer = null;
                if (listener != null) {
                    listener.onTimeUpdate(timeServer);
                }
            }
                // Returned for any answer, including a non-200 one, which only shows up as a null
                // time.
                return LOGINSTATUS.CONNECTED;
        } catch (UnknownHostException e) {
            if (listener != null) {
                listener.onTimeError(0);
            }
            return LOGINSTATUS.HOSTNOTFOUND;

        } catch (Exception e) {
            if (listener != null) {
                listener.onTimeError(1);
            }
            return LOGINSTATUS.FAIL;
        }
    }

    /**
     * Full login sequence. common first loads the start form and resets map and urlBase. The
     * form's data is then posted to urlBase to get the session cookie and the login form's hidden
     * fields, and the credentials are posted to the login servlet. The call succeeds only if the
     * login form does not come back. op2 and ATTRIBUTE_UUID are then taken from the page's script
     * data and the map is persisted. Any failure runs reset, so a failed attempt leaves no session
     * behind.
     */
    public static LOGINSTATUS login(String username, String password) {

        try {
            setTrustAllCerts();
        } catch (Exception e) {
            e.printStackTrace();

            return LOGINSTATUS.SSLFAIL;
        }



        try {

                // Discards any previous session, because common always builds a new map.
                common();

                Connection.Response res = null;

                // urlBase now holds the form action that common found, and wlanuserip and
                // wlanparameter come from that form's hidden inputs.
                res = Jsoup.connect(urlBase)
                        .timeout(60000)
                        .ignoreHttpErrors(true)
                        .ignoreContentType(true)
                        .userAgent(ua)
                        .referrer("http://www.google.com")
                        .followRedirects(true)
                        .method(Connection.Method.POST)
                        .data("wlanuserip", map.get("wlanuserip"))
                        .data("wlanparameter", map.get("wlanparameter"))
                        .followRedirects(true)
                        .method(Connection.Method.POST)
                        .execute();

                map.put("nautaHogar", NautaHogar?"Si":"No");

                // This cookie is sent on every later request of the session, by logout, refresh
                // and info.
                map.put("JSESSIONID", res.cookie("JSESSIONID"));

                Document doc = res.parse();

                // When the page has no such form, the select call on null throws, so the attempt
                // ends in reset and FAIL.
                Element formulario = doc.select("form[id='formulario']").first();

                Elements inputs = formulario.select("input[type='hidden']");

                String key;

                for (Element f : inputs) {

                    key = f.attr("id");
                    if (key.equals("")) {
                        key = f.attr("name");
                    }

                    // Keys already taken from the start form win, so this page only adds fields
                    // that were missing.
                    if(!map.containsKey(key)){
                        map.put(key, f.attr("value"));
                    }
                }



                map.put("username", username);
                map.put("password", password);

                // Only the exact upper-case value is rewritten to lower case; other SSIDs are sent
                // unchanged.
                if(map.containsKey("ssid")){
                    if(map.get("ssid").equals("NAUTA_HOGAR")){
                        map.put("ssid", "nauta_hogar");
                    }
                }

                // urlLoginNautaWifi was fixed when the class loaded, so it is built from the
                // initial urlBase, not from the action common just stored.
                res = Jsoup.connect(WifiNautaManager.urlLoginNautaWifi)
                        .header("Accept-Encoding", "gzip, deflate, br")
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .header("Connection", "keep-alive")
                        .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                        .userAgent(ua)
                        .followRedirects(true)
                        .timeout(60000)
                        .cookie("JSESSIONID", map.get("JSESSIONID"))
                        .data("wlanuserip", map.get("wlanuserip"))
                        .data("wlanacname", map.get("wlanacname"))
                        .data("wlanmac", map.get("wlanmac"))
                        .data("firsturl", map.get("firsturl"))
                        .data("ssid", map.get("ssid"))
                        .data("usertype","1")
                        .data("gotopage", map.get("gotopage"))
                        .data("successpage", map.get("successpage"))
                        .data("loggerId", map.get("loggerId"))
                        .data("lang", map.get("lang"))
                        .data("username", username)
                        .data("password", password)
                        .data("CSRFHW", map.get("CSRFHW"))
                        .method(Connection.Method.POST)
                        .execute();


            Document document = res.parse();

            Element formulario2 = document.select("form[id='formulario']").first();
            // The login form coming back is taken as rejected credentials, so the session is
            // dropped and FAIL is returned.
            if(formulario2!=null){
                reset(context);
                return LOGINSTATUS.FAIL;
            }


            if (res.statusCode() == 200) {
                String op2;
                // Element.data() returns the script content of the body, which is where the two
                // tokens are looked for.
                String pre = document.body().data();
                // Takes the text after op2= up to the next double quote; for example, op2=abc123"
                // yields abc123. If no quote follows, substring gets -1 and throws, which leads to
                // reset and FAIL.
                String el = pre.substring(pre.indexOf("op2=") + 4);
                int fin = el.indexOf("\"");
                op2 = el.substring(0, fin);

                String attributeUUID;
                String pre2 = document.body().data();
                // The offset 15 is the length of ATTRIBUTE_UUID=, so the extraction starts at the
                // value.
                String el2 = pre2.substring(pre2.indexOf("ATTRIBUTE_UUID=") + 15);
                fin = el2.indexOf("\"");
                attributeUUID = el2.substring(0, fin);

                map.put("op2", op2);
                map.put("ATTRIBUTE_UUID", attributeUUID);

            }

                // Runs for any status code, so a non-200 answer still persists the map, only
                // without op2 and ATTRIBUTE_UUID.
                saveLoginMap(map);



            return LOGINSTATUS.CONNECTED;
        } catch (UnknownHostException e) {

            reset(context);

            return LOGINSTATUS.HOSTNOTFOUND;

        } catch (Exception e) {

            reset(context);

            e.printStackTrace();

            return LOGINSTATUS.FAIL;
        }
    }

    /**
     * Fetches account details with a POST of the session fields and credentials, then fills
     * userInfo from two tables. With no session, it first loads the start form through common, and
     * the request then has no JSESSIONID.
     */
    public static LOGINSTATUS info(String username, String password) {
        try {
            setTrustAllCerts();
        } catch (Exception e) {
            e.printStackTrace();

            return LOGINSTATUS.SSLFAIL;
        }
        try {

            if (map == null) {
                common();
            }

            map.put("username", username);
            map.put("password", password);

            Connection.Response res = Jsoup.connect(urlInfoNautaWifi)
                    .cookie("JSESSIONID", map.get("JSESSIONID"))
                    .data("wlanuserip", map.get("wlanuserip"))
                    .data("wlanacname", map.get("wlanacname"))
                    .data("wlanmac", map.get("wlanmac"))
                    .data("firsturl", map.get("firsturl"))
                    .data("ssid", map.get("ssid"))
                    .data("usertype", map.get("usertype"))
                    .data("gotopage", map.get("gotopage"))
                    .data("successpage", map.get("successpage"))
                    .data("loggerId", map.get("loggerId"))
                    .data("lang", map.get("lang"))
                    .data("CSRFHW", map.get("CSRFHW"))
                    .data("Enviar", "")
                    .data("username", username)
                    .data("password", password)
                    .method(Connection.Method.POST)
                    .execute();
            if (res.statusCode() == 200) {
                userInfo = new UserInfo();

                Document doc = res.parse();

                // If either table is missing, the following child call throws and the method
                // returns FAIL.
                Element table = doc.select("table[id='sessioninfo']").first();

                // The first child of the table element is expected to hold the rows.
                table = table.child(0);

                Elements trs = table.children();



                // Rows 1 to 3 give balance, date and access area; row 0 is not read.
                userInfo.setSaldo(getValueOnTrSecondChild(trs.get(1)));
                userInfo.setFecha(getValueOnTrSecondChild(trs.get(2)));
                userInfo.setAreaAcceso(getValueOnTrSecondChild(trs.get(3)));

                //sesiontraza
                table = doc.select("table[id='sesiontraza']").first();

                // Session-trace rows are taken from the table's third child element.
                table = table.child(2);

                trs = table.children();

                TrazaWifiNauta traza;

                List<TrazaWifiNauta> trazas = new ArrayList<>();

                for (Element t : trs) {
                    traza = getTrazaOnTrAllChild(t);
                    // Rows with fewer than three cells produce null and are left out of the list.
                    if (traza != null) {
                        trazas.add(traza);
                    }
                }
                userInfo.setTrazas(trazas);
            }

            // Returned for a non-200 answer too, in which case userInfo is not replaced.
            return LOGINSTATUS.CONNECTED;
        } catch (UnknownHostException e) {
            return LOGINSTATUS.HOSTNOTFOUND;
        } catch (Exception e) {
            return LOGINSTATUS.FAIL;
        }
    }

    /**
     * Returns the inner HTML of the row's second cell, or an empty string when the row has fewer
     * than two child elements.
     */
    private static String getValueOnTrSecondChild(Element tr) {
        try {
            return tr.child(1).html();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds one trace from the first three cells in order, or returns null when the row is
     * shorter.
     */
    private static TrazaWifiNauta getTrazaOnTrAllChild(Element tr) {
        try {
            TrazaWifiNauta traza = new TrazaWifiNauta(tr.child(0).html(), tr.child(1).html(), tr.child(2).html());
            return traza;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Starts a session from scratch. It follows redirects from the start URL, which a system
     * property can override, to the portal page and reads the CMCCWLANFORM form. Its action goes
     * into the map and into urlBase, and each hidden input is stored under its id, or its name
     * when the id is empty. A later duplicate key overwrites an earlier one.
     */
    private static void common() throws IOException {
        map = new HashMap<>();

        Connection.Response res = null;


        res = Jsoup.connect(System.getProperty("nauta.wifi.start", "http://1.1.1.1"))
                .timeout(60000)
                .header("Accept-Encoding", "gzip, deflate, br")
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("Connection", "keep-alive")
                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                .followRedirects(true)
                .userAgent(ua)
                .referrer("http://www.google.com")
                .method(Connection.Method.GET)
                .execute();

        Document document = res.parse();
        // A missing form makes the next line throw NullPointerException, which callers catch as a
        // generic failure.
        Element fm = document.select("form[name='CMCCWLANFORM']").first();
        map.put("action", fm.attr("action"));
        urlBase = fm.attr("action");

        Elements fs = fm.select("input[type='hidden']");

        String key;

        for (Element f : fs) {
            key = f.attr("id");
            if (key.equals("")) {
                key = f.attr("name");
            }

            map.put(key, f.attr("value"));
        }

    }

    /**
     * One session-trace row, holding the inner HTML of its first three cells in row order.
     */
    public static class TrazaWifiNauta {
        private String desde;
        private String hasta;
        private String tiempo;

        public TrazaWifiNauta(String desde, String hasta, String tiempo) {
            this.setDesde(desde);
            this.setHasta(hasta);
            this.setTiempo(tiempo);
        }


        public String getDesde() {
            return desde;
        }

        public void setDesde(String desde) {
            this.desde = desde;
        }

        public String getHasta() {
            return hasta;
        }

        public void setHasta(String hasta) {
            this.hasta = hasta;
        }

        public String getTiempo() {
            return tiempo;
        }

        public void setTiempo(String tiempo) {
            this.tiempo = tiempo;
        }
    }

    /**
     * Writes a one-entry map with saveLoginMap and reads it with loadLoginMap, returning true only
     * when the size and the data value match. Saving replaces whatever session map is stored under
     * NAUTAMAPKEY.
     */
    public static boolean testSaveLoad() {
        Map<String, String> map = new HashMap<>();
        map.put("data", "test");
        saveLoginMap(map);
        Map<String, String> map2 = loadLoginMap();
        return (map2.size() == map.size()) && map2.containsKey("data") && map2.get("data").equals(map.get("data"));
    }

    /**
     * The map is wrapped in MapSaveClass so Hawk stores and returns it as a single object.
     */
    private static void saveLoginMap(Map<String, String> map) {
        MapSaveClass msc = new MapSaveClass();
        msc.setMap(map);
        Hawk.put(NAUTAMAPKEY, msc);
    }

    /**
     * Holder that lets Hawk and Gson serialise the session map as one object.
     */
    public static class MapSaveClass {
        private Map<String, String> map;

        public Map<String, String> getMap() {
            return map;
        }

        public void setMap(Map<String, String> map) {
            this.map = map;
        }
    }

    /**
     * Reads a JSON-serialised MapSaveClass from the app preferences key default_login_map and
     * returns null when that key is absent.
     */
    private static Map<String, String> loadLoginMap() {
        String json = AppPreferences.getPreferences().getString("default_login_map", null);
        if (json == null) {
            return null;
        }
        Gson gson = new Gson();
        MapSaveClass msc = gson.fromJson(json, MapSaveClass.class);
        return msc.getMap();
    }

    /**
     * Account details parsed by info; the strings are table cell inner HTML, not cleaned text.
     */
    public static class UserInfo {
        private String saldo;
        private String fecha;
        private String areaAcceso;
        private List<TrazaWifiNauta> trazas;

        public UserInfo() {
        }

        public String getSaldo() {
            return saldo;
        }

        public void setSaldo(String saldo) {
            this.saldo = saldo;
        }

        public String getFecha() {
            return fecha;
        }

        public void setFecha(String fecha) {
            this.fecha = fecha;
        }

        public String getAreaAcceso() {
            return areaAcceso;
        }

        public void setAreaAcceso(String areaAcceso) {
            this.areaAcceso = areaAcceso;
        }

        public List<TrazaWifiNauta> getTrazas() {
            return trazas;
        }

        public void setTrazas(List<TrazaWifiNauta> trazas) {
            this.trazas = trazas;
        }
    }

    /**
     * Portal root, which the nauta.wifi.portal system property can override.
     */
    public static String urlMainNautaWifi = System.getProperty("nauta.wifi.portal", "https://secure.etecsa.net:8443/");

    /**
     * Starts as the portal root and is later reassigned by common. The URLs below are computed
     * once at class load and do not follow that change.
     */
    public static String urlBase = urlMainNautaWifi;

    public static String urlpreLoginNautaWifi = urlBase + "/nauta_etecsa/LoginURL/pc_login.jsp";

    public static String urlLoginNautaWifi = urlBase + "/LoginServlet";

    public static String urlLogoutNautaWifi = urlBase+ "LogoutServlet";

    public static String urlInfoNautaWifi = urlBase+ "/EtecsaQueryServlet";

    /**
     * With confiar set, which is the default, it sets the TLS protocol list and points the trust
     * store at a file in the app's files directory. This dereferences context, so calling before
     * init throws and callers return SSLFAIL. Otherwise it installs a trust manager with empty
     * checks and a custom hostname verifier as HttpsURLConnection defaults.
     */
    public static void setTrustAllCerts(){


        if(confiar){
            System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");

            String trustStorePath = new File(context.getFilesDir(), "etecsactr.jks").getAbsolutePath();
            System.setProperty("javax.net.ssl.trustStore", trustStorePath);
            System.setProperty("javax.net.ssl.keyStorePassword", "KEYSTORE_PASSWORD");


        }else{

            // Create a trust manager that does not validate certificate chains
            TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            return new java.security.cert.X509Certificate[]{};
                        }

                        public void checkClientTrusted(X509Certificate[] chain,
                                                       String authType) {
                        }

                        public void checkServerTrusted(X509Certificate[] chain,
                                                       String authType) {
                        }
                    }
            };

            // Install the all-trusting trust manager
            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustAllCerts, new java.security.SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

                    public boolean verify(String hostname, SSLSession session) {
                        return hostname.toString() != "hhh";
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Chooses the branch in setTrustAllCerts; true uses the trust-store file.
     */
    static boolean confiar = true;

    /**
     * User agent sent on the portal requests.
     */
    static String ua = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_6_8) AppleWebKit/534.30 (KHTML, like Gecko) Chrome/12.0.742.122 Safari/534.30";

    /**
     * Without a BSSID list, only a matching SSID can make this return true.
     */
    public static boolean checkOnWIFISafe(Context context,WifiManager wm) {
        return checkOnWIFISafe(context, wm, null);
    }

    /**
     * With a matching SSID, given bare or inside quotes since Android may return it quoted, the
     * result is the gateway MAC check. Otherwise it is true when the current BSSID matches any
     * entry in bssids, and false when nothing matches or the list is empty or null. For example,
     * with an SSID of "other", bssids of [a, b] and a BSSID of b, the first pass sets false and
     * the second returns true. An exception returns whatever out held, which is true if checkMac
     * itself threw.
     */
    public static boolean checkOnWIFISafe(Context context,WifiManager wm, List<String> bssids) {
        boolean out = true;
        try {
            out = checkMac(wm);

            if (wm.getConnectionInfo().getSSID().toString().equals(WifiNautaManager.WIFINAME)||wm.getConnectionInfo().getSSID().toString().equals("\""+WifiNautaManager.WIFINAME+"\"")){
                return out;
            }
            if(bssids == null || bssids.isEmpty()){
                return false;
            }

            String bss = wm.getConnectionInfo().getBSSID();

            for (String s : bssids){
                if(!(bss.equals(s)||bss.equals("\""+s+"\""))){
                    out = false;
                }else {
                    return true;
                }
            }
        }catch (Exception e){

        }
        return out;
    }

     /**
      * True only when the gateway's ARP entry equals WIFIMAC exactly, case included.
      */
     public static boolean checkMac(WifiManager wm){
         String mac = getMacAdressFromGategay(wm);
         if(mac.equals(WIFIMAC)){
             return true;
         }else{
             return false;
         }

     }

    /**
     * Converts the DHCP gateway integer to dotted form, looks up its MAC in the ARP table and
     * records the result in latestMac.
     */
    public static String getMacAdressFromGategay(WifiManager wm){
       latestMac =  getMacAddressFromIP(convertToStringIp(wm.getDhcpInfo().gateway));

         return latestMac;
     }

    /**
     * Looks up the MAC address of the given IP in the ARP table.
     * @param  ipAddr
     * @return mac
     */
    public static String getMacAddressFromIP(@NonNull String ipAddr)
    {
        Log.i("IPScanning","Scan was started!");
        BufferedReader br=null;
        try {
            br=new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line=br.readLine())!=null)
            {
                // Splits on runs of spaces. Column 0 is the IP and column 3 the hardware address,
                // and the header line drops out because its fourth token does not match the MAC
                // pattern.
                String[] splitted=line.split(" +");
                if(splitted!=null && splitted.length>=4)
                {
                    String ip=splitted[0];
                    String mac=splitted[3];
                    // The pattern takes any six two-character groups separated by colons, and the
                    // IP has to match exactly, ignoring case.
                    if (mac.matches("..:..:..:..:..:..")&& ip.equalsIgnoreCase(ipAddr))
                    {
                        return mac;
                    }
                }
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The fallback has only four groups, so it can never equal a six-group WIFIMAC, and
        // checkMac is false when the lookup fails.
        return "00:00:00:00";
    }

    /**
     * Converts a little-endian IPv4 address to dotted notation.
     * @param gateway
     * @return
     */
    public static String convertToStringIp(int gateway){
        // The lowest byte is the first octet. For example, 0x0101A8C0 gives C0=192, A8=168, 01=1
        // and 01=1, that is 192.168.1.1. Masking after the arithmetic shift drops any sign bits.
        String ip=
                (gateway & IP_SEGMENT_MASK) + "." +
                        (gateway >> EIGHT & IP_SEGMENT_MASK)
                        + "." + (gateway >> SXITEEN & IP_SEGMENT_MASK) +
                        "." + (gateway >> TWENTY_FOUR & IP_SEGMENT_MASK);
        return ip;
    }

    /**
     * Shift distances and byte mask used by convertToStringIp.
     */
    private static final int TWENTY_FOUR = 24;
    private static final int SXITEEN = 16;
    private static final int EIGHT = 8;
    private static final int IP_SEGMENT_MASK = 0xFF;
}
