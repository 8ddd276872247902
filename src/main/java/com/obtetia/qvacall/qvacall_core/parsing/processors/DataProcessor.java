package com.obtetia.qvacall.qvacall_core.parsing.processors;

import android.content.Context;

import com.obtetia.qvacall.qvacall_core.types.UnitType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data of a reply such as "Paquetes: 1.5 GB + 500 MB LTE validos 25 dias." or "Usted dispone
 * de 600 MB que vencen hoy.", in megabytes.
 */
public class DataProcessor implements Processor {
    private static final Pattern DATA = Pattern.compile("(?:Paquetes: |Usted dispone de )(.*?) (?:validos|(?:que )?vencen)");
    private static final Pattern AMOUNT = Pattern.compile("([\\d.]+) ?([KMG]B)");

    @Override
    public ProcessResult process(Context context, ProcessResult res, String ussd) {
        Matcher m = DATA.matcher(ussd);
        if (m.find()) read(res, m.group(1));
        return res;
    }

    /**
     * Adds the parts of "2.5 GB + 3 GB LTE" to the result: those marked LTE to dataLte, the others
     * to data. Parts without a size, such as "20 SMS", add nothing.
     */
    static void read(ProcessResult res, String text) {
        for (String part : text.split("\\+")) {
            Matcher m = AMOUNT.matcher(part);
            if (!m.find()) continue;
            double mb = UnitType.valueOf(m.group(2).toLowerCase()).toMb(Double.parseDouble(m.group(1)));
            if (part.contains("LTE")) res.dataLte = (res.dataLte == null ? 0 : res.dataLte) + mb;
            else res.data = (res.data == null ? 0 : res.data) + mb;
        }
    }
}
