package com.obtetia.qvacall.qvacall_core.parsing.processors;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a balance reply by one pattern: group 1 is the balance, the last two groups the dates
 * "linea activa hasta" and "vence". A fourth group between them (the bundles of the reply) is kept
 * in rest for the NumberedProcessors, and ProcessorChain then ends the chain; with three groups the
 * reply is read whole and the chain ends here.
 */
public class RegexProcessor implements Processor {
    private final Pattern pattern;

    /**
     * A reply that opens with the balance, e.g. "Saldo: 125.50 CUP. Datos: 2.5 GB. Linea activa
     * hasta 15-08-24 vence 14-09-24."
     */
    public RegexProcessor() {
        this("^Saldo: (.*?)\\. (.*?)Linea activa hasta (\\d{2}-\\d{2}-\\d{2}) vence (\\d{2}-\\d{2}-\\d{2})\\.");
    }

    public RegexProcessor(String regex) {
        pattern = Pattern.compile(regex);
    }

    @Override
    public ProcessResult process(Context context, ProcessResult res, String ussd) {
        Matcher m = pattern.matcher(ussd);
        if (!m.find()) return res;
        int n = m.groupCount();
        res.credit = m.group(1).trim();
        res.lineActive = m.group(n - 1);
        res.expire = m.group(n);
        if (n > 3) res.rest = m.group(2);
        else res.finished = true;
        return res;
    }
}
