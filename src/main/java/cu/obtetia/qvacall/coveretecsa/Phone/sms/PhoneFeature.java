/*
 * Enumerates twelve feature constants with no codes or behaviour attached, only names and
 * declaration order.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.sms;

public enum PhoneFeature {
    NORMAL,
    ETECSARECIBESALDO,
    ETECSADONASTESALDO,
    ETECSAINFORMA,
    ETCESACANCELASTE,
    ENTUMOVIL,
    CUBADEBATE,
    QV2WORLD,
    BOLSANAUTA,
    PLANSMS,
    PLANVOZ,
    PLANAMIGOS,
}
