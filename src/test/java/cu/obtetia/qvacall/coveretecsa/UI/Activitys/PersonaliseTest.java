package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.personalizados.NotificationPersonalizaActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.personalizados.QuickPersonalizaActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.settings.SettingsScreensTest;
import cu.obtetia.qvacall.coveretecsa.UI.Functions.FunctionEnum;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.ColorUtils;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.quick.managers.ProfilesManager;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class PersonaliseTest {

    @Test
    public void colourNotificationSlotAndQuickButtonArePickedAndApplied() {
        MainActivity main = Drive.mainScreen();
        PreferenceFragment appearance = Drive.settingsCategory(main, "pref_key_aparien_appearance");
        Activity settings = appearance.getActivity();

        // the app's colour: the tenth swatch of the theme dialog, green
        Drive.clickPreference(appearance, "pref_key_theme");
        Drive.tap(SettingsScreensTest.findSwatch(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Color 10"));
        assertEquals(0xFF4CAF50, ThemeManager.getColor());

        // the notification: slot 2 takes "Consultar bolsa"; leaving the screen rebuilds it in the new colour
        Drive.clickPreference(appearance, "personalizar_notificacion");
        ActivityController<NotificationPersonalizaActivity> slots = Drive.nextController(settings, NotificationPersonalizaActivity.class);
        slots.get().findViewById(R.id.l2).performClick();
        Drive.tap(Drive.findText(slots.get().findViewById(R.id.list), FunctionEnum.CONSULTABOLSA.getText()));
        slots.pause();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(NotificationHelper.permanentNotificationId);
        View shown = posted.contentView.apply(main.getApplication(), new FrameLayout(main.getApplication()));
        assertEquals(FunctionEnum.CONSULTABOLSA.getText(), ((TextView) shown.findViewById(R.id.text2)).getText().toString());
        assertEquals(ColorUtils.darken(0xFF4CAF50), ((ColorDrawable) shown.findViewById(R.id.linear).getBackground()).getColor());

        // the quick dashboard: its first button is replaced by Transfermovil
        Drive.clickPreference(appearance, "personalizar_quick");
        QuickPersonalizaActivity quick = Drive.next(settings, QuickPersonalizaActivity.class);
        QuickModel first = ProfilesManager.getSelectProfile().getFunctions().get(0);
        Drive.tap(Drive.findText(quick.findViewById(R.id.content_frame), first.getText()));
        Drive.tap(Drive.findText(quick.findViewById(R.id.content_frame), QuickModel.TRANSFERMOVIL.getText()));
        assertEquals(QuickModel.TRANSFERMOVIL, ProfilesManager.getSelectProfile().getFunctions().get(0));
        assertNotNull(Drive.findText(quick.findViewById(R.id.content_frame), QuickModel.TRANSFERMOVIL.getText()));
    }
}
