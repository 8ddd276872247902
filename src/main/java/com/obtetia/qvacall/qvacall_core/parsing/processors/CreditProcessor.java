package com.obtetia.qvacall.qvacall_core.parsing.processors;

import android.content.Context;

import com.obtetia.qvacall.qvacall_core.types.UnitType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The plan summary of a line on credit: "Voz,  Plan: $50.00. Tope: disponible $35.20. SMS,  Tope:
 * disponible 20. Datos, Plan: 1 GB. Tope: disponible 800 MB." The voice plan is taken as the
 * balance, the SMS cap as the SMS and the data plan as the data; the data part may be missing.
 */
public class CreditProcessor implements Processor {
    private static final Pattern PLAN = Pattern.compile("Voz,  Plan: (.*?)\\. Tope: disponible (.*?)\\. SMS,  Tope: disponible (.*?)\\.(?: Datos, Plan: (.*?)\\. Tope: disponible (.*?)\\.)?");

    @Override
    public ProcessResult process(Context context, ProcessResult res, String ussd) {
        Matcher m = PLAN.matcher(ussd);
        if (!m.find()) return res;
        res.credit = m.group(1);
        res.bundles.put(UnitType.sms, m.group(3));
        if (m.group(4) != null) DataProcessor.read(res, m.group(4));
        return res;
    }
}
