/*
 * Loads all saved favorite contacts off the UI thread through FavoriteContact.GetAll and hands the
 * list to a ContactLoadListener on the UI thread. doInBackground returns the list as an Object,
 * and onPostExecute casts it back before forwarding it.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.loader;

import android.content.Context;
import android.os.AsyncTask;

import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.FavoriteContact;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ContactLoadListener;

import java.util.ArrayList;
import java.util.List;

public class FavoriteContactsTask extends AsyncTask {
    boolean enabled = true;
    private Context context;
    private ContactLoadListener listener;

    public FavoriteContactsTask(Context context, ContactLoadListener _listener) {
        this.context = context;
        this.listener = _listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadFavorites(); // execute() hands an Object[], which is no Void[]
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((List<FavoriteContact>)o);
    }

    protected List<FavoriteContact> loadFavorites(Void... arg0) {
        List<FavoriteContact> messageList = new ArrayList<>();
        return FavoriteContact.GetAll(this.context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The listener is optional. When it is null, the loaded list is dropped.
     */
    protected void deliverResult(List<FavoriteContact> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.loadComplete((List<FavoriteContact>) result);

        }
    }
}
