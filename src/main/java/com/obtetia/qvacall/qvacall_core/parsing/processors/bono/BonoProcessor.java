package com.obtetia.qvacall.qvacall_core.parsing.processors.bono;

import android.content.Context;

import com.obtetia.qvacall.qvacall_core.parsing.processors.ProcessResult;
import com.obtetia.qvacall.qvacall_core.parsing.processors.Processor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One bono of a bono reply such as "Bono:$100.00 vence 15-07-24. SMS 20 vence 15-07-24.". Group 1
 * of the pattern is the amount, stored under key with prefix and suffix (null adds nothing), group
 * 2 the expiry date, stored under key + "_vence".
 */
public class BonoProcessor implements Processor {
    public static final String BALANCE = "Bono:\\$(.*?) vence (\\d{2}-\\d{2}-\\d{2})";
    public static final String SMS = "SMS (.*?) vence (\\d{2}-\\d{2}-\\d{2})";
    public static final String MINUTES = "Bono:Min\\. (.*?) vence (\\d{2}-\\d{2}-\\d{2})";
    public static final String DATA_CU = "Bono:Datos\\.cu (.*?) vence (\\d{2}-\\d{2}-\\d{2})";
    public static final String DATA_LTE = "Bono:Datos LTE (.*?) vence (\\d{2}-\\d{2}-\\d{2})";
    public static final String DATA_RECHARGE = "Bono:Datos Recarga (.*?) vence (\\d{2}-\\d{2}-\\d{2})";

    private final Pattern pattern;
    private final String prefix;
    private final String suffix;
    private final String key;

    public BonoProcessor(String regex, String prefix, String suffix, String key) {
        pattern = Pattern.compile(regex);
        this.prefix = prefix;
        this.suffix = suffix;
        this.key = key;
    }

    @Override
    public ProcessResult process(Context context, ProcessResult res, String ussd) {
        Matcher m = pattern.matcher(ussd);
        if (m.find()) {
            res.bonos.put(key, (prefix == null ? "" : prefix) + m.group(1) + (suffix == null ? "" : suffix));
            res.bonos.put(key + "_vence", m.group(2));
        }
        return res;
    }
}
