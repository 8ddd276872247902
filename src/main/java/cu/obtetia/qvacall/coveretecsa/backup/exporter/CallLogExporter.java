/*
 * Exports the call log through SimpleExporter with the name "call" and the proxy call-log URI. On
 * API levels above 13 it adds the condition "type!= 4"; otherwise it passes null.
 */
package cu.obtetia.qvacall.coveretecsa.backup.exporter;

import cu.obtetia.ProxyUris;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.backup.BackupActivity;

public class CallLogExporter extends SimpleExporter {
    public static final String NAME = "calllogs";
    public static final int NAMEID = R.string.calllogs;
    public static final int ID = 2;
    public CallLogExporter(ExportTask exportTask) {
        super("call", ProxyUris.callLogsProxyUri,
                BackupActivity.API_LEVEL>13?"type!= 4":null,
                exportTask);
    }
}
