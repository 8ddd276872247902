/*
 * Wraps one row of the SMS provider cursor as a list item model: the constructor copies id,
 * address, body, type and timestamp from the current row and precomputes a date label, while the
 * static helpers format dates and durations. The contact is resolved lazily and cached by
 * LoadContact.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.Telephony;

import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.calllog.CallLogAdapter;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.ContactLookup;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class SMSWithLoader {

    public long _id;

    public String _phoneNumber;

    public int _SMSType;

    public Date _callDayTime;

    public ContactPhoneRegistry _contact;

    public String _Date;
    public Drawable _drawType;
    public Drawable _callcolor;
    public Context _context;
    public String _smsbody;

    /**
     * Reads the cursor's current row, so the caller must have moved the cursor onto a valid row,
     * and the named columns must be in its projection.
     */
    public SMSWithLoader(Cursor smslog,Context context) {
        _context = context;

        _id = smslog.getLong(smslog.getColumnIndex("_id"));
        _phoneNumber = smslog.getString(smslog.getColumnIndex(Telephony.TextBasedSmsColumns.ADDRESS));
        _smsbody = smslog.getString(smslog.getColumnIndex("body"));


        // The type is read as text and parsed, so a null or non-numeric value throws
        // NumberFormatException.
        _SMSType = Integer.parseInt(smslog.getString(smslog.getColumnIndex(Telephony.TextBasedSmsColumns.TYPE)));

        // Epoch milliseconds as text; the value feeds both the label and _callDayTime, so a null
        // here makes Long.valueOf throw.
        String miliseconds = smslog.getString(smslog.getColumnIndex(Telephony.TextBasedSmsColumns.DATE));
        _Date = Utils.callgetdate(context,miliseconds);
        _callDayTime = new Date(Long.valueOf(miliseconds));

    }

    public static String GetDate(Date date){
        String ret = null;

        // Gives labels such as "5 de mar", with the month abbreviation in the default locale, and
        // compares them as plain strings against the adapter's today and yesterday labels.
        SimpleDateFormat sdf = new SimpleDateFormat("d 'de' MMM");
        sdf.setTimeZone(TimeZone.getDefault());
        String val = sdf.format(date);

        // Check today
        if (val.equals(CallLogAdapter.todayLabel)) {
            ret = "Hoy";
        }
        // Check yesterday
        else if (val.equals(CallLogAdapter.yesterdayLabel)) {
            ret = "Ayer";
        } else ret = val;

        return ret;
    }
    /**
     * Method used to return a text duration of the call
     * @return the text duration
     */
    public static String Duration(int duration){
        return Utils.GetMinutes(duration);
    }

    public static String GetHourAndMinutes(Date date){
        // 12-hour clock with an AM/PM marker, so 14:05 becomes "02:05 PM" in an English locale.
        return new SimpleDateFormat("hh:mm a").format(date);
    }

    /**
     * The lookup runs only while _contact is null, so a found contact is cached but a miss is
     * retried on every call.
     */
    public boolean LoadContact(){
        if(_contact==null)
            _contact = ContactLookup.findContactByNumber(_context,_phoneNumber);
        if(_contact!=null){
            return true;
        }else return false;
    }

}
