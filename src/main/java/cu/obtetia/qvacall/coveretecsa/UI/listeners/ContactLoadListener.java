/*
 * Single callback that delivers a list of FavoriteContact models through loadComplete.
 */
package cu.obtetia.qvacall.coveretecsa.UI.listeners;

import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.FavoriteContact;

import java.util.List;

public interface ContactLoadListener {
    void loadComplete(List<FavoriteContact> contacts);
}
