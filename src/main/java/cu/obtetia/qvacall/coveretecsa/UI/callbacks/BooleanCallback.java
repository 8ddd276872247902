/*
 * Single-method callback carrying a boxed Boolean, so the result passed in may be null.
 */
package cu.obtetia.qvacall.coveretecsa.UI.callbacks;

public interface BooleanCallback {
    void onResult(Boolean aBoolean);
}
