package cu.obtetia.qvacall.coveretecsa.backup.exporter;

import android.provider.ContactsContract;

import cu.obtetia.qvacall.R;

/**
 * The contact data rows (ContactsContract, API level 5 and up). Photos are binary and are left
 * out, so the export may be incomplete.
 */
public class ContactsExporter extends SimpleExporter {
    public static final String NAME = "contacts";
    public static final int NAMEID = R.string.backup_contacts;
    public static final int ID = 3;

    public ContactsExporter(ExportTask exportTask) {
        super("contact", ContactsContract.Data.CONTENT_URI, null, exportTask);
    }

    @Override
    public boolean maybeIncomplete() {
        return true;
    }
}
