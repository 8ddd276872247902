package cu.obtetia.qvacall.coveretecsa.UI.Fragments.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.AddressSmsFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.TransferSmsFragment;

/**
 * The tabs of the contact summary: the balance transfers with the number, then the messages with
 * it. Hiding the messages drops the last tab, so the icons stay parallel to the positions.
 */
public class TabsPagerAdapter2 extends FragmentPagerAdapter {
    public static final int[] tabIcons = new int[]{R.mipmap.ic_transfer_white,
            R.drawable.ic_sms
    };
    Context context = null;
    private final String[] titles = new String[]{"Transferencias", "Mensajes"};
    private final boolean hideSms;

    public TabsPagerAdapter2(Context context, FragmentManager fm, boolean hideSms) {
        super(fm);
        this.context = context;
        this.hideSms = hideSms;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return TransferSmsFragment.getInstance();
            default:
                return AddressSmsFragment.getInstance();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return hideSms ? 1 : titles.length;
    }
}
