/*
 * Base fragment that keeps a typed reference to its BaseActivity2 host. It repaints its root view
 * with the theme background whenever LiveViewManager signals a BACKGROUND change.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cu.obtetia.qvacall.coveretecsa.UI.Activitys.BaseActivity2;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;

public class BaseFragment extends Fragment {
    protected BaseActivity2 activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host is not a BaseActivity2, so every host of a
        // subclass must extend it.
        this.activity = (BaseActivity2) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers once the view exists; the null check covers a refresh that arrives after the
        // view is gone.
        LiveViewManager.registerView(LiveViewType.BACKGROUND, this, new RefreshListener() {
            @Override
            public void refresh(String s) {
                if(getView() != null) {
                    getView().setBackgroundColor(
                            ThemeManager.getBackgroundColor());
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
