/*
 * Actions a contact entry offers: edit, delete, call or SMS.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters.recycler;

public enum ContactAction {
    EDIT,
    DELETE,
    CALL,
    SMS
}
