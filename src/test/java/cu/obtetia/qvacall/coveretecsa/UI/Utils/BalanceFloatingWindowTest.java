package cu.obtetia.qvacall.coveretecsa.UI.Utils;
import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obtetia.qvacall.qvacall_core.managers.MiCubacelOfertasManager;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

@RunWith(RobolectricTestRunner.class)
public class BalanceFloatingWindowTest {

    /** A touch at the bubble's corner after the finger moved by the given distance on the screen, the bubble with it. */
    static MotionEvent touch(int action, float moved) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1 + moved, 1 + moved, 0);
        event.offsetLocation(-moved, -moved);
        return event;
    }

    @Test
    public void floatingWindowShowsTheDataBalanceAndClosesFromItsMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.Init(app);
        Preferences.setInstallTime(app); // a fresh install: inside the first day
        Preferences.setSaldoInternet(app, "1.50GB");
        Hawk.init(app).build();
        Hawk.put("MICUBACELMAPKEY", new MiCubacelOfertasManager.MapSaveClass()); // a saved self-care session

        BalanceFloatingWindow window = new BalanceFloatingWindow(app);
        assertTrue(window.showAndRefresh());
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertEquals(1, shown.size());
        assertTrue(((TextView) shown.get(0).findViewById(R.id.textView)).getText().toString().contains("Int: 1.50GB"));

        View bubble = shown.get(0).findViewById(R.id.textView); // dragged: the window follows the finger, the menu stays closed
        bubble.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        bubble.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300));
        bubble.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300));
        ShadowLooper.idleMainLooper();
        assertFalse(window.isShowing());

        window.show();
        shown.get(0).findViewById(R.id.btn_salir).performClick();
        assertEquals(0, ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().size());
    }
}
