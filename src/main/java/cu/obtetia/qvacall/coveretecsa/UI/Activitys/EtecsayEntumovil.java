/*
 * Hosts fragment tabs in a ViewPager with a tab bar above it. onCreate applies the theme, wires a
 * TabsPagerAdapter into the pager, links the tab bar to it and gives each tab an icon. A listener
 * registered with LiveViewManager recolors the tab bar and tints its icons from ThemeManager
 * whenever a theme refresh is delivered. The back key and the up arrow both close the activity.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MenuItem;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.adapters.TabsPagerAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.ColorUtils;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;

public class EtecsayEntumovil extends BaseActivity2 implements ViewPager.OnPageChangeListener {
private TabLayout tabLayout;
	/**
	 * Static, so every instance of this activity writes to the same field and the most recent
	 * onCreate sets it.
	 */
	private static ViewPager viewPager;
	private TabsPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Preferences.Init(this);
        setTheme(Preferences.getStyle());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_etecsay_entumovil);
        setTitle("De terceros");

		showBackButton(true);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		tabLayout = (TabLayout) findViewById(R.id.appbartabs);

		tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // The refresh walks every tab and calls getIcon on it, so it relies on setTabIcons having
        // already given each tab an icon.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void refresh(String value) {
                tabLayout.setBackgroundColor(ThemeManager.getColor());
                tabLayout.setTabTextColors(ColorStateList.valueOf(ThemeManager.getTextOnColorPrimary()));
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    // From Lollipop on, the icon is tinted directly. Older versions apply a color
                    // filter to a mutated drawable, so other users of the same icon resource keep
                    // their colors, and then set the icon back on the tab.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        tabLayout.getTabAt(i).getIcon().
                                setTintList(ColorStateList.valueOf(ColorUtils.darken(ThemeManager.getTextOnColorPrimary())));
                    else {
                        Drawable icon = tabLayout.getTabAt(i).getIcon();
                        icon.mutate().setColorFilter(ColorUtils.darken(ThemeManager.getTextOnColorPrimary()),
                                PorterDuff.Mode.SRC_ATOP);
                        tabLayout.getTabAt(i).setIcon(icon);
                    }
                }
            }
        });

		pagerAdapter = new TabsPagerAdapter(EtecsayEntumovil.this, getSupportFragmentManager());
		pagerAdapter.notifyDataSetChanged();
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		// Runs after setupWithViewPager, which creates one tab per adapter page.
		// TabsPagerAdapter.icons needs at least getCount entries, because index i is read for each
		// tab.
		setTabIcons(pagerAdapter.getCount());
		viewPager.setOnPageChangeListener(this);
		// Converts a 4dp gap between pages into pixels for the current screen density, for example
		// 8 pixels at density 2.0.
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());

		viewPager.setPageMargin(pixels);
	}

	private void setTabIcons(int numero_iconos) {
		for (int i = 0; i < numero_iconos; i++) {
			tabLayout.getTabAt(i).setIcon(TabsPagerAdapter.icons[i]);
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * The page-change callbacks are empty, so registering this activity as the listener in
	 * onCreate has no effect on paging.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
