/*
 * Drives a web portal by scraping its HTML with Jsoup: it logs a user in, reads account data,
 * submits recharge, transfer and password forms, and pages through usage history. All state is
 * static and shared: one MapSaveClass holds the session cookies, the pending credentials, two CSRF
 * tokens and the last parsed account data, and Hawk persists it under a single key. The expected
 * order is init, then login (fetch the login page), then getCatcha (fetch the image), then
 * executeLogin (post the form with the typed captcha). Every later call reuses the stored cookies,
 * and each form submission first GETs its page for a fresh token and then POSTs. Each call returns
 * a LOGINSTATUS and also reports through an optional listener, invoked synchronously before the
 * call returns.
 */
package com.obtetia.qvacall.qvacall_core.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.orhanobut.hawk.Hawk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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

/**
 * Every member is static, so one session exists per process, and concurrent callers share and
 * overwrite the same MapSaveClass.
 */
public class PortalNautaManager {

    private static Context context;

    /**
     * Session record saved to Hawk as one value. It holds the cookie map from the first login GET,
     * the username and password kept until executeLogin posts them (transfer and rechargeNH later
     * send the stored password again), one token for the login form, one for the history month
     * form, and the last parsed account data.
     */
    public static class MapSaveClass {
        /**
         * Cookies taken from the login page response. Every later request sends this map, and only
         * login replaces it.
         */
        private Map<String, String> map;
        /**
         * Set by executeLogin and by info. The history methods write their results into this
         * object and dereference it, so one of those two calls must have run first.
         */
        private INFOUSERSTRUCT data;
        private String tempUsername;
        private String tempPass;
        /**
         * Token read from the login form by login and posted back by executeLogin.
         */
        private String csfr;
        /**
         * Token read from the history month form by historyGetMonths. The summary and detail list
         * POSTs send it, so it is null until historyGetMonths has succeeded.
         */
        private String csfrMonts;

        public Map<String, String> getMap() {
            return map;
        }

        public void setMap(Map<String, String> map) {
            this.map = map;
        }

        public INFOUSERSTRUCT getData() {
            return data;
        }

        public void setData(INFOUSERSTRUCT data) {
            this.data = data;
        }

        public String getTempUsername() {
            return tempUsername;
        }

        public void setTempUsername(String tempUsername) {
            this.tempUsername = tempUsername;
        }

        public String getTempPass() {
            return tempPass;
        }

        public void setTempPass(String tempPass) {
            this.tempPass = tempPass;
        }

        public String getCsfr() {
            return csfr;
        }

        public void setCsfr(String csfr) {
            this.csfr = csfr;
        }

        public String getCsfrMonts() {
            return csfrMonts;
        }

        public void setCsfrMonts(String csfrMonts) {
            this.csfrMonts = csfrMonts;
        }
    }

    /**
     * Callback pair. onInfodate gets null after login steps and form actions, and gets the parsed
     * account object after info and the history calls. onInfoError gets text cut out of the portal
     * page or a fixed fallback string.
     */
    public interface UpdateInfoListener{
        void onInfodate(INFOUSERSTRUCT data);
        void onInfoError(String error);
    }

    private static final boolean DEBUG = false;

    /**
     * Browser identification string sent as the User-Agent on every request.
     */
    private static final String USER_AGENT="Mozilla/5.0 (Window NT 6.1; Win64; x64;rv:25.0) Gecko/20100101 Firefox/25.0";

    // The portal's address, a setting so that a run can point it at this machine.
    public static String portalBase = System.getProperty("nauta.portal.user", "https://www.portal.nauta.cu");
    /**
     * These URLs are built once, when the class is loaded, from portalBase. Changing portalBase
     * later does not change them.
     */
    static String urlLogin = portalBase + "/user/login/es-es";
    static String urlLogout = portalBase + "/user/logout";
    static String infouser = portalBase + "/useraaa/user_info";
    static String recharge = portalBase + "/useraaa/recharge_account";
    static String rechargeNH = portalBase + "/useraaa/transfer_nautahogarpaid";
    static String transfer = portalBase + "/useraaa/transfer_balance";
    static String changePass = portalBase + "/useraaa/change_password";
    static String changeEmailPass = portalBase + "/email/change_password";


    /**
     * History page bases. They are used as full page URLs, and as prefixes to which "_summary" or
     * "_list/..." is appended.
     */
    static String historyConn= portalBase + "/useraaa/service_detail";
    static String historyRecharge= portalBase + "/useraaa/recharge_detail";
    static String historyTransfer= portalBase + "/useraaa/transfer_detail";
    static String historyNH= portalBase + "/useraaa/nautahogarpaid_detail";

    /**
     * Callers should pass these exact strings to the history methods, because
     * historyGetDetailsList picks its row parser by equals comparison against them.
     */
    public static String getHistoryConnUrl() {
        return historyConn;
    }

    public static String getHistoryRechargeUrl() {
        return historyRecharge;
    }

    public static String getHistoryTranferUrl() {
        return historyTransfer;
    }

    public static String getHistoryFondoNH() {
        return historyNH;
    }

    /**
     * Null means no session, either before init or after reset. Only login creates one on demand;
     * other methods read it without a null check and so require init or login first.
     */
    private static MapSaveClass map = null;

    /**
     * Reports only whether the session object exists. After init it is always non-null, even when
     * it holds no cookies yet.
     */
    public static boolean isEmpty(){
        if(map == null)
            return true;
        else
            return false;
    }

    private static String NAUTAMAPKEY="PORTALNAUTAMAPKEY";

