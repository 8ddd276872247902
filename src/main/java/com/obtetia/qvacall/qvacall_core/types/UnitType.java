package com.obtetia.qvacall.qvacall_core.types;

/**
 * Units of the amounts in a USSD reply: SMS and voice minutes of a bundle, and the sizes that data
 * amounts are written in ("300 MB", "1.5 GB").
 */
public enum UnitType {
    sms, min, kb, mb, gb;

    /**
     * The amount in megabytes, e.g. 1.5 in gb gives 1536.
     */
    public double toMb(double amount) {
        return this == gb ? amount * 1024 : this == kb ? amount / 1024 : amount;
    }
}
