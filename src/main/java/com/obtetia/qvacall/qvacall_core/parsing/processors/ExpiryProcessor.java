package com.obtetia.qvacall.qvacall_core.parsing.processors;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The days of validity of a plan or package reply: "validos por 15 dias" gives "15", "vencen hoy"
 * gives "0". When a reply gives several, as email and packages do, the last one is kept.
 */
public class ExpiryProcessor implements Processor {
    private static final Pattern DAYS = Pattern.compile("validos (?:por )?(\\d+) dias|vencen hoy");

    @Override
    public ProcessResult process(Context context, ProcessResult res, String ussd) {
        Matcher m = DAYS.matcher(ussd);
        while (m.find()) res.days = m.group(1) != null ? m.group(1) : "0";
        return res;
    }
}
