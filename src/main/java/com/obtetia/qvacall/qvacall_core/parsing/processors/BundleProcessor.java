package com.obtetia.qvacall.qvacall_core.parsing.processors;

import android.content.Context;

import com.obtetia.qvacall.qvacall_core.types.UnitType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The amount of a plan's bundle, written between prefix and suffix, e.g. "20" of "Usted dispone
 * de 20 SMS validos por 15 dias."; the days are read by ExpiryProcessor.
 */
public class BundleProcessor implements Processor {
    public static final String SMS_PREFIX = "Usted dispone de ";
    public static final String SMS_SUFFIX = " SMS validos";
    public static final String MIN_PREFIX = "Usted dispone de ";
    public static final String MIN_SUFFIX = " MIN validos";

    private final Pattern pattern;
    private final UnitType unit;

    public BundleProcessor(String prefix, String suffix, UnitType unit) {
        pattern = Pattern.compile(Pattern.quote(prefix) + "(.*?)" + Pattern.quote(suffix));
        this.unit = unit;
    }

    @Override
    public ProcessResult process(Context context, ProcessResult res, String ussd) {
        Matcher m = pattern.matcher(ussd);
        if (m.find()) res.bundles.put(unit, m.group(1));
        return res;
    }
}
