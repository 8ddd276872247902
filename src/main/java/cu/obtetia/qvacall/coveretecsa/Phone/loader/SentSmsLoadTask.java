/*
 * Reads messages from the SMS proxy provider on a background thread and returns up to limit of
 * them to an SmsLoadListener on the UI thread. The raw address serves as both the name and the
 * number. Without addressFilter every row is read. With it, only type-2 rows whose address
 * contains the normalized filter text are read.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.ProxyUris;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsLoadListener;

import java.util.ArrayList;
import java.util.List;

public class SentSmsLoadTask extends AsyncTask {
    boolean enabled = true;
    private Context context;
    private SmsLoadListener listener;
    int limit;
    public String addressFilter = null;

    public SentSmsLoadTask(Context context, SmsLoadListener _listener, int _limit) {
        this.context = context;
        this.listener = _listener;
        this.limit = _limit;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadMessages();
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((List<SMS>)o);
    }

    protected List<SMS> loadMessages(Void... arg0) {
        List<SMS> messageList = new ArrayList<>();
        Cursor cur = null;
        String filter   = null;
        if(addressFilter != null) {
            // The normalized text goes inside the selection between % wildcards, so it matches
            // anywhere in the address. A filter that normalizes to 12345 gives address LIKE
            // "%12345%" AND type == 2.
            filter = "address LIKE \"%" + PhoneNumbers.normalizeNumber(addressFilter) + "%\" AND type == 2";
        }
        try {
            cur = this.context.getContentResolver().query(ProxyUris.smsProxyUri, new String[]{"_id", "address", "date", "body", "type"}, filter, null, null);
            String[] columns = new String[] { "address", "date", "body", "type"};
            if (cur.getCount() > 0) {
                // Each row read is added to the list, so the result holds at most limit messages
                // and no more than the cursor has.
                while (cur.moveToNext() && this.limit > 0) {
                    this.limit--;
                    SMS message = new SMS();
                    String address = cur.getString(cur.getColumnIndex(columns[0]));
                    String date = cur.getString(cur.getColumnIndex(columns[1]));
                    message.setSmsbody(cur.getString(cur.getColumnIndex(columns[2])));
                    cur.getString(cur.getColumnIndex(columns[3]));
                    message.setNumber(address);
                    // No contact lookup is done here, so the name shown is the address itself.
                    message.setName(address);
                    message.setDate(date);
                    messageList.add(message);
                }
            }
        } catch (Exception e) {
            // Any error ends the loop, and the messages gathered so far are returned. The finally
            // block closes the cursor in every case.
            Log.d("", "ERROR: " + e.toString());
        } catch (Throwable t) {
            // any other throwable also ends the load with what was read so far
        } finally {
            if (cur != null)
                cur.close();
        }
        return messageList;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * This runs on the UI thread. A null listener drops the result.
     */
    protected void deliverResult(List<SMS> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.loadComplete((List<SMS>) result);

        }
    }
}
