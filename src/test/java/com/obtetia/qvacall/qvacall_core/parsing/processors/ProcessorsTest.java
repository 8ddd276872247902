package com.obtetia.qvacall.qvacall_core.parsing.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obtetia.qvacall.qvacall_core.managers.UssdManager;
import com.obtetia.qvacall.qvacall_core.types.BonoType;
import com.obtetia.qvacall.qvacall_core.types.UnitType;

import org.junit.Test;

public class ProcessorsTest {

    private static ProcessResult parse(String ussd) {
        return UssdManager.process(null, ussd);
    }

    @Test
    public void balanceWithDates() {
        ProcessResult res = parse("[Saldo $12.50 , linea activa hasta 15-06-24 vence 15-07-24., ACEPTAR]");
        assertTrue(res.finished);
        assertEquals("$12.50", res.credit);
        assertEquals("15-06-24", res.lineActive);
        assertEquals("15-07-24", res.expire);

        res = parse("[Mensaje, Saldo 125.50 CUP, linea activa hasta 01-02-25 vence 03-03-25., ACEPTAR]");
        assertEquals("125.50 CUP", res.credit);
        assertEquals("03-03-25", res.expire);
    }

    @Test
    public void balanceWithBundlesAndDataUnits() {
        ProcessResult res = parse("[Saldo: 125.50 CUP. Datos: 2.5 GB + 3 GB LTE. Voz: 00:50:00. SMS: 40. "
                + "Linea activa hasta 15-08-24 vence 14-09-24., ACEPTAR]");
        assertTrue(res.finished);
        assertEquals("125.50 CUP", res.credit);
        assertEquals(2560, res.data, 0.001);
        assertEquals(3072, res.dataLte, 0.001);
        assertEquals("00:50:00", res.bundles.get(UnitType.min));
        assertEquals("40", res.bundles.get(UnitType.sms));
        assertEquals("14-09-24", res.expire);

        res = parse("[Tarifa: No activa. Correo: 50 MB validos 30 dias. Paquetes: 1.5 GB + 512 KB LTE validos 25 dias., Aceptar]");
        assertEquals(1536, res.data, 0.001);
        assertEquals(0.5, res.dataLte, 0.001);
        assertEquals("25", res.days);
        assertEquals("0", parse("[Usted dispone de 600 MB que vencen hoy., Aceptar]").days);
    }

    @Test
    public void plansAndBonos() {
        ProcessResult res = parse("[Usted dispone de 20 SMS validos por 15 dias., Aceptar]");
        assertEquals("20", res.bundles.get(UnitType.sms));
        assertEquals("15", res.days);
        assertNull(res.data);

        res = parse("[Voz,  Plan: $50.00. Tope: disponible $35.20. SMS,  Tope: disponible 20. Datos, Plan: 1 GB. Tope: disponible 800 MB., Aceptar]");
        assertEquals("$50.00", res.credit);
        assertEquals("20", res.bundles.get(UnitType.sms));
        assertEquals(1024, res.data, 0.001);

        res = parse("[Bono:$100.00 vence 15-07-24. SMS 20 vence 16-07-24. Bono:Min. 00:30:00 vence 17-07-24. "
                + "Bono:Datos.cu 300 MB vence 18-07-24., Aceptar]");
        String saldo = ProcessorChain2.bonoMap.get(BonoType.saldo);
        assertEquals("$100.00", res.bonos.get(saldo));
        assertEquals("15-07-24", res.bonos.get(saldo + "_vence"));
        assertEquals("20", res.bonos.get(ProcessorChain2.bonoMap.get(BonoType.sms)));
        assertEquals("00:30:00", res.bonos.get(ProcessorChain2.bonoMap.get(BonoType.min)));
        assertEquals("300 MB", res.bonos.get(ProcessorChain2.bonoMap.get(BonoType.datos_cu)));
        assertFalse(res.bonos.containsKey(ProcessorChain2.bonoMap.get(BonoType.datos_lte)));
        assertNull(res.credit);
    }

    @Test
    public void unknownAnswerLeavesResultEmpty() {
        ProcessResult res = parse("[Usted ha salido del sistema., Aceptar]");
        assertFalse(res.finished);
        assertNull(res.credit);
        assertNull(res.days);
        assertTrue(res.bundles.isEmpty() && res.bonos.isEmpty());
    }
}
