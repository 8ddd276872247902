/*
 * Supplies two fixed tabs, named from titles and paired with the public icons array in the same
 * order. Position 0 returns EtecsaSmsServicesFragment.getInstance() and position 1 returns
 * EntumovilFragment.getInstance().
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.EntumovilFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.EtecsaSmsServicesFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {
    public static final int[] icons = new int[]{R.mipmap.ic_escentials,
            R.mipmap.ic_entumovil
    };
    Context context = null;
    private final String[] titles = new String[]{"Esenciales","entuMovil"};

    public TabsPagerAdapter(Context context,FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return EtecsaSmsServicesFragment.getInstance();
            case 1:
                return EntumovilFragment.getInstance();
            // Any other position also returns the entuMovil fragment, though getCount limits
            // paging to positions 0 and 1.
            default:
                return EntumovilFragment.getInstance();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        // The count follows the titles array, so adding a tab means extending titles and adding a
        // case in getItem.
        return titles.length;
    }

}
