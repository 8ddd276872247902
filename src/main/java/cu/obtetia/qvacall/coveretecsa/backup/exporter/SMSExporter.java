package cu.obtetia.qvacall.coveretecsa.backup.exporter;

import cu.obtetia.ProxyUris;
import cu.obtetia.qvacall.R;

/**
 * The messages, read through the qvacallservices SMS proxy. The name is the "messages" prefix that
 * MyGoogleDriveHelper.TYPESAVE.TYPE_SMS looks for.
 */
public class SMSExporter extends SimpleExporter {
    public static final String NAME = "messages";
    public static final int NAMEID = R.string.backup_messages;
    public static final int ID = 1;

    public SMSExporter(ExportTask exportTask) {
        super("sms", ProxyUris.smsProxyUri, null, exportTask);
    }
}
