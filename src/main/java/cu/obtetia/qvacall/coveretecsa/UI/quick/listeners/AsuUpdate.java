/*
 * Callbacks delivering ASU and dBm readings, cell and operator strings, and whether permission is
 * granted or still needed.
 */
package cu.obtetia.qvacall.coveretecsa.UI.quick.listeners;

public interface AsuUpdate {
    void OnASUData(int asu);
    void OnDBMData(int dbm);
    void OnCelda(String celda);
    void OnOperator(String opertator);
    void OKPerm();
    void NeedPerm();
}
