/*
 * Single callback that delivers a list of SMS models through loadComplete.
 */
package cu.obtetia.qvacall.coveretecsa.UI.listeners;

import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;

import java.util.List;

public interface SmsLoadListener {
    void loadComplete(List<SMS> smses);
}
