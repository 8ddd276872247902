/*
 * Base for the welcome pages. It holds the pager and the WelcomeActivity in static fields shared
 * by every page, and WelcomeActivity sets them before attaching its pager adapter.
 * PageScrollListener lets a page react to the scroll fraction that WelcomeActivity reports while
 * the pager moves.
 */
package cu.obtetia.qvacall.coveretecsa.UI.view.welcome;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import cu.obtetia.qvacall.coveretecsa.UI.Fragments.BaseFragment;

public class WelcomePageFragment extends BaseFragment {

    protected static ViewPager pager;
    protected static WelcomeActivity activity2;

    public static void setPager(ViewPager pager) {
        WelcomePageFragment.pager = pager;
    }

    public static void setActivity(WelcomeActivity activity) {
        WelcomePageFragment.activity2 = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }


    public interface PageScrollListener {
        void onScrolled(WelcomeActivity activity, float offset);
    }
}
