package com.obtetia.qvacall.qvacall_core.parsing.processors;

import android.content.Context;

/**
 * Closes the balance part of the chain: once the processors before it have read a balance, the
 * reply is finished and the processors of the other replies are not run on it.
 */
public class ProcessorChain implements Processor {
    @Override
    public ProcessResult process(Context context, ProcessResult res, String ussd) {
        if (res.credit != null) res.finished = true;
        return res;
    }
}
