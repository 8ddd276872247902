package com.obtetia.qvacall.qvacall_core.managers;

import java.io.IOException;

import javax.net.ssl.SSLException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Asks the carrier's IMEI check page whether an IMEI may be used on its network. The call does
 * network I/O, so it must run off the UI thread.
 */
public class CheckEmeiManager {

    /**
     * OK: the IMEI is valid; BAD: the site says it is not; FAIL: no answer could be read;
     * FAILCERTIFICATE: the site's certificate was refused.
     */
    public enum CheckResponses {OK, BAD, FAIL, FAILCERTIFICATE}

    private static final String USER_AGENT = "Mozilla/5.0 (Window NT 6.1; Win64; x64;rv:25.0) Gecko/20100101 Firefox/25.0";

    static String urlCheck = System.getProperty("imei.check.site", "https://www.etecsa.cu") + "/imei/check";

    public static CheckResponses check(String imei) {
        try {
            Document doc = Jsoup.connect(urlCheck).timeout(60000)
                    .ignoreContentType(true)
                    .userAgent(USER_AGENT)
                    .followRedirects(true)
                    .data("imei", imei)
                    .post();
            return extractResponse(doc);
        } catch (SSLException e) {
            e.printStackTrace();
            return CheckResponses.FAILCERTIFICATE;
        } catch (IOException e) {
            e.printStackTrace();
            return CheckResponses.FAIL;
        }
    }

    /**
     * The answer is a ".imei_result" block, with the class "valid" when the IMEI is accepted.
     */
    static CheckResponses extractResponse(Document doc) {
        Element result = doc.select(".imei_result").first();
        if (result == null) return CheckResponses.FAIL;
        return result.hasClass("valid") ? CheckResponses.OK : CheckResponses.BAD;
    }
}
