/*
 * Paired no-argument hooks, one reporting a start and one reporting a stop.
 */
package cu.obtetia.qvacall.coveretecsa.UI.callbacks;

public interface StartStopCallback {
    void onStart();
    void onStop();
}
