/*
 * Callback pair reporting a backup operation's success or error message.
 */
package cu.obtetia.qvacall.coveretecsa.backup.interfaces;

public interface BackupInterface {
    void onSucces(String arg);
    void onError(String arg);
}
