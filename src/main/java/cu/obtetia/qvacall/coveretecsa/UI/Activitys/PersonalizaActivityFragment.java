/*
 * Provides a fragment whose only behaviour is inflating the personalise layout.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cu.obtetia.qvacall.R;

/**
 * A placeholder fragment containing a simple view.
 */
public class PersonalizaActivityFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached to container, since the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_personaliza, container, false);
    }
}
