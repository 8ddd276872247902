/*
 * Receives each changed text, a text to validate, the MaskedEditText field when it is handed over,
 * and a clear signal.
 */
package cu.obtetia.qvacall.coveretecsa.UI.listeners;

import cu.obtetia.qvacall.coveretecsa.UI.Widgets.MaskedEditText;

public interface MaskedInputListener {
    void onTextChanged(String nowText);
    void onValidate(String text);
    void onMaskedFieldReady(MaskedEditText field);
    void onClear();
}
