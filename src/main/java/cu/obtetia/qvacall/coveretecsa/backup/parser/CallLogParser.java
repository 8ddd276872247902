/*
 * Sets up SimpleParser for call-log rows under the tag "call", with eight Calls columns (name,
 * number label and type, date, duration, new flag, number, type) and the call-log proxy URI.
 */
package cu.obtetia.qvacall.coveretecsa.backup.parser;

import android.content.Context;
import android.provider.CallLog.Calls;

import cu.obtetia.ProxyUris;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.backup.BackupActivity;

public class CallLogParser extends SimpleParser {
    public static final String NAME = "calllogs";
    public static final int NAMEID = R.string.calllogs;
    public CallLogParser(Context context, ImportTask task) {
        super(context, "call", new String[]{
                Calls.CACHED_NAME,
                Calls.CACHED_NUMBER_LABEL,
                Calls.CACHED_NUMBER_TYPE,
                Calls.DATE,
                Calls.DURATION,
                Calls.NEW, Calls.NUMBER, Calls.TYPE
        }, ProxyUris.callLogsProxyUri, task, null, (BackupActivity.API_LEVEL > 13 ? new String[]{Calls.TYPE, Integer.toString(Calls.VOICEMAIL_TYPE)} : null));
    }

}
