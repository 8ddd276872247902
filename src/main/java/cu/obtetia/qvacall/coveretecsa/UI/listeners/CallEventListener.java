/*
 * Callbacks for a call: number, name and type as strings, a long duration, and an end.
 */
package cu.obtetia.qvacall.coveretecsa.UI.listeners;

public interface CallEventListener {
    void onResult(String number, String name, String type);
    void onDuration(long duration);
    void onEnd();
}
