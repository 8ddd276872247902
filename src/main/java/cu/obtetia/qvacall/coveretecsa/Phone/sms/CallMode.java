/*
 * Names three call modes: NORMAL, FREE and HIDE.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.sms;

public enum CallMode {
    NORMAL,
    FREE,
    HIDE
}
