package cu.obtetia.qvacall.coveretecsa.UI.Providers;
import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetReciverEventActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class BalanceWidgetsTest {

    @Test
    public void addedWidgetsShowTheStoredBalanceAndTheirButtonsCarryTheirIntents() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.setSaldo(app, "$12.50");
        Preferences.setSaldoBono(app, "$5.00");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

        View balance = widgets.getViewFor(widgets.createWidget(Saldo2WidgetPrivider.class, R.layout.saldo2_layout));
        assertEquals("$12.50", ((TextView) balance.findViewById(R.id.txtSaldo)).getText().toString());
        assertTrue(((TextView) balance.findViewById(R.id.txtSaldoBono)).getText().toString().startsWith("$5.00"));
        balance.findViewById(R.id.ln_saldo).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:*222%23", dial.getData().toString());

        // the button widget as its configuration activity leaves it: a recharge button
        int buttonId = widgets.createWidget(WidgetSaldoProvider.class, R.layout.widget_saldo);
        app.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE).edit()
                .putInt("icon_" + buttonId, R.mipmap.ic_recarga).putString("text_" + buttonId, "Recargar")
                .putString("type_" + buttonId, NotificationHelper.rechargeActionName).commit();
        WidgetSaldoProvider.updateSaldoWidget(app, AppWidgetManager.getInstance(app), buttonId);
        View button = widgets.getViewFor(buttonId);
        assertEquals("Recargar", ((TextView) button.findViewById(R.id.btn_quick_text)).getText().toString());
        button.findViewById(R.id.btn_quick).performClick();
        Intent recharge = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetReciverEventActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(NotificationHelper.rechargeActionName, recharge.getAction());
    }
}
