package com.obtetia.qvacall.qvacall_core.types;

/**
 * The bonos a bono reply can list: balance, SMS, minutes, national data (Datos.cu), LTE data and
 * the data given with a recharge.
 */
public enum BonoType {
    saldo, sms, min, datos_cu, datos_lte, datos_recarga
}
