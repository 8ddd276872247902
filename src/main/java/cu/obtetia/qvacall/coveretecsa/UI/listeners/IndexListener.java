/*
 * Single callback that reports a selected position as an int index.
 */
package cu.obtetia.qvacall.coveretecsa.UI.listeners;

public interface IndexListener {
    void onIndexSelected(int index);
}
