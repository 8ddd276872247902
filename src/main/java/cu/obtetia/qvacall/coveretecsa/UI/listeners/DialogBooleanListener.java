/*
 * Single callback carrying a boxed Boolean result, which may therefore be null.
 */
package cu.obtetia.qvacall.coveretecsa.UI.listeners;

public interface DialogBooleanListener {
    void onResult(Boolean result);
}
