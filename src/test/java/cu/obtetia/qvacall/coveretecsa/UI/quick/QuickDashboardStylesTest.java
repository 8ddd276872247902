package cu.obtetia.qvacall.coveretecsa.UI.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import android.app.Application;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.AbstractQuickFragment;
import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.BorderFillQuickFragment;
import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.BorderQuickFragment;
import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.DefaultQuickFragment;
import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.ListQuickFragment;
import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.LittleQuickFragment;

/** Each of the five dashboard styles, chosen by the setting, shows the same tiles. */
@RunWith(RobolectricTestRunner.class)
public class QuickDashboardStylesTest {

    /** Starts the main screen as the launcher does and accepts the terms; returns the quick tab's fragment. */
    public static AbstractQuickFragment startDashboard(String style) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("quicktheme", style).commit();
        Drive.mainScreen();
        return AbstractQuickFragment.current;
    }

    /** The labels of the tiles in screen order, from the grid rows or from the list. */
    public static List<String> tiles(AbstractQuickFragment fragment) {
        List<String> labels = new ArrayList<>();
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        if (list != null) {
            list.measure(0, 0);
            list.layout(0, 0, 480, 4000);
            for (int i = 0; i < list.getChildCount(); i++)
                labels.add(((TextView) list.getChildAt(i).findViewById(R.id.quick_ui_item_text)).getText().toString());
            return labels;
        }
        int[] rows = {R.id.linearLayout1, R.id.linearLayout2, R.id.linearLayout3, R.id.linearLayout4, R.id.linearLayout5, R.id.linearLayout6};
        for (int row : rows) {
            ViewGroup cells = fragment.getView().findViewById(row);
            for (int i = 0; i < cells.getChildCount(); i++)
                labels.add(((TextView) cells.getChildAt(i).findViewById(R.id.btn_quick_text)).getText().toString());
        }
        return labels;
    }

    /** The tile with this label, as the user sees it on the dashboard. */
    public static View tile(AbstractQuickFragment fragment, String label) {
        tiles(fragment); // lays the list out in full
        ArrayList<View> found = new ArrayList<>();
        fragment.getView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    /** In the grid styles a tap is refused while the copy is not verified (licence check in force); the list style runs it. */
    @Test
    public void eachStyleShowsTheSameTiles() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("saldo_unificate", false).commit();
        Class<?>[] styles = {DefaultQuickFragment.class, LittleQuickFragment.class, ListQuickFragment.class,
                BorderQuickFragment.class, BorderFillQuickFragment.class};
        List<String> first = null;
        for (int style = 1; style <= styles.length; style++) {
            AbstractQuickFragment fragment = startDashboard(String.valueOf(style));
            assertEquals(styles[style - 1], fragment.getClass());
            List<String> labels = tiles(fragment);
            assertEquals(14, labels.size());
            if (first == null) first = labels;
            assertEquals(first, labels);
            tile(fragment, "Revisar Saldo").performClick();
            Intent call = shadowOf(app).getNextStartedActivity();
            if (fragment instanceof ListQuickFragment) {
                assertEquals("*222#", call.getData().getSchemeSpecificPart());
            } else {
                assertNull(call);
                assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Las principales funcionalidades"));
            }
        }
        assertEquals("Paquetes Internet LTE", first.get(0));
        assertEquals("Revisar Saldo", first.get(7));
    }
}
