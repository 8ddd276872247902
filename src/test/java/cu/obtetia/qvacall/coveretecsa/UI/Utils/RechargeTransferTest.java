package cu.obtetia.qvacall.coveretecsa.UI.Utils;

import static cu.obtetia.qvacall.Drive.find;
import static cu.obtetia.qvacall.Drive.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cu.obtetia.qvacall.coveretecsa.UI.Activitys.PlanAmigosTest;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Recivers.UssdCathReceiver;
import cu.obtetia.qvacall.coveretecsa.UI.quick.QuickDashboardStylesTest;
import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.AbstractQuickFragment;

/** Recharge and balance transfer from the dashboard dial the code they compose; wrong input is refused. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTransferTest {

    /** The input fields of the panel that holds the button with the label, in screen order. */
    public static List<EditText> fields(Activity activity, String button) {
        ViewGroup panel = (ViewGroup) find(activity, button).getParent();
        while (!(panel.getParent() instanceof ViewGroup) || collect(panel, new ArrayList<>()).isEmpty())
            panel = (ViewGroup) panel.getParent();
        return collect(panel, new ArrayList<>());
    }

    private static List<EditText> collect(View view, List<EditText> out) {
        if (view instanceof EditText) out.add((EditText) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    @Test
    public void rechargeAndTransferDialTheirCodes() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        AbstractQuickFragment dashboard = QuickDashboardStylesTest.startDashboard("3");
        Activity main = dashboard.getActivity();

        QuickDashboardStylesTest.tile(dashboard, "Recargar Saldo").performClick();
        tap(main, "Recarga móvil");
        EditText code = fields(main, "Recargar").get(0);
        code.setText("1234567890");
        tap(main, "Recargar");
        assertEquals("El código debe tener 12 o 16 dígitos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        code.setText("123456789012");
        tap(main, "Recargar");
        assertEquals("*662*123456789012#", PlanAmigosTest.dialed(app));

        QuickDashboardStylesTest.tile(dashboard, "Transferir Saldo").performClick();
        tap(main, "Transferir saldo móvil");
        List<EditText> transfer = fields(main, "Transferir");
        transfer.get(0).setText("53987654");
        transfer.get(1).setText("2.50");
        tap(main, "Transferir");
        assertEquals("Debe especificar número, monto y clave.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        transfer.get(2).setText("1234");
        tap(main, "Transferir");
        assertEquals("*234*1*53987654*1234*2.50#", shadowOf(app).getNextStartedActivity().getData().getSchemeSpecificPart());

        // the carrier's answer, read off the phone's USSD window, reports the balance left
        new UssdCathReceiver().onReceive(app, new Intent(UssdCathReceiver.ussdAccessAction).putExtra("cual", 1)
                .putExtra("text", "[Usted ha transferido $2.50 al 53987654. Saldo $10.00 , linea activa hasta 10-10-24 vence 10-11-24., ACEPTAR]"));
        assertEquals("$10.00", Preferences.getSaldo(app));
    }
}
