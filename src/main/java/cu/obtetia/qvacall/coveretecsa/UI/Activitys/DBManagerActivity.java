package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.os.Bundle;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.DbManagerFragment;

/**
 * The directory search screen: DbManagerFragment over the mobile registry table, by name.
 */
public class DBManagerActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_frame);
        showBackButton(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, DbManagerFragment.newInstance("movil", "name"))
                    .commit();
        }
    }
}
