package cu.obtetia.qvacall.coveretecsa.etecsa.commands;
import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Functions.FunctionEnum;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

@RunWith(RobolectricTestRunner.class)
public class PermanentNotificationTest {

    @Test
    public void permanentNotificationShowsTheQuickFunctions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.Init(app);
        Preferences.setInstallTime(app); // a fresh install: inside the first day

        NotificationHelper.showPermanentNotification(app, true, false);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(NotificationHelper.permanentNotificationId);
        View shown = posted.contentView.apply(app, new FrameLayout(app));
        assertEquals(FunctionEnum.CONSULTASALDOMAIN.getText(), ((TextView) shown.findViewById(R.id.text1)).getText().toString());
        assertEquals(FunctionEnum.RECHARGE.getText(), ((TextView) shown.findViewById(R.id.text2)).getText().toString());
    }
}
