/*
 * Loads every stored birthday on a worker thread, refreshes each one's remaining-days value, sorts
 * them soonest first and hands the list to a listener on the main thread. doInBackground delegates
 * to queryBirthdays and onPostExecute to handleBirthdays, so the listener only sees the sorted
 * list or null.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.tasks;

import android.content.Context;
import android.os.AsyncTask;

import cu.obtetia.qvacall.coveretecsa.etecsa.db.Helpers.BirthdayHelper;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.Birthday;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BirthdayListTask extends AsyncTask<Void, Void, List<Birthday>> {

    Context context;
    BirthdayListener listener;

    public BirthdayListTask(Context context, BirthdayListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected List<Birthday> doInBackground(Void... voids) {
        return queryBirthdays(voids);
    }

    /**
     * On SQLException the stack trace is printed and null is returned, so the listener must accept
     * a null list.
     */
    protected List<Birthday> queryBirthdays(Void... voids) {
        final BirthdayHelper birthdayHelper = new BirthdayHelper(context);

        try {
            List<Birthday> birthdays = birthdayHelper.getDao().queryForAll();

            for (Birthday birthday : birthdays) {
                // The comparator below reads getDayLeft, so every entry's value is refreshed
                // before any sorting happens.
                birthday.computeLeftTime();
            }

            // Sorts ascending by days left: entries with 3, 0 and 12 days come out in the order 0,
            // 3, 12.
            Collections.sort(birthdays, new Comparator<Birthday>() {
                public int compare(Birthday b1, Birthday b2) {
                    Integer left1 = new Integer(b1.getDayLeft());
                    Integer left2 = new Integer(b2.getDayLeft());
                    return left1.compareTo(left2);
                }
            });

            return birthdays;
        } catch (SQLException e) {
            e.printStackTrace();

            birthdayHelper.close();
        }

        return null;
    }

    @Override
    protected void onPostExecute(final List<Birthday> result) {
        handleBirthdays(result);

    }

    protected void handleBirthdays(final List<Birthday> result) {
        super.onPostExecute(result);

        // A null listener is allowed; the result is then dropped.
        if (listener != null) {
            listener.onBirthdaysLoaded(result);
        }
    }

    public interface BirthdayListener {
        void onBirthdaysLoaded(List<Birthday> birthdays);
    }

}
