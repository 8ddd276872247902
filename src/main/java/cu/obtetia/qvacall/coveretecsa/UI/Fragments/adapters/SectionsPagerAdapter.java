package cu.obtetia.qvacall.coveretecsa.UI.Fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cu.obtetia.qvacall.coveretecsa.UI.Fragments.dashboard.OperationsFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.dashboard.TransferDashboardFragment;

/**
 * The two Transfermovil tabs: the dashboard with balances and monthly totals, then the list of
 * operations.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0)
            return TransferDashboardFragment.Factory.newInstance("", "");
        return OperationsFragment.Companion.newInstance("", "");
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "Resumen" : "Operaciones";
    }
}
