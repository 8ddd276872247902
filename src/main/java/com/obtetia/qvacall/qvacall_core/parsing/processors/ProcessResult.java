package com.obtetia.qvacall.qvacall_core.parsing.processors;

import com.obtetia.qvacall.qvacall_core.types.UnitType;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the processors read from one USSD reply. Fields a reply does not mention stay null.
 */
public class ProcessResult {
    /** Set by the processor that has read the whole reply; the chain stops there. */
    public boolean finished;
    /** The balance as written, e.g. "$12.50" or "125.50 CUP". */
    public String credit;
    /** Dates as the carrier writes them, dd-MM-yy. */
    public String lineActive;
    public String expire;
    /** The part of a balance reply between the balance and the dates, read by NumberedProcessor. */
    public String rest;
    /** Days of validity, "0" for what expires today. */
    public String days;
    /** Data in megabytes, without and with the LTE-only part. */
    public Double data;
    public Double dataLte;
    /** SMS and minutes as written, e.g. "40" and "00:50:00". */
    public final Map<UnitType, String> bundles = new EnumMap<>(UnitType.class);
    /** Bono amount under its key of ProcessorChain2.bonoMap, its expiry date under key + "_vence". */
    public final Map<String, String> bonos = new LinkedHashMap<>();
}
