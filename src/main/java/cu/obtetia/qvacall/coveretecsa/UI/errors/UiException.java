/*
 * Checked exception, built with or without a message, that callers must catch or declare.
 */
package cu.obtetia.qvacall.coveretecsa.UI.errors;

public class UiException extends Exception {
    public UiException() {
        super();
    }

    public UiException(String message) {
        super(message);
    }
}