    /**
     * Restores the persisted session, or starts an empty one, and then installs the HTTPS socket
     * factory. If anything throws, a fresh empty session replaces whatever was loaded.
     */
    public static void init(Context _context){
        context = _context;
        try {
            // With null as the default, Hawk returns null when nothing has been stored yet.
            MapSaveClass msc = Hawk.get(NAUTAMAPKEY, null);
            if (msc == null){
                map = new MapSaveClass();
            } else {
                map = msc;
            }
            setTrustAllCerts();
        } catch (Exception e){
            e.printStackTrace();
            map = new MapSaveClass();
        }
    }

    /**
     * Clears both the in-memory and the persisted session. Afterwards every method except login
     * needs a new init or login.
     */
    public static void reset(){
        map = null;
        Hawk.delete(NAUTAMAPKEY);
    }

    /**
     * Persists the whole object, including cookies, temporary credentials and tokens, so a restart
     * can resume the session.
     */
    private static void saveLoginMap(MapSaveClass obj){
        Hawk.put(NAUTAMAPKEY,obj);
    }

    public static MapSaveClass get(){
        return map;
    }

    /**
     * First login stage. It GETs the login page, keeps its cookies and CSRF token together with
     * the given credentials, and persists them. CONNECTED here means the form was fetched, not
     * that the user is authenticated; the credentials are only sent later by executeLogin.
     */
    public static WifiNautaManager.LOGINSTATUS login(String username,String password,UpdateInfoListener listener) {
        Connection conn = null;
        try {
            conn = Jsoup.connect(urlLogin).timeout(60000)
                    .ignoreContentType(true)
                    .userAgent(USER_AGENT)
                    .referrer("http://www.google.com")
                    .followRedirects(true)
                    .method(Connection.Method.GET);
            // Redirects are followed, so the cookies and the form come from the final page of the
            // chain.
            Connection.Response resp = conn.execute();
            //------------------- primera conexión
            if(map == null) {
                map = new MapSaveClass();
            }
            map.setTempPass(password);
            map.setTempUsername(username);
            // Replaces the cookie map wholesale, so getCatcha and executeLogin go out with the
            // same cookies as this page load.
            map.setMap(resp.cookies());
            Document doc = resp.parse();
            Element formInfo = doc.select("form[name='login']").first();
            String csfr = formInfo.select("input[name='csrf']").first().attr("value");
            map.setCsfr(csfr);
            saveLoginMap(map);
            if(listener != null){
                // Null is passed because no account data exists yet at this stage.
                listener.onInfodate(null);
            }

            return WifiNautaManager.LOGINSTATUS.CONNECTED;
        } catch (UnknownHostException e){
            reset();
            return WifiNautaManager.LOGINSTATUS.HOSTNOTFOUND;
        } catch (IOException e) {
            reset();
            e.printStackTrace();
        }

        return WifiNautaManager.LOGINSTATUS.FAIL;
    }

