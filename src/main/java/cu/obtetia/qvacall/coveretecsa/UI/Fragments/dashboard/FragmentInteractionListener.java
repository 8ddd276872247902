package cu.obtetia.qvacall.coveretecsa.UI.Fragments.dashboard;

import android.net.Uri;

/**
 * What the activity hosting the Transfermovil dashboard pages offers them.
 */
public interface FragmentInteractionListener {

    interface Listener {
        void onFragmentInteraction(Uri uri);
    }
}
