package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.github.orangegangsters.lollipin.lib.views.KeyboardButtonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cu.obtetia.qvacall.R;

/**
 * The private zone's "secure on" item sets the PIN; the next open of the zone asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateActivityPinTest {

    @Test
    public void theZoneSetsAPinAndAsksForItWhenOpenedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        LockManager lollipin = LockManager.getInstance(); // as AppController
        if (lollipin.getAppLock() != null)
            lollipin.getAppLock().disableAndRemoveConfiguration();
        lollipin.enableAppLock(app, CustomPinActivity.class);
        lollipin.getAppLock().setTimeout(15 * 1000L);

        PrivateActivity zone = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        shadowOf(zone).clickMenuItem(R.id.action_secure_on);
        ShadowActivity.IntentForResult asked = shadowOf(zone).getNextStartedActivityForResult();
        assertEquals(AppLock.ENABLE_PINLOCK, asked.intent.getIntExtra(AppLock.EXTRA_TYPE, -1));
        CustomPinActivity pin = Robolectric.buildActivity(CustomPinActivity.class, asked.intent).setup().get();
        type(pin, "2468");
        type(pin, "2468");
        shadowOf(zone).receiveResult(asked.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Se ha activado la seguridad"));

        lollipin.getAppLock().setTimeout(1L); // the 15 s lock timeout, shortened so that the test need not wait it out
        sleep();
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(PrivateActivity.class).setup();
        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomPinActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals(AppLock.UNLOCK_PIN, unlock.getIntExtra(AppLock.EXTRA_TYPE, -1));
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void type(Activity activity, String pin) {
        int[] keys = {com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_0, com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_1,
                com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_2, com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_3,
                com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_4, com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_5,
                com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_6, com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_7,
                com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_8, com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_9};
        for (char c : pin.toCharArray()) {
            KeyboardButtonView key = (KeyboardButtonView) activity.findViewById(keys[c - '0']);
            key.performClick();
            key.onRippleAnimationEnd();
        }
    }
}
