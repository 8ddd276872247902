/*
 * Shows a draggable overlay above other apps that counts down the remaining Wi-Fi session time and
 * offers logout buttons. The constructor inflates the timer bubble and a separate menu panel,
 * restores the saved position and wires the touch handlers. startCountdown then adds the bubble to
 * the window manager and starts a one-second timer that rewrites the text through decrementTime.
 * Tapping the timer toggles the menu inside the bubble, dragging moves the window and snaps it to
 * a side, and the position is kept in default shared preferences. Logout runs on a worker thread
 * and reports back through resultHandler, which clears shared state and can switch Wi-Fi off.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WifiNautaConnectActivity;
import cu.obtetia.qvacall.coveretecsa.UI.AppController;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.NautaWifiFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Services.WifiSpecialFloatingWindowService;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogActionListener;

import java.util.Timer;

public class WifiFloatingWindow implements View.OnClickListener {

    /**
     * Shared by every instance; it is filled from the default display when views are built and
     * again on configuration change, and is used to snap the bubble to a screen edge.
     */
    public static Point screenSize = new Point();
    /**
     * Set to the newest window in the constructor.
     */
    public static WifiFloatingWindow instance;
    LinearLayout floatingLayout;
    WindowManager.LayoutParams windowParams;
    private TextView timerText;
    WindowManager windowManager;
    private LinearLayout itemsLayout;
    private WindowManager.LayoutParams itemsParams;
    /**
     * Expected as "HH:MM:SS"; getTimeMillis and decrementTime split it on colons and parse exactly
     * three parts.
     */
    private String timeText = WifiNautaConnectActivity.remainingTime;
    private CountDownTimer countdownTimer;
    private Animation slideInLeftAnim;
    private Animation slideInAnim;
    private Animation slideOutLeftAnim;
    private Animation slideOutAnim;
    private Timer hideTimer;
    private LinearLayout logoutButton;
    private WifiManager wifiManager;
    boolean transparent;
    boolean themeEnabled;

    /**
     * Converts the time text to milliseconds, e.g. "01:02:03" gives 3*1000 + 2*60000 + 1*3600000 =
     * 3723000; a null text gives 0.
     */
    public int getTimeMillis() {

        if (timeText != null) {
            String[] timeParts = timeText.split(":");

            int hours = Integer.parseInt(timeParts[0]);
            int minutes = Integer.parseInt(timeParts[1]);
            int seconds = Integer.parseInt(timeParts[2]);

            return seconds * 1000 + minutes * 1000 * 60 + hours * 1000 * 60 * 60;
        }
        return 0;
    }

    /**
     * Subtracts one second with manual borrowing and writes the result back into timeText.
     * "01:00:00" borrows twice and becomes "00:59:59"; "00:00:00" borrows down to hours -1 and
     * returns the out-of-time message while leaving timeText unchanged.
     */
    public String decrementTime() {

        String[] timeParts = timeText.split(":");

        int hours = Integer.parseInt(timeParts[0]);
        int minutes = Integer.parseInt(timeParts[1]);
        int seconds = Integer.parseInt(timeParts[2]) - 1;

        if (seconds < 0) {
            minutes--;
            seconds = 59;
        }
        if (minutes < 0) {
            hours--;
            minutes = 59;
        }
        if (hours < 0) {
            return "Fuera de Tiempo";
        }
        // Pads only single-digit values, so 7 becomes "07" while 100 hours stays "100".
        timeText = ("" + hours).length() == 1 ? "0" : "";
        timeText += hours;
        timeText += ":";
        timeText += ("" + minutes).length() == 1 ? "0" : "";
        timeText += minutes;
        timeText += ":";
        timeText += ("" + seconds).length() == 1 ? "0" : "";
        timeText += seconds;

        return timeText;
    }

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates this window; the logout callbacks on the worker thread send 1234 on success and 1235
     * on failure through it.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Any exception here is only printed, and the steps after the one that threw are
            // skipped.
            try {
                if (msg.what == 1234) {
                    // On success the shared account selection, the progress indicator, the connect
                    // activity and the manager state are cleared before Wi-Fi is switched off.
                    NautaWifiFragment.selectedAccount = null;

                    Utils.shownToast(context, "Se ha cerrado la sesión correctamente.");

                    if (FloatingWindowManager.instance != null) FloatingWindowManager.instance.hideProgress();

                    if (WifiNautaConnectActivity.instance != null) WifiNautaConnectActivity.instance.finish();

                    //reset
                    WifiNautaManager.reset(context);

                    if(isWifiEnabled(context)) setWifiEnabled(context, false);
                } else if (msg.what == 1235) {
                    Utils.shownToast(context, "No se ha cerrado la sesión pruebe nuevamente, si esta conectado a una vpn desconectese antes.");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Duration in milliseconds captured when the countdown starts.
     */
    int totalMillis;

    /**
     * Builds views and handlers but puts nothing on screen; startCountdown adds the bubble.
     */
    public WifiFloatingWindow(Context context) {


        // Debug builds without a remaining time fall back to a fixed time text so the parsers have
        // something to read.
        if(Utils.APPINDEBUG(context) && timeText == null) timeText = "00:03:10";

        instance = this;

        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);


        // createViews must run first, because setupLogoutButton looks the button up inside
        // itemsLayout.
        createViews();
        setupLogoutButton();
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private void setupLogoutButton() {
        // Routes the button's clicks to onClick, which closes the overlay and logs out.
        logoutButton = itemsLayout.findViewById(R.id.btn_salir);

        logoutButton.setOnClickListener(this);
    }

    private void createViews() {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        floatingLayout = (LinearLayout) inflater.inflate(R.layout.wifi_floating_window, null);


        // The background drawable and its tint follow the transparent and themeEnabled flags as
        // they stand when the views are built.
        floatingLayout.setBackgroundDrawable(context.getResources().getDrawable(transparent ? R.drawable.bg_card_bluegray_700_transparent : R.drawable.bg_card_bluegray_700));

        // mutate gives this view its own drawable state so the tint does not reach other users of
        // the same resource; transparent mode lowers the tint alpha to 190 of 255, and themed mode
        // swaps the fixed blue for the theme color.
        if(themeEnabled) {
            if(transparent) {
                floatingLayout.getBackground().mutate().setColorFilter(ColorUtils.withAlpha(ThemeManager.getColor(), 190), PorterDuff.Mode.SRC_ATOP);
            }
            else {
                floatingLayout.getBackground().mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }
        else {
            if(transparent) {
                floatingLayout.getBackground().mutate().setColorFilter(ColorUtils.withAlpha(0xFF03A9F4, 190), PorterDuff.Mode.SRC_ATOP);
            }
            else {
                floatingLayout.getBackground().mutate().setColorFilter(0xFF03A9F4, PorterDuff.Mode.SRC_ATOP);
            }
        }

        timerText = (TextView) floatingLayout.findViewById(R.id.textView);

        // The menu panel is inflated on its own and sits inside floatingLayout only while shown.
        itemsLayout = (LinearLayout) inflater.inflate(R.layout.wifi_floating_layout_items, null);

        slideInLeftAnim = AnimationUtils.loadAnimation(context, R.anim.enter_izq);
        slideInAnim = AnimationUtils.loadAnimation(context, R.anim.enter);

        slideOutLeftAnim = AnimationUtils.loadAnimation(context, R.anim.exit_izq);
        slideOutAnim = AnimationUtils.loadAnimation(context, R.anim.exit);

        // Older API levels lack Display.getSize, so width and height are read one by one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            windowManager.getDefaultDisplay().getSize(screenSize);
        } else {
            screenSize.x = windowManager.getDefaultDisplay().getWidth();
            screenSize.y = windowManager.getDefaultDisplay().getHeight();
        }

        // From API 26 an app overlay must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        int layout_param = (Build.VERSION.SDK_INT >= 26) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and
        // FLAG_WATCH_OUTSIDE_TOUCH makes taps elsewhere arrive as ACTION_OUTSIDE, which the layout
        // touch listener uses to hide the menu.
        windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                layout_param, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        itemsParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);


        // Without gravity the position is an offset from the screen center
        windowParams.gravity = Gravity.NO_GRAVITY;
        restorePosition();

        // A stored x of 0 counts as no saved position, so the bubble is shifted up and left by
        // half the screen plus half the timer size.
        if (windowParams.x == 0) {
            windowParams.x = (-1) * (screenSize.x / 2 + timerText.getWidth() / 2);
            windowParams.y = (-1) * (screenSize.y / 2 + timerText.getHeight() / 2);
        }


        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        // Holds the same Point object as screenSize, so size updates from the configuration
        // listener are seen by the drag handler.
        final Point screen = screenSize;

        timerText.setText(timeText);
        // Tapping toggles the menu; opening it also cancels any pending hide timer.
        timerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isShowing()) {

                    show();

                    if (hideTimer != null) {
                        hideTimer.cancel();
                    }
                } else {
                    hide();
                }
            }
        });

        floatingLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    hide();
                }
                return false;
            }
        });

        // Records window and finger positions on down, moves the window by the finger's offset on
        // move, and on up snaps to an edge and saves.
        timerText.setOnTouchListener(new View.OnTouchListener() {

            private int startWindowY;
            private int startWindowX;
            private float startRawY;
            private float startRawX;
            boolean dragging = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        if (hideTimer != null) {
                            hideTimer.cancel();
                        }

                        dragging = true;

                        startWindowY = windowParams.y;
                        startRawY = event.getRawY();
                        startWindowX = windowParams.x;
                        startRawX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:

                        dragging = false;

                        // Snaps by side: on a 1080-pixel-wide screen a negative x becomes -540,
                        // and any other x becomes 540 minus half the timer width.
                        if (windowParams.x < 0) {
                            windowParams.x = (screen.x / 2) * (-1);
                        } else {
                            windowParams.x = screen.x / 2 - timerText.getWidth() / 2;
                        }

                        savePosition();
                        windowManager.updateViewLayout(floatingLayout, windowParams);
                        // A release after a drag is handed on as a cancel, so it is not a click.
                        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                        if (Math.abs(event.getRawX() - startRawX) > slop
                                || Math.abs(event.getRawY() - startRawY) > slop) {
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Any movement, even within touch slop, closes the menu.
                        hide();

                        windowParams.y = startWindowY + (int) (event.getRawY() - startRawY);

                        windowParams.x = startWindowX + (int) (event.getRawX() - startRawX);

                        windowManager.updateViewLayout(floatingLayout, windowParams);


                        break;
                }
                // Returning false lets the TextView's own touch handling run next, so a tap
                // without movement reaches the click listener.
                return false;
            }

        });
    }

    /**
     * Both Wi-Fi helpers go through the WifiManager fetched in the constructor, so they work only
     * after construction finishes.
     */
    public void setWifiEnabled(Context context, boolean state) {
        wifiManager.setWifiEnabled(state);
    }

    public boolean isWifiEnabled(Context context) {
        return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Closes the overlay first, then logs out off the main thread with the flag false; the
            // result returns through resultHandler.
            case R.id.btn_salir :

                close();

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        WifiNautaManager.init(context);
                        WifiNautaManager.logout(new WifiNautaManager.CloseListener() {
                            @Override
                            public void OnClose(boolean success) {

                                if(success) resultHandler.sendEmptyMessage(1234);
                                else resultHandler.sendEmptyMessage(1235);
                            }
                        } ,false);
                    }
                }).start();

                break;


            // Same logout with the flag true, but the overlay stays open.
            case R.id.btn_salir_nauta :

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        WifiNautaManager.init(context);
                        WifiNautaManager.logout(new WifiNautaManager.CloseListener() {
                            @Override
                            public void OnClose(boolean success) {

                                if(success) resultHandler.sendEmptyMessage(1234);
                                else resultHandler.sendEmptyMessage(1235);
                            }
                        } ,true);
                    }
                }).start();

                break;

        }
    }

    /**
     * Picks the left or right slide animations, since positions are offsets from the screen
     * center.
     */
    private boolean isOnLeftSide() {
        return windowParams.x < 0;
    }


    /**
     * Reads the theme and transparency preferences into the fields, records the current y and adds
     * the menu with a slide-in matching the side; a panel that is already attached is left as it
     * is.
     */
    public void show() {
        themeEnabled = Preferences.floating_window_theme(context);
        transparent = Preferences.floating_window_transparent(context);

        savedY = windowParams.y;

        if (itemsLayout.getParent() == null) {
            itemsLayout.startAnimation(isOnLeftSide() ? slideInLeftAnim : slideInAnim);
            floatingLayout.addView(itemsLayout, itemsParams);
        }
    }

    /**
     * Derived from whether the panel has a parent, not from a stored flag.
     */
    public boolean isShowing() {
        return itemsLayout.getParent() != null;
    }

    /**
     * Starts the slide-out and detaches the panel at once.
     */
    public void hide() {
        if (itemsLayout.getParent() != null) {
            itemsLayout.startAnimation(isOnLeftSide() ? slideOutLeftAnim : slideOutAnim);
            floatingLayout.removeView(itemsLayout);
        }
    }

    /**
     * Each key is committed separately and synchronously; restorePosition reads the same keys with
     * 0 as the default.
     */
    private void savePosition() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putInt("counterwififloatWindowPositionX", windowParams.x).commit();
        preferences.edit().putInt("counterwififloatWindowPositionY", windowParams.y).commit();
    }

    private void restorePosition() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        windowParams.x = preferences.getInt("counterwififloatWindowPositionX", 0);
        windowParams.y = preferences.getInt("counterwififloatWindowPositionY", 0);
    }

    int savedY = 0;

    Context context;
    boolean shown = false;

    /**
     * Returns false and does nothing when the preference is off or this instance has already
     * started; the flag is set before the view is added, so later calls return false even if
     * adding fails.
     */
    public boolean startCountdown() {

        if (!Preferences.use_wifi_floating_window(context)) return false;
        else if(shown) return false;


        shown = true;

        // The app-wide configuration listener re-reads the screen size, snaps the bubble back to
        // its side and saves, so after rotation it stays at an edge.
        AppController.configChangeListener = new DialogActionListener() {
            @Override
            public void onAction() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    windowManager.getDefaultDisplay().getSize(screenSize);
                } else {
                    screenSize.x = windowManager.getDefaultDisplay().getWidth();
                    screenSize.y = windowManager.getDefaultDisplay().getHeight();
                }

                if (windowParams.x < 0) {
                    windowParams.x = (screenSize.x / 2) * (-1);
                } else {
                    windowParams.x = screenSize.x / 2 - timerText.getWidth() / 2;
                }

                savePosition();

                try{
                    windowManager.updateViewLayout(floatingLayout, windowParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


        // A failure to add the overlay is only printed, and the countdown still starts.
        try {
            windowManager.addView(floatingLayout, windowParams);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Re-reads the time text from the connect activity, replacing the value taken at
        // construction.
        timeText = WifiNautaConnectActivity.remainingTime;

        totalMillis = getTimeMillis();

        // Cancels any previous timer so two timers never tick into the same text.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        // Runs for the full parsed duration; each tick removes one second from the text instead of
        // formatting millisUntilFinished.
        countdownTimer = new CountDownTimer(getTimeMillis(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                timerText.setText(decrementTime());
            }

            @Override
            public void onFinish() {
                // The end message is set just before close removes the view.
                timerText.setText("El tiempo acabó");

                close();
            }
        };

        countdownTimer.start();
        return true;
    }

    /**
     * Hides and removes the bubble, then cancels the timer and stops the floating window service;
     * those last two share the try block with removeView, so they run only if removal does not
     * throw.
     */
    public void close() {


        if (windowManager != null && floatingLayout != null) {

            floatingLayout.setVisibility(View.GONE);

            try {
                windowManager.removeView(floatingLayout);

                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }

                context.stopService(new Intent(context, WifiSpecialFloatingWindowService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
