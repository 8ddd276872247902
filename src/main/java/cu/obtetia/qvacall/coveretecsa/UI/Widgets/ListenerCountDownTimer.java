/*
 * Forwards each tick and the end of an Android countdown to an optional listener, so callers react
 * without subclassing the timer.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Widgets;

import android.os.CountDownTimer;

import cu.obtetia.qvacall.coveretecsa.UI.listeners.CountdownListener;

public class ListenerCountDownTimer extends CountDownTimer
{
    CountdownListener listener;
    public ListenerCountDownTimer(CountdownListener listener,long millisInFuture,long countDownInterval)
    {
        super(millisInFuture,countDownInterval);
        this.listener=listener;
    }

    @Override
    public void onTick(long l)
    {
        if(this.listener!=null)
        {
            this.listener.onTick(l);
        }
    }

    @Override
    public void onFinish()
    {
        if(this.listener!=null)
        {
            // Passes this timer, so one listener shared by several timers can tell which one
            // finished.
            this.listener.onFinish(this);
        }
    }
}
