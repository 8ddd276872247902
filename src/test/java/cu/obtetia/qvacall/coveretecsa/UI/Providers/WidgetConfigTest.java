package cu.obtetia.qvacall.coveretecsa.UI.Providers;

import static cu.obtetia.qvacall.Drive.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigTest {

    @Test
    public void eachConfigurationScreenSavesItsChoiceAndTheWidgetFollowsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

        // the button widget: the action chosen from the list
        int button = widgets.createWidget(WidgetSaldoProvider.class, R.layout.widget_saldo);
        Activity config = configure(button, WidgetSaldoProvider.class);
        Drive.tap(Drive.findText(config.getWindow().getDecorView(), "Transferir"));
        assertConfigured(config, button);
        assertEquals("Transferir", text(widgets.getViewFor(button), R.id.btn_quick_text));

        // the free-number widget: the number chosen from the list
        int free = widgets.createWidget(WidgetFreeProvider.class, R.layout.widget_recarga);
        config = configure(free, WidgetFreeProvider.class);
        Drive.tap(Drive.findText(config.getWindow().getDecorView(), app.getString(R.string.menu_104)));
        assertConfigured(config, free);
        assertEquals(app.getString(R.string.menu_104), text(widgets.getViewFor(free), R.id.btn_quick_text));

        // the all-balances and dual-SIM balance widgets are offered to a licensed install only
        for (Class<?> locked : new Class<?>[]{WidgetAllSaldoPantallaProvider.class, Saldo2WidgetPrivider.class})
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, locked)));
    }

    /** Starts the configuration activity that the provider's appwidget XML names, as the home screen does. */
    private static Activity configure(int widgetId, Class<?> provider) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int xml = app.getPackageManager().getReceiverInfo(new ComponentName(app, provider), PackageManager.GET_META_DATA)
                .metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        XmlResourceParser parser = app.getResources().getXml(xml);
        while (parser.next() != XmlPullParser.START_TAG) ;
        String configure = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(Class.forName(configure).asSubclass(Activity.class), intent).setup().get();
    }

    private static void assertConfigured(Activity config, int widgetId) {
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }
}
