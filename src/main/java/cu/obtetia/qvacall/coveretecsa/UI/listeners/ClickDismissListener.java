/*
 * Reports a click by its integer index, or a dismissal with no arguments.
 */
package cu.obtetia.qvacall.coveretecsa.UI.listeners;

public interface ClickDismissListener {
    void onClick(int index);
    void onDissmis();
}
