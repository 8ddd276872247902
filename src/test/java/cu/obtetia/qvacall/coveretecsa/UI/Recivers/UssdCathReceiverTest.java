package cu.obtetia.qvacall.coveretecsa.UI.Recivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;


import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.Saldo2WidgetPrivider;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UssdCathReceiverTest {

    private static void answer(Application app, String text) {
        new UssdCathReceiver().onReceive(app, new Intent(UssdCathReceiver.ussdAccessAction)
                .putExtra("cual", 1).putExtra("text", text));
    }

    @Test
    public void balanceQueryAnswerIsStoredAndShown() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("saldo_unificate", false).commit();
        Preferences.Init(app); // as MainActivity does on start
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        QuickModel.SALDO.executeOnClick(activity);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("*222#", call.getData().getSchemeSpecificPart());

        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Saldo2WidgetPrivider.class, R.layout.saldo2_layout);
        answer(app, "[Saldo $12.50 , linea activa hasta 15-06-24 vence 15-07-24., ACEPTAR]");
        assertEquals("$12.50", Preferences.getSaldo(app));
        TextView shown = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(R.id.txtSaldo);
        assertEquals("$12.50", shown.getText().toString());

        answer(app, "[Su solicitud esta siendo procesada., Aceptar]");
        Preferences.Init(app); // a restart reads the stored figures again
        assertEquals("$12.50", Preferences.getSaldo(app));
        assertEquals("$12.50", shown.getText().toString());
    }
}
