package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import static cu.obtetia.qvacall.Drive.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obtetia.qvacall.qvacall_core.managers.PlanAmigoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Recivers.UssdCathReceiver;
import cu.obtetia.qvacall.coveretecsa.UI.quick.QuickDashboardStylesTest;
import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.AbstractQuickFragment;

/** The Plan Amigos menu queries the friends; the control screen adds and removes them. */
@RunWith(RobolectricTestRunner.class)
public class PlanAmigosTest {

    /** The USSD code of the call that was started last. */
    public static String dialed(Application app) {
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().getSchemeSpecificPart();
    }

    @Test
    public void friendsQueriedAddedAndRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        AbstractQuickFragment dashboard = QuickDashboardStylesTest.startDashboard("3");
        Activity main = dashboard.getActivity();

        QuickDashboardStylesTest.tile(dashboard, "Planes Etecsa").performClick();
        tap(main, "Plan amigos");
        tap(main, "Menu estado");
        assertEquals("*133*4*3*1*1#", dialed(app));
        new UssdCathReceiver().onReceive(app, new Intent(UssdCathReceiver.ussdAccessAction).putExtra("cual", 1)
                .putExtra("text", "[Numero(s) de su Plan Amigos: \n52000001\n52000002., ACEPTAR]"));
        assertEquals("52000001", PlanAmigoManager.getNumber1());
        assertEquals("52000002", PlanAmigoManager.getNumber2());
        assertNull(PlanAmigoManager.getNumber3());

        QuickDashboardStylesTest.tile(dashboard, "Planes Etecsa").performClick();
        tap(main, "Plan amigos");
        tap(main, "Gestionar números");
        Activity screen = Robolectric.buildActivity(PlanAmigosControlActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("52000002", ((EditText) screen.findViewById(R.id.number2)).getText().toString());

        ((EditText) screen.findViewById(R.id.number3)).setText("52000002"); // already a friend: refused, nothing dialed
        screen.findViewById(R.id.add3).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.number3)).setText("5 200 0003");
        screen.findViewById(R.id.add3).performClick();
        assertEquals("*133*4*2*1*52000003#", dialed(app));
        assertEquals("52000003", PlanAmigoManager.getNumber3());

        screen.findViewById(R.id.delete1).performClick();
        tap(screen, "Ejecutar");
        assertEquals("*133*4*2*2*52000001#", dialed(app));
        assertNull(PlanAmigoManager.getNumber1());
        assertEquals("Amigo sin definir", ((TextView) screen.findViewById(R.id.txtFriend1)).getText().toString());

        // a later answer of the carrier refreshes the open screen
        new UssdCathReceiver().onReceive(app, new Intent(UssdCathReceiver.ussdAccessAction).putExtra("cual", 1)
                .putExtra("text", "[Numero(s) de su Plan Amigos: \n52000003., ACEPTAR]"));
        ShadowLooper.idleMainLooper();
        assertEquals("52000003", ((EditText) screen.findViewById(R.id.number1)).getText().toString());
        assertEquals("", ((EditText) screen.findViewById(R.id.number3)).getText().toString());
    }
}
