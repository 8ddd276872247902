package com.obtetia.qvacall.qvacall_core.parsing.processors;

/**
 * The balance reply "Saldo $12.50 , linea activa hasta 15-06-24 vence 15-07-24.", read whole.
 */
public class BalanceProcessor extends RegexProcessor {
    public BalanceProcessor() {
        super("Saldo (\\$.*?) , linea activa hasta (\\d{2}-\\d{2}-\\d{2}) vence (\\d{2}-\\d{2}-\\d{2}).");
    }
}
