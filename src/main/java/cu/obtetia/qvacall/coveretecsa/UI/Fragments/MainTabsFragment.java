/*
 * Hosts the main tabbed screen: a ViewPager filled by MainPagerAdapter and a TabLayout linked to
 * it. Each tab gets its icon from MainPagerAdapter.icons, tinted in the theme's on-primary text
 * color. A THEME refresh registered with LiveViewManager reapplies the tab background, text color
 * and icon tint. An optional section_number argument chooses the opening page, and each page
 * change is passed to pageListener.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.adapters.MainPagerAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.IndexListener;

public class MainTabsFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private TabLayout tabLayout;
    private MainPagerAdapter pagerAdapter;
    /**
     * Because it is static, all instances share it; each onCreateView replaces it, so it holds the
     * pager from the most recently created view.
     */
    private static ViewPager viewPager;
    /**
     * Ignores every selection; pageListener starts with this value.
     */
    private static IndexListener noopListener = new IndexListener() {
        @Override
        public void onIndexSelected(int index) {
        }
    };
    private IndexListener pageListener = noopListener;
    public static MainTabsFragment instance;
    private int sectionNumber = 0;
    int currentPage = 0;

    public MainTabsFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new fragment on every call and stores it in instance, replacing any earlier one.
     */
    public static MainTabsFragment getInstance() {
        instance = new MainTabsFragment();
        return instance;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_tabs, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.appbartabs);
        // Icon tinting depends on the API level: from API 21 setTintList is used; below it the
        // drawable is mutated, filtered with MULTIPLY and set back on the tab. @TargetApi(21)
        // covers the setTintList call that sits behind the runtime check.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            @TargetApi(21)
            public void refresh(String event) {
                tabLayout.setBackgroundColor(ThemeManager.getColor());
                tabLayout.setTabTextColors(ColorStateList.valueOf(ThemeManager.getTextOnColorPrimary()));
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tabLayout.getTabAt(i).getIcon().setTintList(ColorStateList.valueOf(ThemeManager.getTextOnColorPrimary()));
                    } else {
                        Drawable icon = tabLayout.getTabAt(i).getIcon();
                        icon.mutate().setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.MULTIPLY);
                        tabLayout.getTabAt(i).setIcon(icon);
                    }
                }
            }
        });
        // Uses the child fragment manager because the pages are nested inside this fragment.
        pagerAdapter = new MainPagerAdapter(getActivity(), getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Icons are set after setupWithViewPager has created one tab per page; icons is indexed by
        // tab, so it needs at least getCount() entries.
        setTabIcons(pagerAdapter.getCount());
        // Applies the starting tint with the same version split as the theme refresh.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tabLayout.getTabAt(i).getIcon().setTintList(ColorStateList.valueOf(ThemeManager.getTextOnColorPrimary()));
            } else {
                Drawable icon = tabLayout.getTabAt(i).getIcon();
                icon.mutate().setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.MULTIPLY);
                tabLayout.getTabAt(i).setIcon(icon);
            }
        }
        viewPager.setOnPageChangeListener(this);

        // Converts 4 dp to pixels for this screen; at density 2.0 the gap between pages is 8 px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);
        // If no arguments bundle was set, getInt on null throws and the catch only logs, leaving
        // sectionNumber at 0; a missing key also reads as 0. Only section 0 notifies pageListener
        // here. Other values move the pager, which reports the change through onPageSelected
        // because the listener is already set.
        try {
            sectionNumber = getArguments().getInt("section_number");
            if (sectionNumber == 0) {
                pageListener.onIndexSelected(0);
            }
        } catch (Exception e) {
            Log.i("Bundle", "Vacio");
        }
        if (sectionNumber != 0) {
            selectPage(sectionNumber);
        }
        return rootView;
    }

    private void setTabIcons(int count) {
        for (int i = 0; i < count; i++) {
            tabLayout.getTabAt(i).setIcon(MainPagerAdapter.icons[i]);
        }
    }

    private void selectPage(int pageIndex) {
        viewPager.setCurrentItem(pageIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Records the selected page and passes its index to pageListener.
        currentPage = position;
        if (pageListener != null) {
            pageListener.onIndexSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
