package cu.obtetia.qvacall.coveretecsa.UI.Utils;
import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obtetia.qvacall.qvacall_core.managers.MiCubacelOfertasManager;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Services.IDMFloatingWindowService;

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

    @Test
    public void destroyedServiceStopsPollingAndNoLongerHearsMobileData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.Init(app);
        // Balances for the widgets only (no window), and no network active yet, so the poll's fetch
        // returns early: the self-care session it would read is read only once per process.
        Preferences.get().edit().putBoolean("background_idmfloating", false).commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent mobileData = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ServiceController<IDMFloatingWindowService> service = Robolectric.buildService(IDMFloatingWindowService.class).create();
        app.sendBroadcast(mobileData); // mobile data on: polling starts
        ShadowLooper.idleMainLooper();
        service.destroy();

        assertTrue(shadowOf(app).getReceiversForIntent(mobileData).stream() // a later connect no longer reaches it
                .noneMatch(r -> r.getClass().getEnclosingClass() == IDMFloatingWindowService.class));
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getName().startsWith("Timer-")) {
                t.join(1000);
                assertFalse("the timer still polls", t.isAlive());
            }
    }
}
