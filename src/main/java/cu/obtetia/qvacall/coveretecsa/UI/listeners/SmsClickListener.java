/*
 * Reports an int option chosen for a given SMS model, or a dismissal.
 */
package cu.obtetia.qvacall.coveretecsa.UI.listeners;

import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;

public interface SmsClickListener {
    void onClick(int opt, SMS sms);

    void onDissmis();
}
