package com.obtetia.qvacall.qvacall_core.parsing.processors;

import android.content.Context;

import com.obtetia.qvacall.qvacall_core.types.BonoType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs two lists of processors on the reply, the first and then the second (the bono processors).
 */
public class ProcessorChain2 implements Processor {
    /**
     * The key each bono is stored under in ProcessResult.bonos: the preference key that the balance
     * widgets read it from.
     */
    public static final Map<BonoType, String> bonoMap = new EnumMap<>(BonoType.class);
    static {
        bonoMap.put(BonoType.saldo, "applaication_saldo_bono");
        bonoMap.put(BonoType.sms, "applaication_saldo_bono_sms");
        bonoMap.put(BonoType.min, "applaication_saldo_bono_min");
        bonoMap.put(BonoType.datos_cu, "applaication_saldo_bono_intercu");
        bonoMap.put(BonoType.datos_lte, "applaication_saldo_bono_lte");
        bonoMap.put(BonoType.datos_recarga, "applaication_saldo_bono_recarga");
    }

    private final List<Processor> first;
    private final List<Processor> second;

    public ProcessorChain2(List<Processor> first, List<Processor> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public ProcessResult process(Context context, ProcessResult res, String ussd) {
        for (Processor p : first) res = p.process(context, res, ussd);
        for (Processor p : second) res = p.process(context, res, ussd);
        return res;
    }
}
