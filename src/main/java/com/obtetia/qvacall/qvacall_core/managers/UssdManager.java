/*
 * Parses a USSD reply by passing it through a fixed, ordered list of processors that is built
 * once, when the class loads. process strips one leading "[" and hands a single ProcessResult from
 * each processor to the next. It stops at the first processor that sets finished. The bono
 * processors are not run by process directly; they are handed to the ProcessorChain2 placed at the
 * end of the main list. All three lists are static and mutable, so anything added to them affects
 * every later call.
 */
package com.obtetia.qvacall.qvacall_core.managers;

import android.content.Context;

import com.obtetia.qvacall.qvacall_core.types.BonoType;
import com.obtetia.qvacall.qvacall_core.types.UnitType;
import com.obtetia.qvacall.qvacall_core.parsing.processors.bono.BonoProcessor;
import com.obtetia.qvacall.qvacall_core.parsing.processors.ProcessorChain;
import com.obtetia.qvacall.qvacall_core.parsing.processors.CreditProcessor;
import com.obtetia.qvacall.qvacall_core.parsing.processors.BalanceProcessor;
import com.obtetia.qvacall.qvacall_core.parsing.processors.ProcessorChain2;
import com.obtetia.qvacall.qvacall_core.parsing.processors.ExpiryProcessor;
import com.obtetia.qvacall.qvacall_core.parsing.processors.DataProcessor;
import com.obtetia.qvacall.qvacall_core.parsing.processors.BundleProcessor;
import com.obtetia.qvacall.qvacall_core.parsing.processors.Processor;
import com.obtetia.qvacall.qvacall_core.parsing.processors.ProcessResult;
import com.obtetia.qvacall.qvacall_core.parsing.processors.NumberedProcessor;
import com.obtetia.qvacall.qvacall_core.parsing.processors.RegexProcessor;

import java.util.ArrayList;
import java.util.List;

public class UssdManager {
  /**
   * Order is priority: an earlier processor that sets finished keeps every later one from seeing
   * the text.
   */
  static public List<Processor> processors=new ArrayList<>();
  /**
   * Only reaches the parsing pass through the ProcessorChain2 built at the end of the static
   * block, which receives this list.
   */
  static public List<Processor> processorsBono=new ArrayList<>();
  static public List<Processor> processorsInter=new ArrayList<>();
  static{

     processors.add(new BalanceProcessor());

    processors.add(new RegexProcessor());

    // Captures the balance text lazily up to the comma, then two dd-dd-dd dates. The final "." is
    // an unescaped regex dot, so it matches any single character.
    processors.add(new RegexProcessor(" Saldo (.*?), linea activa hasta (\\d{2}-\\d{2}-\\d{2}) vence (\\d{2}-\\d{2}-\\d{2})."));
    // Same as the pattern above, with a colon after Saldo and an extra lazy group between the
    // balance and "Linea activa", so there are four groups instead of three.
    processors.add(new RegexProcessor(" Saldo: (.*?). (.*?)Linea activa hasta (\\d{2}-\\d{2}-\\d{2}) vence (\\d{2}-\\d{2}-\\d{2})."));

    processors.add(new NumberedProcessor(1));
    processors.add(new NumberedProcessor(2));
    processors.add(new NumberedProcessor(3));
    processors.add(new ProcessorChain());
    processors.add(new BundleProcessor(BundleProcessor.SMS_PREFIX,BundleProcessor.SMS_SUFFIX, UnitType.sms));
    processors.add(new BundleProcessor(BundleProcessor.MIN_PREFIX,BundleProcessor.MIN_SUFFIX, UnitType.min));
    processors.add(new CreditProcessor());
    processors.add(new DataProcessor());
    processors.add(new ExpiryProcessor());
    // Each BonoProcessor gets the bonoMap entry for its BonoType; only the balance one passes "$"
    // as its second argument.
    processorsBono.add(new BonoProcessor(BonoProcessor.BALANCE,"$",null, ProcessorChain2.bonoMap.get(BonoType.saldo)));
    processorsBono.add(new BonoProcessor(BonoProcessor.SMS,null,null, ProcessorChain2.bonoMap.get(BonoType.sms)));
    processorsBono.add(new BonoProcessor(BonoProcessor.MINUTES,null,null, ProcessorChain2.bonoMap.get(BonoType.min)));
    processorsBono.add(new BonoProcessor(BonoProcessor.DATA_CU,null,null, ProcessorChain2.bonoMap.get(BonoType.datos_cu)));
    processorsBono.add(new BonoProcessor(BonoProcessor.DATA_LTE,null,null, ProcessorChain2.bonoMap.get(BonoType.datos_lte)));
    processorsBono.add(new BonoProcessor(BonoProcessor.DATA_RECHARGE,null,null, ProcessorChain2.bonoMap.get(BonoType.datos_recarga)));
    // Added last, so it runs only when no earlier processor finished. It gets an empty first list
    // and the bono list as its second.
    processors.add(new ProcessorChain2(new ArrayList<Processor>(),processorsBono));
  }
  /**
   * Removes at most one leading bracket, so "[Saldo..." becomes "Saldo..." and "[[x" becomes "[x".
   * A null ussd throws at startsWith.
   */
  private static String preParse(Context context,String ussd){
    if(ussd.startsWith("[")){
      ussd=ussd.substring(1);
    }
    return ussd;
  }
  /**
   * Starts from a fresh ProcessResult and replaces it with whatever each processor returns. When
   * none finishes, the result returned by the last processor is what the caller gets.
   */
  public static ProcessResult process(Context context,String ussd){
    ProcessResult res=new ProcessResult();
    ussd=preParse(context, ussd);
    for(Processor processor:processors){
      res=processor.process(context,res,ussd);
      if(res.finished){
        break;
      }
    }
    return res;
  }
}
