/*
 * Reads messages from the SMS proxy provider on a background thread and matches each sender to a
 * contact when one is found. It classifies each message with SMSmanager.AnalizeSMS and keeps only
 * those whose kind is in the filter list, then hands the list to an SmsLoadListener on the UI
 * thread. The limit counts rows read from the cursor before filtering, so fewer than limit
 * messages can come back. addressFilter, set before execute, narrows the query to type-1 rows
 * whose address starts with that prefix.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.ProxyUris;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.SMSmanager;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.PhoneFeature;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsLoadListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.ContactLookup;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;

import java.util.ArrayList;
import java.util.List;

public class InboxSmsLoadTask extends AsyncTask {
    boolean enabled = true;
    private Context context;
    private SmsLoadListener listener;
    /**
     * This counts down as rows are read, so it caps the rows examined rather than the messages
     * returned. Zero or a negative value reads nothing.
     */
    int limit;
    private ArrayList<PhoneFeature> filters = new ArrayList<>();
    /**
     * With no filter the query has no selection, so every row the provider returns, of any type,
     * is examined.
     */
    public String addressFilter = null;

    public InboxSmsLoadTask(Context context, SmsLoadListener _listener, int _limit, ArrayList<PhoneFeature> _filters) {
        this.context = context;
        this.listener = _listener;
        this.limit = _limit;
        // A null list selects the seven default kinds added below.
        if(_filters != null) {
            this.filters = _filters;
        } else {
            this.filters.add(PhoneFeature.NORMAL);
            this.filters.add(PhoneFeature.CUBADEBATE);
            this.filters.add(PhoneFeature.ETCESACANCELASTE);
            this.filters.add(PhoneFeature.ETECSADONASTESALDO);
            this.filters.add(PhoneFeature.ETECSAINFORMA);
            this.filters.add(PhoneFeature.ETECSARECIBESALDO);
            this.filters.add(PhoneFeature.QV2WORLD);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadInboxMessages();
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((List<SMS>)o);
    }

    protected List<SMS> loadInboxMessages(Void... arg0) {
        List<SMS> messageList = new ArrayList<>();
        Cursor cur = null;
        String filter   = null;
        String[] filterArgs = null;
        if(addressFilter != null) {
            // the address prefix is bound as an argument instead of being pasted into the selection
            filter = "address like ? AND type == 1";
            // The % makes this a prefix match: "5355" matches every address that begins with 5355.
            // The null sort order leaves rows in the provider's default order.
            filterArgs = new String[]{addressFilter + "%"};
        }
        try {
            cur = this.context.getContentResolver().query(ProxyUris.smsProxyUri, new String[]{"_id", "address", "date", "body", "type"}, filter, filterArgs, null);
            String[] columns = new String[] { "address", "date", "body"};
            if (cur.getCount() > 0) {
                while (cur.moveToNext() && this.limit > 0) {
                    this.limit--;
                    SMS message = new SMS();
                    String address = cur.getString(cur.getColumnIndex(columns[0]));
                    ContactPhoneRegistry phone = null;
                    // An empty address skips the contact lookup. phone then stays null, and both
                    // name and number fall back to the raw address.
                    if(address.length() > 0)
                        phone = ContactLookup.findContactByNumber(this.context,PhoneNumbers.normalizeNumber(address));
                    String date = cur.getString(cur.getColumnIndex(columns[1]));
                    message.setSmsbody(cur.getString(cur.getColumnIndex(columns[2])));
                    if(phone != null) {
                        message.setPhoto_uri(phone.getPhotouri());
                        message.setName(phone.getName());
                        message.setNumber(phone.getNumber());
                    } else {
                        message.setNumber(address);
                        message.setName(address);
                    }
                    message.setDate(date);
                    // AnalizeSMS sets the kind that getEnums reads, so it must run before the
                    // filter check.
                    SMSmanager.AnalizeSMS(this.context, message, false, false);
                    // A message that is filtered out has still used up one unit of limit.
                    if(this.filters.contains(message.getEnums()))
                        messageList.add(message);
                }
            }
        } catch (Exception e) {
            // Any error ends the loop, and the messages gathered so far are still returned. The
            // finally block closes the cursor in every case.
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

    protected void deliverResult(List<SMS> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.loadComplete((List<SMS>) result);
        }
    }
}
