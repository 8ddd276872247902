/*
 * Decides which main tabs exist and which fragment fills each, based on a start-screen number read
 * from preferences. titles, icons and startScreen are static, so setStartScreen changes them for
 * every instance and for any code reading icons. It has to run before getCount and getItem for the
 * tab set to match. getItem maps a position to a call log, quick or SMS fragment according to
 * startScreen, and the quick fragment's class follows the quick theme preference.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.CallLogFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.SmsFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.AbstractQuickFragment;
import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.BorderFillQuickFragment;
import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.BorderQuickFragment;
import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.DefaultQuickFragment;
import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.ListQuickFragment;
import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.LittleQuickFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private static String[] titles = new String[]{"Registros", "Rápido", "Mensajería"};
    public static int[] icons = new int[]{R.drawable.ic_all_call,
            R.drawable.ic_quick, R.drawable.ic_sms
    };
    Context context = null;
    /**
     * Stays zero until a preference is applied; the constructor always applies one.
     */
    public static int startScreen = 0;

    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        applyStartScreenPreference(context);
    }

    public static void applyStartScreenPreference(Context context) {
        // The preference is stored as text and parsed here; a non-numeric value throws
        // NumberFormatException.
        setStartScreen(context, Integer.parseInt(Preferences.default_start_screen_order(context)));

    }

    public static void setStartScreen(Context context, int value) {

        startScreen = value;
        // 1 gives all three tabs, 2 drops messaging, 3 drops the call log and 4 keeps only the
        // quick tab. Any other value is stored in startScreen but leaves titles and icons as they
        // were.
        switch (startScreen) {
            case 1:
                titles = new String[]{"Registros", "Rápido", "Mensajería"};
                icons = new int[]{R.drawable.ic_all_call,
                        R.drawable.ic_quick, R.drawable.ic_sms
                };
                break;
            case 2:
                titles = new String[]{"Registros", "Rápido"};
                icons = new int[]{R.drawable.ic_all_call,
                        R.drawable.ic_quick
                };
                break;
            case 3:
                titles = new String[]{"Rápido", "Mensajería"};
                icons = new int[]{
                        R.drawable.ic_quick, R.drawable.ic_sms
                };
                break;
            case 4:
                titles = new String[]{"Rápido"};
                icons = new int[]{
                        R.drawable.ic_quick
                };
                break;
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    public static AbstractQuickFragment createQuickFragment() {
        AbstractQuickFragment fragment;
        // default sits before case 1, so every theme outside 1 to 5 falls through to
        // DefaultQuickFragment.
        switch (Preferences.getQuickTheme()) {
            default:
            case 1:
                fragment = AbstractQuickFragment.newInstance(DefaultQuickFragment.class);
                break;
            case 2:
                fragment = AbstractQuickFragment.newInstance(LittleQuickFragment.class);
                break;
            case 3:
                fragment = AbstractQuickFragment.newInstance(ListQuickFragment.class);
                break;
            case 4:
                fragment = AbstractQuickFragment.newInstance(BorderQuickFragment.class);
                break;
            case 5:
                fragment = AbstractQuickFragment.newInstance(BorderFillQuickFragment.class);
                break;
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions follow the tab sets above. With startScreen 3, position 0 is quick and 1 is
        // SMS; with 2, position 0 is the call log and 1 is quick. For values outside 1 to 4,
        // position 0 gives quick, 1 gives SMS and 2 gives quick.
        switch (position) {
            case 0:
                if (startScreen == 1 || startScreen == 2) {
                    return CallLogFragment.newInstance();
                } else {
                    return createQuickFragment();
                }
            case 1:
                if (startScreen == 1 || startScreen == 2) {
                    return createQuickFragment();
                } else {
                    return SmsFragment.newInstance();
                }
            case 2:
                if (startScreen == 1 || startScreen == 3) {
                    return SmsFragment.newInstance();
                } else {
                    return createQuickFragment();
                }
            default:
                return CallLogFragment.newInstance();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With the icons-only option on, every tab gets an empty title instead of its name.
        if (Preferences.only_icons_tab_main()) {
            return "";
        } else {
            return titles[position];
        }
    }
}
