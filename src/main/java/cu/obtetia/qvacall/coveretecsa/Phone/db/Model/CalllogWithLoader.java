/*
 * Builds a display model for one Android call-log row. The constructor reads the cursor's id,
 * number, type, duration and date and marks special numbers as free. It then derives the date
 * text, price, duration text, a type icon and a background colour. The contact is looked up only
 * when LoadContact is called. Static helpers format dates and times for list labels.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.recycler.CallLogAdapter;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.ContactLookup;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * The calllog register model
 */
public class CalllogWithLoader {

    public long _id;
    public String _hora;
    public String _phoneNumber;
    public int _callType;
    public String _precio;
    public boolean numberfreecall = false;

    public ContactPhoneRegistry _contact;


    public String _callDuration;
    public Context _context;
    public String _callDate;
    public Date _callDayTime;
    public String _cacheName;

    public Drawable _drawType;

    public Drawable _callcolor;

    public String _durationCall;

    /**
     * The cursor must sit on a row that has the CallLog.Calls columns used here. A null number, or
     * a type or duration that is not numeric, throws.
     */
    public CalllogWithLoader(Cursor cur, Context context) {
        _callcolor = context.getResources().getDrawable(R.drawable.bg_icon);
        _context = context;
        _id = cur.getLong(cur.getColumnIndex(CallLog.Calls._ID));

        _phoneNumber = cur.getString(cur.getColumnIndex(CallLog.Calls.NUMBER));
        _callType = Integer.parseInt(cur.getString(cur.getColumnIndex(CallLog.Calls.TYPE)));
        if(_phoneNumber.equals("*2266") ||  _phoneNumber.equals("*666") ||  _phoneNumber.equals("*+666")  || _phoneNumber.equals("*+2266") ){
            _contact = null;
            numberfreecall = true;
        }
        else if(_phoneNumber.equals("103")||_phoneNumber.equals("104")||_phoneNumber.equals("105")||_phoneNumber.equals("106") ||_phoneNumber.equals("105")){
            numberfreecall = true;
        }else if(_phoneNumber.length() <=4 )
        {
            // Any other number of four characters or fewer, such as 2345, is shown as Privado and
            // marked free. The numbers 103 to 106 are caught by the branch above and keep their
            // digits.
            _phoneNumber = "Privado";
            _contact = null;
            numberfreecall = true;
        }

        _callDuration = cur.getString(cur.getColumnIndex(CallLog.Calls.DURATION));
        _callDate= Utils.callgetdate(context,cur.getString(cur.getColumnIndex(CallLog.Calls.DATE)));
        long miliseconds = Long.valueOf(cur.getString(cur.getColumnIndex(CallLog.Calls.DATE)));
        _callDayTime = new Date(miliseconds);
        // The price is computed from the number after the rewrite above, so short numbers are
        // priced as Privado.
        _precio = Utils.callgetprice(context,_phoneNumber,_callDuration,_callDayTime);

       // Must run after _callDuration and numberfreecall are set, because the icon logic reads
       // both.
       _drawType = GetDrawTypeCall(_context, _callType);
        _durationCall = Duration(Integer.parseInt(_callDuration));
    }

    public static String GetDate(Date miliseconds) {

        SimpleDateFormat sf = new SimpleDateFormat("d 'de' MMM");
        sf.setTimeZone(TimeZone.getDefault());
        String ms = sf.format(miliseconds);
        // Dates that match the today or yesterday labels become Hoy or Ayer; all other dates keep
        // the day and abbreviated month format.
        if (ms.equals(CallLogAdapter.DateLabels.getToday())) return "Hoy";
        if (ms.equals(CallLogAdapter.DateLabels.getYesterday())) return "Ayer";

        return ms;

    }

    public static String GetHourAndMinutes(Date miliseconds) {
        SimpleDateFormat sf = new SimpleDateFormat("hh:mm a");
        String ms = sf.format(miliseconds);
        // Shortens the a. m. and p. m. markers some locales produce, so 09:30 p. m. becomes 09:30
        // pm.
        ms = ms.replace("a. m.", "am");
        ms = ms.replace("p. m.", "pm");
        return ms;
    }
    public static String Duration(int c) {
        return Utils.GetMinutes(c);
    }

    /**
     * Returns the icon for the call type and may replace _callcolor as a side effect, with later
     * checks overriding earlier ones. An outgoing call with nonzero duration to a non-star number
     * turns red unless it is free. An incoming call turns red for a non-mobile number with
     * duration, and goes back to plain for invalid numbers or, when isParticularSim returns 2, for
     * non-mobile numbers.
     */
    public Drawable GetDrawTypeCall(Context context, int type) {
        Drawable dw = null;

        switch (type) {
            case CallLog.Calls.MISSED_TYPE:
                dw = context.getResources().getDrawable(R.drawable.ic_missed);
                break;
            case CallLog.Calls.INCOMING_TYPE:
               if( (PhoneNumbers.isNotMobile(_phoneNumber) && !_callDuration.equals("0")))_callcolor = context.getResources().getDrawable(R.drawable.bg_icon_red);
                if( PhoneNumbers.isInvalidNumber(_phoneNumber))_callcolor = context.getResources().getDrawable(R.drawable.bg_icon);
                if(Preferences.isParticularSim(context) == 2){
                    if(!PhoneNumbers.isMobile(_phoneNumber))_callcolor = context.getResources().getDrawable(R.drawable.bg_icon);
                }
                dw = context.getResources().getDrawable(R.drawable.ic_incoming);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                if(!PhoneNumbers.isStarCode(_phoneNumber) && !_callDuration.equals("0"))_callcolor = context.getResources().getDrawable(R.drawable.bg_icon_red);
                if(numberfreecall)_callcolor = context.getResources().getDrawable(R.drawable.bg_icon);
                dw = context.getResources().getDrawable(R.drawable.ic_phone_reg);
                break;
            default:
                dw = context.getResources().getDrawable(R.drawable.ic_block);
                break;
        }

        return dw;
    }


    /**
     * Looks up the contact only when none is cached. A failed lookup leaves _contact null, so the
     * next call tries again.
     */
    public boolean LoadContact() {
        if (_contact == null)
            _contact = ContactLookup.findContactByNumber(_context, _phoneNumber);
        return _contact != null;
    }
}
