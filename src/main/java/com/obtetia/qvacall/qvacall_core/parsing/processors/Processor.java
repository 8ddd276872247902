package com.obtetia.qvacall.qvacall_core.parsing.processors;

import android.content.Context;

/**
 * One step of the USSD parsing chain: reads what it knows from the reply text into the result of
 * the previous step and returns it.
 */
public interface Processor {
    ProcessResult process(Context context, ProcessResult res, String ussd);
}
