/*
 * Tick and finish hooks like CountDownTimer's own, with a boxed Long tick and the timer itself
 * passed to onFinish.
 */
package cu.obtetia.qvacall.coveretecsa.UI.listeners;

import android.os.CountDownTimer;

public interface CountdownListener {
    void onTick(Long millisUntilFinished);
    void onFinish(CountDownTimer timer);
}
