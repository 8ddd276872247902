package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;

/**
 * The app-lock screen of lollipin: sets, changes, removes or asks for the PIN, in the mode given
 * by the "type" extra (AppLock.ENABLE_PINLOCK, DISABLE_PINLOCK, CHANGE_PIN, UNLOCK_PIN).
 */
public class CustomPinActivity extends AppLockActivity {

    @Override
    public void showForgotDialog() {
        // Not reached: AppController turns the "forgot" link off (setShouldShowForgot(false)).
    }

    @Override
    public void onPinFailure(int attempts) {
    }

    @Override
    public void onPinSuccess(int attempts) {
    }
}
