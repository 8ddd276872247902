/*
 * Callback giving a Drive file's id and name, or an error message.
 */
package cu.obtetia.qvacall.coveretecsa.backup.interfaces;

public interface DriveTask {
    void onSucces(String id,String name);
    void onError(String arg);
}
