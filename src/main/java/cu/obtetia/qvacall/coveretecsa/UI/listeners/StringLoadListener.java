/*
 * Single callback that hands over one loaded String.
 */
package cu.obtetia.qvacall.coveretecsa.UI.listeners;

public interface StringLoadListener {
    void loaded(String text);
}
