package cu.obtetia.qvacall.coveretecsa.UI.callbacks;

/**
 * Told once an action chosen in a dialog has been carried out (e.g. a new filter applied).
 */
public interface ActionCallback {
    void onAction();
}