    /**
     * Fetches the captcha image with the session cookies. The query string is the current time in
     * milliseconds, so each call requests a distinct URL. The method returns null on a network
     * error, and BitmapFactory also yields null when the bytes are not a decodable image.
     */
    public static Bitmap getCatcha(){
        Connection conn = null;
        try {
            conn = Jsoup.connect(portalBase + "/captcha/?"+new Date().getTime())
                    .cookies(map.getMap())
                    .timeout(60000)
                    .ignoreContentType(true)
                    .userAgent(USER_AGENT)
                    .referrer("http://www.google.com")
                    .followRedirects(true)
                    .method(Connection.Method.GET);
            Connection.Response resp = conn.execute();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(resp.bodyAsBytes());
            // Decodes the whole body. The offset is 0 and the length is that of the copied array,
            // so every byte is passed to the decoder.
            Bitmap b1 = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
            return b1;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Second login stage. It POSTs the stored token, username and password together with the
     * captcha the user typed. The response is parsed into account data and stored even when login
     * fails. Success means no error script and no login form on the returned page.
     */
    public static WifiNautaManager.LOGINSTATUS executeLogin(String captcha,UpdateInfoListener listener) {
        Connection conn = null;
        try {
            conn = Jsoup.connect(urlLogin).cookies(map.getMap())
                    .timeout(60000)
                    .ignoreContentType(true)
                    .userAgent(USER_AGENT)
                    .referrer("http://www.google.com")
                    .followRedirects(true)
                    .data("csrf", map.getCsfr())
                    .data("login_user", map.getTempUsername())
                    .data("password_user", map.getTempPass())
                    .data("captcha", captcha)
                    .data("btn_submit","")
                    .method(Connection.Method.POST);
            Connection.Response resp = conn.execute();
            Document doc = resp.parse();
            INFOUSERSTRUCT infouserstruct =extractUserInfo(doc);
            map.setData(infouserstruct);
            String html = doc.outerHtml();
            // The portal reports errors through a toastr.error call in the page. Example: for
            // ...toastr.error('<ul><li class="msg_error">Bad code</li>..., lastIndexOf finds the
            // last call, the fixed prefix length is skipped, and the text up to the next '<' gives
            // "Bad code".
            if(html.contains("toastr.error")) {
                int start = html.lastIndexOf("toastr.error");
                String subHtml = html.substring(start + ("toastr.error('<ul><li class=\"msg_error\">").length());
                int finish = subHtml.indexOf("<");
                String message = subHtml.substring(0, finish);
                // When a sub-message element exists, its text replaces the main message, and it is
                // taken from the last occurrence the same way, by skipping its prefix and cutting
                // at '<'.
                if (html.contains("class=\"sub-message\"")) {
                    start = html.lastIndexOf("sub-message");
                    subHtml = html.substring(start + ("sub-message\">").length());
                    finish = subHtml.indexOf("<");
                    message = subHtml.substring(0, finish);
                }
                if(listener != null){
                    listener.onInfoError(message);
                }

                return WifiNautaManager.LOGINSTATUS.FAIL;
            }

            // No login form on the result page is taken as being logged in. If the form is still
            // there but no error script was found, the method falls through to FAIL without any
            // listener call.
            if (doc.select("form[name='login']").size() == 0) {
                saveLoginMap(map);
                if(listener != null){
                    listener.onInfodate(null);
                }
                return WifiNautaManager.LOGINSTATUS.CONNECTED;
            }
        } catch (UnknownHostException e){
            reset();
            return WifiNautaManager.LOGINSTATUS.HOSTNOTFOUND;
        } catch (IOException e) {
            reset();
            e.printStackTrace();
        }

        return WifiNautaManager.LOGINSTATUS.FAIL;
    }

    /**
     * Reads the account page with the current cookies. A parsed username counts as a live session,
     * and the data is then stored and passed to the listener. A missing username or a network
     * error returns FAIL without calling the listener.
     */
    public static WifiNautaManager.LOGINSTATUS info(UpdateInfoListener listener) {
        Connection conn = null;
        try {
            conn = Jsoup.connect(infouser).timeout(60000).cookies(map.getMap()).ignoreContentType(true)
                    .userAgent(USER_AGENT)
                    .referrer("http://www.google.com")
                    .followRedirects(true)
                    .method(Connection.Method.GET);
            Connection.Response resp = conn.execute();
            Document doc = resp.parse();
            INFOUSERSTRUCT infouserstruct =extractUserInfo(doc);
            // ussaername is set once at least one matching block exists. processBlock returns an
            // empty string rather than null when a block has no p element, so an empty username
            // still counts here.
            if(infouserstruct.ussaername != null) {
                map.setData(infouserstruct);
                if(listener != null){
                    listener.onInfodate(infouserstruct);
                }

                return WifiNautaManager.LOGINSTATUS.CONNECTED;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return WifiNautaManager.LOGINSTATUS.FAIL;
    }

    /**
     * Two steps: a GET of the recharge page to read the form token, then a POST of the code with
     * that token. The broad Exception catch turns a missing form, which gives a null element, into
     * the same fixed error message as a network failure.
     */
    public static WifiNautaManager.LOGINSTATUS recharges(String recharge_code,UpdateInfoListener listener){
        try {

            Document doc = Jsoup.connect(recharge).timeout(60000).ignoreContentType(true)
                    .userAgent(USER_AGENT)
                    .referrer("http://www.google.com")
                    .followRedirects(true)
                    .cookies(map.getMap())
                    .method(Connection.Method.GET).execute().parse();
            Element fomrElement = doc.select("form[name='recharge_acount']").first();
            Element csfrElement= fomrElement.select("input[name='csrf']").first();
            if(csfrElement == null){
                if(listener != null){
                    listener.onInfoError("Error al recargar");
                }
                return WifiNautaManager.LOGINSTATUS.FAIL;
            }
            String csfr = csfrElement.attr("value");

            Document recharges = Jsoup.connect(recharge).cookies(map.getMap()).timeout(60000).ignoreContentType(true)
                    .userAgent(USER_AGENT)
                    .referrer("http://www.google.com")
                    .followRedirects(true)
                    .data("csrf",csfr)
                    .data("recharge_code",recharge_code)
                    .data("btn_submit","")
                    .method(Connection.Method.POST).execute().parse();

            // Element.data() collects the contents of script and style nodes, not visible text.
            // The toastr.error call sits in an inline script, so it is found here, whereas
            // executeLogin searches the full outerHtml.
            String html = recharges.body().data();
            if(html.contains("toastr.error")) {
                int start = html.lastIndexOf("toastr.error");
                String subHtml = html.substring(start + ("toastr.error('<ul><li class=\"msg_error\">").length());
                int finish = subHtml.indexOf("<");
                String message = subHtml.substring(0, finish);
                if(listener != null){
                    listener.onInfoError(message);
                }

                return WifiNautaManager.LOGINSTATUS.FAIL;
            }else{
                if(listener != null){
                    listener.onInfodate(null);
                }
                return WifiNautaManager.LOGINSTATUS.CONNECTED;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if(listener != null){
                listener.onInfoError("Error al recargar");
            }
        }catch (Exception e){
            e.printStackTrace();
            if(listener != null){
                listener.onInfoError("Error al recargar");
            }
        }
        return WifiNautaManager.LOGINSTATUS.FAIL;
    }

    /**
     * Reads the token from the form named recharge_acount on the recharge page, then POSTs to the
     * transfer URL. The POST carries the amount, the destination account, the stored login
     * password and action=checkdata. Only IOException is caught here.
     */
    public static WifiNautaManager.LOGINSTATUS transfer(String amount,String id_cuenta,UpdateInfoListener listener){
        try {

            Document doc = Jsoup.connect(recharge).timeout(60000).ignoreContentType(true)
                    .userAgent(USER_AGENT).followRedirects(true).referrer("http://www.google.com")
                    .cookies(map.getMap()).method(Connection.Method.GET).execute().parse();

            Element fomrElement = doc.select("form[name='recharge_acount']").first();
            if (fomrElement == null) {
                if (listener != null) {
                    listener.onInfoError("Información no encontrada. ");
                }

                return WifiNautaManager.LOGINSTATUS.FAIL;
            }
            Element csfrElement = fomrElement.select("input[name='csrf']").first();

            String csfr = csfrElement.attr("value");

            // The POSTs in the form-action methods use a 30-second timeout, while their preceding
            // GETs use 60 seconds.
            Document recharges = Jsoup.connect(transfer).cookies(map.getMap()).timeout(30000).ignoreContentType(true)
                    .userAgent(USER_AGENT).followRedirects(true).referrer("http://www.google.com")
                    .data("csrf",csfr).data("transfer", amount).data("password_user", map.getTempPass())
                    .data("id_cuenta", id_cuenta).data("action", "checkdata").data("btn_submit","")
                    .method(Connection.Method.POST).execute().parse();

            String html = recharges.body().data();
            if(html.contains("toastr.error")) {
                int start = html.lastIndexOf("toastr.error");
                String subHtml = html.substring(start + ("toastr.error('<ul><li class=\"msg_error\">").length());
                int finish = subHtml.indexOf("<");
                String message = subHtml.substring(0, finish);
                if(listener != null){
                    listener.onInfoError(message);
                }

                return WifiNautaManager.LOGINSTATUS.FAIL;
            }else{
                if(listener != null){
                    listener.onInfodate(null);
                }
                return WifiNautaManager.LOGINSTATUS.CONNECTED;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if(listener != null){
                listener.onInfoError("Error al transferir");
            }
            return WifiNautaManager.LOGINSTATUS.FAIL;
        }
    }

    /**
     * Same two-step pattern as transfer, but both the GET and the POST use the rechargeNH URL. The
     * token comes from the form named form_state, and no destination account is sent.
     */
    public static WifiNautaManager.LOGINSTATUS rechargeNH(String amount,UpdateInfoListener listener){
        try {

            Document doc = Jsoup.connect(rechargeNH).timeout(60000).ignoreContentType(true)
                    .userAgent(USER_AGENT).followRedirects(true).referrer("http://www.google.com")
                    .cookies(map.getMap()).method(Connection.Method.GET).execute().parse();

            Element fomrElement = doc.select("form[name='form_state']").first();
            if (fomrElement == null) {
                if (listener != null) {
                    listener.onInfoError("Información no encontrada. ");
                }

                return WifiNautaManager.LOGINSTATUS.FAIL;
            }
            String csfr = fomrElement.select("input[name='csrf']").first().attr("value");

            Document recharges = Jsoup.connect(rechargeNH).cookies(map.getMap()).timeout(30000).ignoreContentType(true)
                    .userAgent(USER_AGENT).followRedirects(true).referrer("http://www.google.com")
                    .data("csrf",csfr).data("transfer", amount).data("password_user", map.getTempPass())
                    .data("action", "checkdata").data("btn_submit","")
                    .method(Connection.Method.POST).execute().parse();

            String html = recharges.body().data();
            if(html.contains("toastr.error")) {
                int start = html.lastIndexOf("toastr.error");
                String subHtml = html.substring(start + ("toastr.error('<ul><li class=\"msg_error\">").length());
                int finish = subHtml.indexOf("<");
                String message = subHtml.substring(0, finish);
                if(listener != null){
                    listener.onInfoError(message);
                }

                return WifiNautaManager.LOGINSTATUS.FAIL;
            }else{
                if(listener != null){
                    listener.onInfodate(null);
                }
                return WifiNautaManager.LOGINSTATUS.CONNECTED;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if(listener != null){
                listener.onInfoError("Error al transferir");
            }
            return WifiNautaManager.LOGINSTATUS.FAIL;
        }
    }

    /**
     * Fetches a token from the change_password form, then POSTs the old password and the new one.
     * The new value is sent both as new_password and as repeat_new_password, so the repeat field
     * always matches.
     */
    public static WifiNautaManager.LOGINSTATUS changePass(String password,String new_password ,UpdateInfoListener listener){
        try {

            Document doc = Jsoup.connect(changePass).timeout(60000).ignoreContentType(true)
                    .userAgent(USER_AGENT).followRedirects(true).referrer("http://www.google.com")
                    .cookies(map.getMap()).method(Connection.Method.GET).execute().parse();

            Element fomrElement = doc.select("form[name='change_password']").first();
            if(fomrElement == null){
                if(listener != null){
                    listener.onInfoError("Información no encontrada. ");
                }

                return WifiNautaManager.LOGINSTATUS.FAIL;
            }
            String csfr = fomrElement.select("input[name='csrf']").first().attr("value");


            Document recharges = Jsoup.connect(changePass).cookies(map.getMap()).timeout(30000).ignoreContentType(true)
                    .userAgent(USER_AGENT).followRedirects(true).referrer("http://www.google.com")
                    .data("csrf",csfr).data("new_password", new_password).data("old_password", password)
                    .data("repeat_new_password", new_password).data("btn_submit","")
                    .method(Connection.Method.POST).execute().parse();

            String html = recharges.body().data();
            if(html.contains("toastr.error")) {
                int start = html.lastIndexOf("toastr.error");
                String subHtml = html.substring(start + ("toastr.error('<ul><li class=\"msg_error\">").length());
                int finish = subHtml.indexOf("<");
                String message = subHtml.substring(0, finish);

                // When the portal returns only its generic validation message, the detail is taken
                // from the last sub-message list item instead. Example: with <li
                // class="sub-message">Too short</li> last in the script data, the message becomes
                // "Too short".
                if("Se han detectado algunos errores de validación de la información.".equals(message)){
                    html = recharges.body().data();
                    start = html.lastIndexOf("<li class=\"sub-message\">");
                    subHtml = html.substring(start + "<li class=\"sub-message\">".length());
                    finish = subHtml.indexOf("<");
                    message = subHtml.substring(0, finish);
                }


                if(listener != null){
                    listener.onInfoError(message);
                }

                return WifiNautaManager.LOGINSTATUS.FAIL;
            }else{
                if(listener != null){
                    listener.onInfodate(null);
                }
                return WifiNautaManager.LOGINSTATUS.CONNECTED;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if(listener != null){
                listener.onInfoError("Error al enviar información");
            }
            return WifiNautaManager.LOGINSTATUS.FAIL;
        }
    }

    /**
     * Same flow as changePass against the email password page, with one extra step: the GET
     * response is first checked for an error script, so a page that refuses access ends the call
     * before any form lookup or POST.
     */
    public static WifiNautaManager.LOGINSTATUS changeEmail(String password,String new_password ,UpdateInfoListener listener){
        try {

            Document doc = Jsoup.connect(changeEmailPass).timeout(60000).ignoreContentType(true)
                    .userAgent(USER_AGENT).followRedirects(true).referrer("http://www.google.com")
                    .cookies(map.getMap()).method(Connection.Method.GET).execute().parse();

            String html = doc.body().data();
            if(html.contains("toastr.error")){
                int start = html.lastIndexOf("toastr.error");
                String subHtml = html.substring(start + ("toastr.error('<ul><li class=\"msg_error\">").length());
                int finish = subHtml.indexOf("<");
                String message = subHtml.substring(0, finish);
                if("Usted no tiene permisos para acceder a la operación.".equals(message)) {
                    if (listener != null) {
                        listener.onInfoError("Clave actual incorrecta");
                    }
                }
                if(listener != null){
                    listener.onInfoError(message);
                }

                return WifiNautaManager.LOGINSTATUS.FAIL;
            }

            Element fomrElement = doc.select("form[name='change_password']").first();
            if(fomrElement == null){
                if(listener != null){
                    listener.onInfoError("Informacion no encontrada. ");
                }

                return WifiNautaManager.LOGINSTATUS.FAIL;
            }
            String csfr = fomrElement.select("input[name='csrf']").first().attr("value");


            Document recharges = Jsoup.connect(changeEmailPass).cookies(map.getMap()).timeout(30000).ignoreContentType(true)
                    .userAgent(USER_AGENT).followRedirects(true).referrer("http://www.google.com")
                    .data("csrf",csfr).data("new_password", new_password).data("old_password", password)
                    .data("repeat_new_password", new_password).data("btn_submit","")
                    .method(Connection.Method.POST).execute().parse();

            html = recharges.body().data();
            if(html.contains("toastr.error")) {
                int start = html.lastIndexOf("toastr.error");
                String subHtml = html.substring(start + ("toastr.error('<ul><li class=\"msg_error\">").length());
                int finish = subHtml.indexOf("<");
                String message = subHtml.substring(0, finish);

                if("Se han detectado algunos errores de validación de la información.".equals(message)){
                    html = recharges.body().data();
                    start = html.lastIndexOf("<li class=\"sub-message\">");
                    subHtml = html.substring(start + "<li class=\"sub-message\">".length());
                    finish = subHtml.indexOf("<");
                    message = subHtml.substring(0, finish);
                }

                if(listener != null){
                    listener.onInfoError(message);
                }

                return WifiNautaManager.LOGINSTATUS.FAIL;
            }else{
                if(listener != null){
                    listener.onInfodate(null);
                }
                return WifiNautaManager.LOGINSTATUS.CONNECTED;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if(listener != null){
                listener.onInfoError("Error al cambiar la clave del correo");
            }
            return WifiNautaManager.LOGINSTATUS.FAIL;
        }
    }

    /**
     * Loads a history page, stores its form token in csfrMonts for the later summary and list
     * POSTs, and fills map.data.meses with a month label to value map. url should be one of the
     * history getters, and map.data must already be set.
     */
    public static WifiNautaManager.LOGINSTATUS historyGetMonths(String url,UpdateInfoListener listener){
        try {

            Document doc = Jsoup.connect(url)
                    .timeout(30000)
                    .ignoreContentType(true)
                    .userAgent(USER_AGENT)
                    .referrer("http://www.google.com")
                    .followRedirects(true)
                    .cookies(map.getMap())
                    .method(Connection.Method.GET)
                    .execute()
                    .parse();
            Element fomrElement = doc.select("form[name='service_detail']").first();

            Element cstElement = fomrElement.select("input[name='csrf']").first();
            if(cstElement == null){
                if(listener != null){
                    listener.onInfoError("Error al obtener los meses");
                }

                return WifiNautaManager.LOGINSTATUS.FAIL;
            }
            String csfr = cstElement.attr("value");
            map.setCsfrMonts(csfr);

            // Takes the first element whose class attribute is exactly this string, and reads the
            // children of its first child as options, each with a visible label and a value
            // attribute.
            Elements elements = fomrElement.getElementsByClass("input-field col s12 m6").get(0).child(0).children();
            HashMap<String,String> meses = new HashMap<>();
            for (Element opcion:elements) {
                // Options with empty labels are skipped. Because the map is keyed by label, a
                // repeated label keeps the value of the later option.
                if(!opcion.html().isEmpty())
                    meses.put(opcion.html(),opcion.attr("value"));
            }
            map.data.meses=meses;
            if(listener != null){
                listener.onInfodate(map.data);
            }
            return WifiNautaManager.LOGINSTATUS.CONNECTED;
        } catch (IOException e) {
            e.printStackTrace();
            if(listener != null){
                listener.onInfoError("Error al obtener los meses: " + e.getMessage());
            }
        }catch (Exception e){
            e.printStackTrace();
            if(listener != null){
                listener.onInfoError("Error al obtener los meses" + e.getMessage());
            }
        }
        return WifiNautaManager.LOGINSTATUS.FAIL;
    }

    /**
     * Posts the chosen month to url_base + "_summary" and collects the statistic cards into
     * map.data.conInfo. map.data is read before the try, so it must already be set. Previous
     * statistics are cleared first, so a failed call leaves conInfo empty rather than stale.
     */
    public static WifiNautaManager.LOGINSTATUS historyGetSummary(String url_base,String year_month,UpdateInfoListener listener){
        if(map.data.conInfo!=null)
            map.data.conInfo.clear();
        try {
            Document doc = Jsoup.connect(url_base+"_summary")
                    .timeout(30000)
                    .ignoreContentType(true)
                    .userAgent(USER_AGENT)
                    .referrer("http://www.google.com")
                    .followRedirects(true)
                    .cookies(map.getMap())
                    .data("csrf",map.getCsfrMonts())
                    .data("btn_submit","")
                    .data("list_type","service_detail")
                    .data("year_month",year_month)
                    .method(Connection.Method.POST)
                    .execute()
                    .parse();

            // a page with more than 12 body children carries a "no data" message
            Elements noData = doc.body().children();
            if(noData.size() > 12){

                // The text after the first "msg_message"> marker in the last body child, cut at
                // </li>, is the portal's message. Example: <li class="msg_message">No data</li>
                // gives "No data".
                String[] str = noData.last().html().split("\"msg_message\">");
                String mess = str[1].split("</li>")[0];

                if(listener != null){
                    listener.onInfoError(mess);
                    // With a listener, the no-data message goes to onInfoError and the method
                    // returns CONNECTED at once, since the request itself worked.
                    return WifiNautaManager.LOGINSTATUS.CONNECTED;
                }
            }
            Element container = doc.getElementById("content");
            Elements stats = container.getElementsByClass("col s12 m6 l4");
            HashMap<String,String> getStats = new HashMap<>();
            for (Element element:stats) {
                Element sepi = element.child(0);
                Element num = element.getElementsByClass("card-stats-title").first();
                Element card = element.getElementsByClass("card-stats-number").first();

                // The key is the title HTML after the first </i>, and the value is the number
                // card's inner HTML. Example: a title of <i class="x"></i>Total with a card of 25
                // stores "Total" -> "25".
                getStats.put(num.html().split("</i>")[1],card.html());

                sepi.text();
            }

            map.data.conInfo = getStats;

            if(listener != null){
                listener.onInfodate(map.data);
            }



            return WifiNautaManager.LOGINSTATUS.CONNECTED;
        } catch (IOException e) {
            e.printStackTrace();
            if(listener != null){
                listener.onInfoError("Error: " + e.getMessage());
            }
        }catch (Exception e){
            e.printStackTrace();
            if(listener != null){
                listener.onInfoError("Error: " + e.getMessage());
            }
        }
        return WifiNautaManager.LOGINSTATUS.FAIL;
    }

    /**
     * Fetches up to size rows for a month, one page per request, and stores them in the table of
     * map.data that matches url_base. Any other url_base adds no rows, so every page is still
     * requested and nothing is stored. map.data is dereferenced before the try, so it must be set;
     * a null size fails on unboxing inside the try and is reported as an error.
     */
    public static WifiNautaManager.LOGINSTATUS historyGetDetailsList(String url_base,String year_month,Integer size,UpdateInfoListener listener){
        if(map.data.conInfo!=null)
            map.data.conInfo.clear();
        try {

            Integer receiveSize = 0;

            // the portal returns 14 rows per page
            Integer listSize = 14;
            // The page count is rounded up. Example: size 30 gives 30/14 = 2, and the remainder of
            // 2 adds a page, so 3 pages are requested. A size of 0 requests nothing and stores an
            // empty list.
            Integer pages = size/listSize;
            if (size % listSize != 0)
                pages++;
            Integer i = 1;

            ArrayList<ConDetail> conTable = new ArrayList<>();
            ArrayList<TransferDetail> transferTable = new ArrayList<>();
            ArrayList<RechargeDetail> rechargeTable = new ArrayList<>();
            ArrayList<NHRechargeDetail> nhRechargeTable = new ArrayList<>();

            // Stops when the page count is used up or once the collected rows reach size. A page
            // that yields no rows does not stop the loop early.
            while (i <= pages && receiveSize < size){
                // The page path is year_month/size/page number, with the page number starting at
                // 1. The same month token and form fields are sent with every page.
                Document doc = Jsoup.connect(url_base+"_list/"+year_month+"/"+size+"/"+i)
                        .timeout(30000)
                        .ignoreContentType(true)
                        .userAgent(USER_AGENT)
                        .referrer("http://www.google.com")
                        .followRedirects(true)
                        .cookies(map.getMap())
                        .data("csrf",map.getCsfrMonts())
                        .data("btn_submit","")
                        .data("list_type","service_detail")
                        .data("year_month",year_month)
                        .method(Connection.Method.POST)
                        .execute()
                        .parse();
                if(url_base.equals(historyConn)){
                    conTable.addAll(getConDetails(doc));
                    receiveSize = conTable.size();
                }else if(url_base.equals(historyTransfer)){
                    transferTable.addAll(getTransferDetails(doc));
                    receiveSize = transferTable.size();
                }else if(url_base.equals(historyRecharge)){
                    rechargeTable.addAll(getRechargeDetails(doc));
                    receiveSize = rechargeTable.size();
                }else if(url_base.equals(historyNH)){
                    nhRechargeTable.addAll(getRechargeNHDetails(doc));
                    receiveSize = nhRechargeTable.size();
                }
                i++;
            }
            // Only the table matching url_base is replaced, and the other tables in map.data keep
            // their earlier contents.
            if(url_base.equals(historyConn)){
                map.data.detailTable = conTable;
            }else if(url_base.equals(historyTransfer)){
                map.data.transferTable = transferTable;
            }else if(url_base.equals(historyRecharge)){
                map.data.rechargeTable = rechargeTable;
            }else if(url_base.equals(historyNH)){
                map.data.nhrechargeTable = nhRechargeTable;
            }

            if(listener != null){
                listener.onInfodate(map.data);
            }

            return WifiNautaManager.LOGINSTATUS.CONNECTED;
        } catch (IOException e) {
            e.printStackTrace();
            if(listener != null){
                listener.onInfoError("Error: " + e.getMessage());
            }
        }catch (Exception e){
            e.printStackTrace();
            if(listener != null){
                listener.onInfoError("Error: " + e.getMessage());
            }
        }
        return WifiNautaManager.LOGINSTATUS.FAIL;
    }

    /**
     * One row of the recharge history, with each field holding the raw inner HTML of a table cell.
     */
    public static class RechargeDetail{
        public String fecha;
        public String canal;
        public String importe;
        public String tipo;

        public String getFecha() {
            return fecha;
        }

        public void setFecha(String fecha) {
            this.fecha = fecha;
        }

        public String getCanal() {
            return canal;
        }

        public void setCanal(String canal) {
            this.canal = canal;
        }

        public String getImporte() {
            return importe;
        }

        public void setImporte(String importe) {
            this.importe = importe;
        }

        public String getTipo() {
            return tipo;
        }

        public void setTipo(String tipo) {
            this.tipo = tipo;
        }
    }

    /**
     * Treats content's first child's first child as the table: its first child is the header and
     * its second holds the rows. The columns are read in the order date, amount, channel, type. A
     * row with fewer than four cells throws IndexOutOfBoundsException, which the caller's broad
     * catch reports.
     */
    private static ArrayList<RechargeDetail> getRechargeDetails(Document doc){
        Element content = doc.getElementById("content");
        Element sepi = content.child(0).child(0);
        Element thead = sepi.child(0);
        Element tbody = sepi.child(1);
        ArrayList<RechargeDetail> historyConn_ = new ArrayList<>();
        Elements filas =  tbody.children();
        for (Element fila:filas) {
            RechargeDetail conDetail = new RechargeDetail();
            Elements col = fila.children();
            conDetail.setFecha(col.get(0).html());
            conDetail.setImporte(col.get(1).html());
            conDetail.setCanal(col.get(2).html());
            conDetail.setTipo(col.get(3).html());

            historyConn_.add(conDetail);
        }
        return  historyConn_;
    }

    /**
     * Recharge row with one extra cell for the office, so it has five columns in all.
     */
    public static class NHRechargeDetail extends RechargeDetail{
        public String oficina;

        public String getOficina() {
            return oficina;
        }

        public void setOficina(String oficina) {
            this.oficina = oficina;
        }
    }

    /**
     * Same table walk as getRechargeDetails, but the office sits in the fourth cell and the type
     * moves to the fifth.
     */
    private static ArrayList<NHRechargeDetail> getRechargeNHDetails(Document doc){
        Element content = doc.getElementById("content");
        Element sepi = content.child(0).child(0);
        Element thead = sepi.child(0);
        Element tbody = sepi.child(1);
        ArrayList<NHRechargeDetail> historyConn_ = new ArrayList<>();
        Elements filas =  tbody.children();
        for (Element fila:filas) {
            NHRechargeDetail conDetail = new NHRechargeDetail();
            Elements col = fila.children();
            conDetail.setFecha(col.get(0).html());
            conDetail.setImporte(col.get(1).html());
            conDetail.setCanal(col.get(2).html());
            conDetail.setOficina(col.get(3).html());
            conDetail.setTipo(col.get(4).html());

            historyConn_.add(conDetail);
        }
        return  historyConn_;
    }

    /**
     * One row of the transfer history, with each field holding the raw inner HTML of a cell.
     */
    public static class TransferDetail{
        public String fecha;
        public String destino;
        public String importe;

        public String getFecha() {
            return fecha;
        }

        public void setFecha(String fecha) {
            this.fecha = fecha;
        }

        public String getDestino() {
            return destino;
        }

        public void setDestino(String destino) {
            this.destino = destino;
        }

        public String getImporte() {
            return importe;
        }

        public void setImporte(String importe) {
            this.importe = importe;
        }
    }

    /**
     * Same table walk as the recharge parser, reading three cells per row: date, amount,
     * destination.
     */
    private static ArrayList<TransferDetail> getTransferDetails(Document doc){
        Element content = doc.getElementById("content");
        Element sepi = content.child(0).child(0);
        Element thead = sepi.child(0);
        Element tbody = sepi.child(1);
        ArrayList<TransferDetail> historyConn_ = new ArrayList<>();
        Elements filas =  tbody.children();
        for (Element fila:filas) {
            TransferDetail conDetail = new TransferDetail();
            Elements col = fila.children();
            conDetail.setFecha(col.get(0).html());
            conDetail.setImporte(col.get(1).html());
            conDetail.setDestino(col.get(2).html());

            historyConn_.add(conDetail);
        }
        return  historyConn_;
    }

    /**
     * One row of the connection history: session start, session end, time used, upload, download
     * and amount, all as raw cell HTML.
     */
    public static class ConDetail{
        public String inicioSesion;
        public String finSesion;
        public String tiempoConsumido;
        public String subida;
        public String descarga;
        public String importe;

        public String getinicioSesion() {
            return inicioSesion;
        }

        public void setInicioSesion(String inicioSesion) {
            this.inicioSesion = inicioSesion;
        }

        public String getfinSesion() {
            return finSesion;
        }

        public void setFinSesion(String finSesion) {
            this.finSesion = finSesion;
        }

        public String getTiempoConsumido() {
            return tiempoConsumido;
        }

        public void setTiempoConsumido(String tiempoConsumido) {
            this.tiempoConsumido = tiempoConsumido;
        }

        public String getSubida() {
            return subida;
        }

        public void setSubida(String subida) {
            this.subida = subida;
        }

        public String getDescarga() {
            return descarga;
        }

        public void setDescarga(String descarga) {
            this.descarga = descarga;
        }

        public String getImporte() {
            return importe;
        }

        public void setImporte(String importe) {
            this.importe = importe;
        }
    }

    /**
     * Accepts any Element, not only a Document, because getElementById searches that element's
     * descendants. Each row must have at least six cells.
     */
    public static ArrayList<ConDetail> getConDetails(Element doc){
        Element content = doc.getElementById("content");
        Element sepi = content.child(0).child(0);
        Element thead = sepi.child(0);
        Element tbody = sepi.child(1);
        ArrayList<ConDetail> historyConn_ = new ArrayList<>();
        Elements filas =  tbody.children();
        for (Element fila:filas) {
            ConDetail conDetail = new ConDetail();
            Elements col = fila.children();
            conDetail.setInicioSesion(col.get(0).html());
            conDetail.setFinSesion(col.get(1).html());
            conDetail.setTiempoConsumido(col.get(2).html());
            conDetail.setSubida(col.get(3).html());
            conDetail.setDescarga(col.get(4).html());
            conDetail.setImporte(col.get(5).html());

            historyConn_.add(conDetail);
        }
        return  historyConn_;
    }

    /**
     * Requests the logout page with the session cookies. The login form reappearing counts as
     * logged out, which gives OnClose(true) and CONNECTED. Every other outcome gives
     * OnClose(false) and FAIL. The stored session and cookies are left in place.
     */
    public static WifiNautaManager.LOGINSTATUS logout(WifiNautaManager.CloseListener listener) {
        Connection conn = null;
        try {
            conn = Jsoup.connect(urlLogout).cookies(map.getMap()).timeout(1000*60).ignoreContentType(true)
                    .userAgent(USER_AGENT)
                    .referrer("http://www.google.com")
                    .followRedirects(true)
                    .method(Connection.Method.GET);
            Connection.Response resp = conn.execute();

            Document doc = resp.parse();
            int tst = doc.select("form[name='login']").size();
            if(tst > 0) {
                if(listener != null){
                    listener.OnClose(true);
                }
                return WifiNautaManager.LOGINSTATUS.CONNECTED;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(listener != null){
            listener.OnClose(false);
        }
        return WifiNautaManager.LOGINSTATUS.FAIL;
    }

    /**
     * Account data filled by position from the user info page by extractUserInfo. The history
     * fields at the end are filled only by the history methods.
     */
    public static class INFOUSERSTRUCT{
        public String ussaername;
        public String xpirationSaldoDate;
        public String xpirationAcoount;
        public String accountType;
        public String serviceType;
        public String saldo;
        public String time;

        public String oferta;
        public String cuotamensual;
        public String velocidadBajada;
        public String velocidadSubida;
        public String telefono;
        public String identificadorEnlace;
        public String estadoEnlace;
        public String fechaActivacion;
        public String fechaBloqueo;
        public String fechaEliminacion;
        public String fondoCouta;
        public String bono;

        public HashMap<String,String> meses;
        public HashMap<String,String> conInfo;
        public ArrayList<ConDetail> detailTable;
        public ArrayList<TransferDetail> transferTable;
        public ArrayList<RechargeDetail> rechargeTable;
        public ArrayList<NHRechargeDetail> nhrechargeTable;
    }

    /**
     * The attribute-equals selector matches only divs whose class attribute is exactly "col s12
     * m6". Fields are assigned by block index, and the eighth block (index 7) is skipped. Fields
     * past the last block found stay null: with 6 blocks, ussaername through saldo are set and
     * time onward stay null.
     */
    public static INFOUSERSTRUCT extractUserInfo(Document doc){
        INFOUSERSTRUCT infouserstruct = new INFOUSERSTRUCT();

        Elements elements = doc.select("div[class='col s12 m6']");
        if(elements.size() >= 1)
            infouserstruct.ussaername = processBlock(elements.get(0));
        if(elements.size() >= 2)
            infouserstruct.xpirationSaldoDate = processBlock(elements.get(1));
        if(elements.size() >= 3)
            infouserstruct.xpirationAcoount = processBlock(elements.get(2));
        if(elements.size() >= 4)
            infouserstruct.accountType = processBlock(elements.get(3));
        if(elements.size() >= 5)
            infouserstruct.serviceType = processBlock(elements.get(4));
        if(elements.size() >= 6)
            infouserstruct.saldo = processBlock(elements.get(5));
        if(elements.size() >= 7)
            infouserstruct.time = processBlock(elements.get(6));

        if(elements.size() >= 9)
            infouserstruct.oferta = processBlock(elements.get(8));

        if(elements.size() >= 10)
            infouserstruct.cuotamensual = processBlock(elements.get(9));
        if(elements.size() >= 11)
            infouserstruct.velocidadBajada = processBlock(elements.get(10));
        if(elements.size() >= 12)
            infouserstruct.velocidadSubida = processBlock(elements.get(11));
        if(elements.size() >= 13)
            infouserstruct.telefono = processBlock(elements.get(12));
        if(elements.size() >= 14)
            infouserstruct.identificadorEnlace = processBlock(elements.get(13));
        if(elements.size() >= 15)
            infouserstruct.estadoEnlace = processBlock(elements.get(14));
        if(elements.size() >= 16)
            infouserstruct.fechaActivacion = processBlock(elements.get(15));
        if(elements.size() >= 17)
            infouserstruct.fechaBloqueo = processBlock(elements.get(16));
        if(elements.size() >= 18)
            infouserstruct.fechaEliminacion = processBlock(elements.get(17));
        if(elements.size() >= 19)
            infouserstruct.fondoCouta = processBlock(elements.get(18));
        if(elements.size() >= 20)
            infouserstruct.bono = processBlock(elements.get(19));

        return infouserstruct;
    }

    /**
     * Returns the combined inner HTML of every p inside the block, and an empty string when there
     * is none.
     */
    public static String processBlock(Element element){
        return element.select("p").html();
    }

    /**
     * Replaces the process-wide default socket factory for HttpsURLConnection. Failures are only
     * printed, which leaves the previous default in place.
     */
    public static void setTrustAllCerts(){
        // Install a context that validates certificate chains against the platform trust store
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
