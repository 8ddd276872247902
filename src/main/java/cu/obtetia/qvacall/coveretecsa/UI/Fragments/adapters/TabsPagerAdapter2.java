package cu.obtetia.qvacall.coveretecsa.UI.Fragments.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.AddressSmsFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.CallLogFragment2;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.TransferSmsFragment;

/**
 * Pages of ResumeActivity for one number: its calls, the balance transfers with it and its
 * messages. With hideSms (a number that takes no SMS) the last page, the messages, is left out,
 * so titles and icons stay parallel arrays indexed by position.
 */
public class TabsPagerAdapter2 extends FragmentPagerAdapter {
    public static final int[] tabIcons = new int[]{R.drawable.ic_all_call,
            R.drawable.ic_transfer, R.drawable.ic_sms
    };
    private final String[] titles = new String[]{"Llamadas", "Transferencias", "Mensajes"};
    Context context = null;
    private final boolean hideSms;

    public TabsPagerAdapter2(Context context, FragmentManager fm, boolean hideSms) {
        super(fm);
        this.context = context;
        this.hideSms = hideSms;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new TransferSmsFragment();
            case 2:
                return new AddressSmsFragment();
            default:
                return new CallLogFragment2();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return hideSms ? titles.length - 1 : titles.length;
    }
}
