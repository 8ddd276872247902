package cu.obtetia.qvacall.coveretecsa.UI.view.welcome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The welcome wizard's pages, in order. WelcomeActivity asks getItem for the page being scrolled, so
 * each page is made once and the same instance is handed back.
 */
public class WelcomePagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] pages = {
            new GreetingFragment(),
            new WelcomePermissionsFragment(),
            new ProvinceFragment(),
            new PhoneConfigFragment(),
            new WelcomeThemeFragment(),
            new DriveFragment()
    };

    public WelcomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }
}
