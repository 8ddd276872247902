/*
 * Single-method callback that passes a new text string to its implementer.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils;

public interface RefreshListener {
    void refresh(String text);
}
