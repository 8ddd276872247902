/*
 * Single no-argument callback that fires an action and passes nothing back.
 */
package cu.obtetia.qvacall.coveretecsa.UI.listeners;

public interface DialogActionListener {
    void onAction();
}
