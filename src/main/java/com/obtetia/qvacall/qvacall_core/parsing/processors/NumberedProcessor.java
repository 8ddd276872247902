package com.obtetia.qvacall.qvacall_core.parsing.processors;

import android.content.Context;

import com.obtetia.qvacall.qvacall_core.types.UnitType;

/**
 * Reads part number n (from 1) of the bundles that a RegexProcessor left in rest, e.g. of
 * "Datos: 2.5 GB + 3 GB LTE. Voz: 00:50:00. SMS: 40. " part 2 gives the minutes "00:50:00". The
 * label before ":" says what the part holds.
 */
public class NumberedProcessor implements Processor {
    private final int number;

    public NumberedProcessor(int number) {
        this.number = number;
    }

    @Override
    public ProcessResult process(Context context, ProcessResult res, String ussd) {
        if (res.rest == null) return res;
        String[] parts = res.rest.split("\\. ");
        if (parts.length < number) return res;
        String part = parts[number - 1].trim();
        String value = part.substring(part.indexOf(':') + 1).trim();
        if (part.startsWith("Datos")) DataProcessor.read(res, value);
        else if (part.startsWith("Voz")) res.bundles.put(UnitType.min, value);
        else if (part.startsWith("SMS")) res.bundles.put(UnitType.sms, value);
        return res;
    }
}
