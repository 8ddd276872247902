package cu.obtetia.qvacall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.view.welcome.WelcomeActivity;

/**
 * The screens on a phone of 360 by 740 dp, reached by touch from the start: each shown control and text has a size,
 * lies on the screen (or in a list or scroll view that brings it there) and is what a touch at its middle reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    private final List<String> faults = new ArrayList<>();
    private int dialogsSeen;

    @Test
    public void screensWithinThreeTouchesOfTheStartShowTheirControls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity first = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        WelcomeActivity wizard = Drive.next(first, WelcomeActivity.class);
        for (int page = 0; page < 3; page++) {
            check("wizard page " + page, wizard);
            wizard.findViewById(R.id.welcome_next).performClick();
            ShadowLooper.idleMainLooper();
        }
        check("wizard page 3", wizard);
        ((EditText) wizard.findViewById(R.id.phone)).setText("52345678");
        wizard.findViewById(R.id.btnSaveNumber).performClick();
        check("wizard's last page", wizard);
        wizard.findViewById(R.id.welcome_skip).performClick();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        check("terms", main);
        Drive.acceptTerms();
        check("main", main);
        TabLayout tabs = main.findViewById(R.id.appbartabs);
        tabs.getTabAt(0).select();
        check("call log tab", main);
        tabs.getTabAt(1).select();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        ShadowLooper.idleMainLooper();
        visit("drawer", drawer.getRootView(), main.findViewById(R.id.nav_view), window(drawer.getRootView()), false);
        drawer.closeDrawer(Gravity.START, false);
        int[] items = {R.id.nav_promo, R.id.nav_plugin, R.id.nav_imei, R.id.nav_transfermovil, R.id.nav_block_llamada,
                R.id.nav_backup, R.id.nav_personaliza, R.id.nav_settings, R.id.help_ussd, R.id.nav_share,
                R.id.nav_about, R.id.nav_license};
        for (int item : items) {
            Drive.drawer(main, item);
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next == null) check(main.getResources().getResourceEntryName(item), main);
            else check(main.getResources().getResourceEntryName(item),
                    Robolectric.buildActivity(Start.activityClass(next), next).setup().get());
        }
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /** Checks the activity's window and each dialog that it showed since the last check. */
    private void check(String screen, Activity activity) {
        ShadowLooper.idleMainLooper();
        check(screen, activity.getWindow().getDecorView());
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < shown.size(); dialogsSeen++)
            if (shown.get(dialogsSeen).isShowing())
                check(screen + " dialog", shown.get(dialogsSeen).getWindow().getDecorView());
    }

    private void check(String screen, View root) {
        visit(screen, root, root, window(root), false);
    }

    private static Rect window(View root) {
        return new Rect(0, 0, root.getWidth(), root.getHeight());
    }

    private void visit(String screen, View root, View view, Rect window, boolean scrolled) {
        if (view.getVisibility() != View.VISIBLE) return;
        boolean control = view.isClickable() || view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (control) {
            Rect place = new Rect();
            int[] at = new int[2];
            view.getLocationInWindow(at);
            place.set(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
            String name = screen + ": " + describe(view) + " at " + place.toShortString();
            if (view.getWidth() <= 0 || view.getHeight() <= 0) faults.add(name + " is 0 px");
            else if (!scrolled && !window.contains(place)) faults.add(name + " is off the screen");
            else if (view.isClickable() && window.contains(place.centerX(), place.centerY())) {
                View hit = hit(root, place.centerX(), place.centerY());
                if (hit != null && !related(hit, view)) faults.add(name + " is covered by " + describe(hit));
            }
        }
        if (view instanceof ViewGroup) {
            boolean scrolls = scrolled || view instanceof AbsListView || view instanceof RecyclerView
                    || view instanceof ScrollView || view instanceof NestedScrollView
                    || view instanceof HorizontalScrollView || view instanceof ViewPager;
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visit(screen, root, group.getChildAt(i), window, scrolls);
        }
    }

    /** The view that a touch at this point of the window reaches: the top clickable one under it. */
    private static View hit(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) return null;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = hit(group.getChildAt(i), x, y);
                if (found != null) return found;
            }
        }
        return view.isClickable() ? view : null;
    }

    private static boolean related(View a, View b) {
        for (View v = a; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) if (v == b) return true;
        for (View v = b; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) if (v == a) return true;
        return false;
    }

    private static String describe(View view) {
        String id = "";
        if (view.getId() > 0) {
            try {
                id = " " + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException unnamed) {
                id = " #" + view.getId();
            }
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
        return view.getClass().getSimpleName() + id + (text.length() > 0 ? " \"" + text + "\"" : "");
    }
}
