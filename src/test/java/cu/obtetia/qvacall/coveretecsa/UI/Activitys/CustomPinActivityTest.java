package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.github.orangegangsters.lollipin.lib.R;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.github.orangegangsters.lollipin.lib.views.KeyboardButtonView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The PIN of the private zone: lollipin's lock with CustomPinActivity, set up as AppController does. */
@RunWith(RobolectricTestRunner.class)
public class CustomPinActivityTest {
    private static final int[] KEYS = {R.id.pin_code_button_0, R.id.pin_code_button_1, R.id.pin_code_button_2,
            R.id.pin_code_button_3, R.id.pin_code_button_4, R.id.pin_code_button_5, R.id.pin_code_button_6,
            R.id.pin_code_button_7, R.id.pin_code_button_8, R.id.pin_code_button_9};

    private AppLock lock;

    @Before
    public void setUp() {
        LockManager lollipin = LockManager.getInstance();
        if (lollipin.getAppLock() != null) // lollipin's lock is a singleton: forget the PIN of the last test
            lollipin.getAppLock().disableAndRemoveConfiguration();
        lollipin.enableAppLock(RuntimeEnvironment.getApplication(), CustomPinActivity.class);
        lollipin.getAppLock().setTimeout(15 * 1000L);
        lollipin.getAppLock().setShouldShowForgot(false);
        lock = lollipin.getAppLock();
    }

    private CustomPinActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomPinActivity.class);
        intent.putExtra(AppLock.EXTRA_TYPE, type);
        return Robolectric.buildActivity(CustomPinActivity.class, intent).setup().get();
    }

    /** Taps the digits on the PIN keyboard; a tap ends with the button's ripple. */
    private static void type(Activity activity, String pin) {
        for (char c : pin.toCharArray()) {
            KeyboardButtonView key = (KeyboardButtonView) activity.findViewById(KEYS[c - '0']);
            key.performClick();
            key.onRippleAnimationEnd();
        }
    }

    @Test
    public void firstOpenSetsThePinTypedTwice() {
        assertFalse(lock.isPasscodeSet());
        CustomPinActivity pin = open(AppLock.ENABLE_PINLOCK);
        type(pin, "1234");
        assertFalse(pin.isFinishing());
        type(pin, "1234");
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertTrue(lock.isPasscodeSet());
        assertTrue(lock.checkPasscode("1234"));
    }

    @Test
    public void laterOpensAskForThePin() {
        lock.setPasscode("1234");
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomPinActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(AppLock.UNLOCK_PIN, asked.getIntExtra(AppLock.EXTRA_TYPE, -1));
        CustomPinActivity pin = Robolectric.buildActivity(CustomPinActivity.class, asked).setup().get();
        type(pin, "1234");
        assertTrue(pin.isFinishing());
        screen.pause().resume();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aWrongPinIsRefused() {
        lock.setPasscode("1234");
        CustomPinActivity pin = open(AppLock.UNLOCK_PIN);
        type(pin, "9999");
        assertFalse(pin.isFinishing());
        type(pin, "1234");
        assertTrue(pin.isFinishing());
    }
}
