/*
 * Shows the balance text in a small window drawn over other apps, with a pop-out menu for closing
 * it or asking for fresh data. The constructor inflates the views, restores the saved position and
 * wires the touch handlers. showPanel checks preferences and licensing before adding the overlay
 * to the WindowManager, and refreshBalances and setContent fill the text from Preferences.
 * Dragging moves the window, and releasing it snaps it to a horizontal edge and stores the spot in
 * the default SharedPreferences. The backgroundUpdating flag stops showPanel from adding the view
 * again until removeFromWindow clears it.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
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

import com.obtetia.qvacall.qvacall_core.managers.MiCubacelOfertasManager;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.AppController;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogActionListener;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Services.IDMFloatingWindowService;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;

import java.util.Timer;

/**
 * Receives clicks from the two menu buttons wired in bindButtons; the balance text has its own
 * anonymous click listener.
 */
public class BalanceFloatingWindow implements View.OnClickListener {
    Context context;
    LinearLayout floatingView;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    /**
     * Static and shared, filled in initViews and again by the configuration listener; the drag
     * handler keeps a reference to this same Point, so it sees those updates.
     */
    public static Point screenSize = new Point();
    private Animation enterAnim, enterLeftAnim, exitAnim, exitLeftAnim;
    /**
     * Set once showPanel passes its checks and cleared only in removeFromWindow; while it is true,
     * showPanel returns false without adding the view.
     */
    boolean backgroundUpdating = false;
    private LinearLayout menuView;
    private WindowManager.LayoutParams menuParams;
    private LinearLayout exitButton;
    private LinearLayout updateButton;

    private Timer hideTimer;

    public TextView textView;
    /**
     * Points to the most recently constructed window, because the constructor assigns it first.
     */
    public static BalanceFloatingWindow instance;
    
    boolean popupTheme;
    boolean transparent;

    public BalanceFloatingWindow(Context context) {
        instance = this;
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initViews();
        bindButtons();
    }

    private void initViews() {
        // Inflated with a null parent, so the window size comes from the WindowManager params
        // rather than the layout root.
        floatingView = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.idm_floating_window, null);
        textView = floatingView.findViewById(R.id.textView);
        // The menu is not attached until show(); whether it has a parent is the only record of the
        // menu being open.
        menuView = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.idm_floating_layout_items, null);
        enterLeftAnim = AnimationUtils.loadAnimation(context, R.anim.enter_izq);
        enterAnim = AnimationUtils.loadAnimation(context, R.anim.enter);
        exitLeftAnim = AnimationUtils.loadAnimation(context, R.anim.exit_izq);
        exitAnim = AnimationUtils.loadAnimation(context, R.anim.exit);

        // getSize is used from API 13 on, and the older getWidth and getHeight calls are used
        // before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            windowManager.getDefaultDisplay().getSize(screenSize);
        } else {
            screenSize.x = windowManager.getDefaultDisplay().getWidth();
            screenSize.y = windowManager.getDefaultDisplay().getHeight();
        }

        int LAYOUT_FLAG;
        // Android O and later require TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
        // earlier releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and
        // FLAG_WATCH_OUTSIDE_TOUCH delivers the ACTION_OUTSIDE events that close the menu.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        menuParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With NO_GRAVITY, x and y are offsets from the screen centre, so a negative x means the
        // left half and the left edge is at minus half the width.
        layoutParams.gravity = Gravity.NO_GRAVITY;

        loadPosition();
        // A stored x of 0 is read as no saved position. The text has not been measured yet, so its
        // size counts as 0; on a 1080x1920 screen the start is x=-540, y=-960.
        if (layoutParams.x == 0) {
            layoutParams.x = (-1) * ((screenSize.x / 2) + textView.getWidth() / 2);
            layoutParams.y = (-1) * ((screenSize.y / 2) + textView.getHeight() / 2);
        }

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        // Aliases the static screenSize rather than copying it, so later screen updates reach the
        // drag handler.
        final Point point = screenSize;

        // Preferences must be initialised before its saved internet balance is read as the first
        // text.
        Preferences.Init(context);
        textView.setText(Preferences.getSaldoInternet());
        // A tap toggles the menu, and opening it cancels any pending hide timer.
        textView.setOnClickListener(new View.OnClickListener() {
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

        // Touches outside the window arrive as ACTION_OUTSIDE and close the menu.
        floatingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    hide();
                }
                return false;
            }
        });

        // Offsets are measured in raw screen coordinates, because the view moves with the window
        // and view-local coordinates would shift under the finger.
        textView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            boolean dragging = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Stores the window start and the finger start; each MOVE adds the finger's
                    // travel to these saved values.
                    case MotionEvent.ACTION_DOWN:
                        if (hideTimer != null) {
                            hideTimer.cancel();
                        }
                        dragging = true;
                        initialY = layoutParams.y;
                        initialTouchY = event.getRawY();
                        initialX = layoutParams.x;
                        initialTouchX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
                        dragging = false;
                        // snap to the nearest horizontal edge
                        if (layoutParams.x < 0) {
                            // On a 1080-wide screen the left snap sets x to -540; on the right, a
                            // 200-wide text gives 540 - 100 = 440. The y position stays where it
                            // was dragged.
                            layoutParams.x = (-1) * (point.x / 2);
                        } else {
                            layoutParams.x = (point.x / 2) - textView.getWidth() / 2;
                        }

                        // Saved before the layout update, so the snapped spot is restored the next
                        // time the window is built.
                        savePosition();
                        windowManager.updateViewLayout(floatingView, layoutParams);
                        // A release after a drag is handed on as a cancel, so it is not a click.
                        int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                        // With a slop of 24, a release 30 pixels from the press is a drag. A
                        // release 10 pixels away still counts as a tap.
                        if (Math.abs(event.getRawX() - initialTouchX) > slop
                                || Math.abs(event.getRawY() - initialTouchY) > slop) {
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        }
                        break;
                    // Any movement closes the menu. For example, a start of x=-540 and a finger
                    // moved 30 to the right gives x=-510.
                    case MotionEvent.ACTION_MOVE:
                        hide();
                        layoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                        layoutParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                        windowManager.updateViewLayout(floatingView, layoutParams);
                        break;
                }
                // Returning false passes every event on to the click listener, which is why the UP
                // case rewrites drags as cancels.
                return false;
            }
        });
    }


    private void bindButtons() {
        exitButton = menuView.findViewById(R.id.btn_salir);
        exitButton.setOnClickListener(this);
        updateButton = menuView.findViewById(R.id.btn_update);
        updateButton.setOnClickListener(this);
    }


    /**
     * The exit button removes the whole overlay. The update button asks the service's current
     * instance for data and then closes the menu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_salir:
                removeFromWindow();
                break;
            case R.id.btn_update:
                IDMFloatingWindowService.current.getDataInfo();
                hide();
                break;
        }
    }

    /**
     * Picks the animation direction from the centre-relative x.
     */
    private boolean isOnLeft() {
        return layoutParams.x < 0;
    }

    int savedY = 0;

    /**
     * The menu is added as a child of the floating view, so it moves with the window. The parent
     * check avoids adding a view that already has a parent, which would throw.
     */
    public void show() {
        savedY = layoutParams.y;
        if (menuView.getParent() == null) {
            menuView.startAnimation(isOnLeft() ? enterLeftAnim : enterAnim);
            floatingView.addView(menuView, menuParams);
        }
    }

    public boolean isShowing() {
        return menuView.getParent() != null;
    }

    /**
     * Runs the exit animation on the side the window is on, then detaches the menu; if the menu is
     * already closed, nothing happens.
     */
    public void hide() {
        if (menuView.getParent() != null) {
            menuView.startAnimation(isOnLeft() ? exitLeftAnim : exitAnim);
            floatingView.removeView(menuView);
        }
    }


    /**
     * Writes x and y in two separate synchronous commits under the same keys that loadPosition
     * reads.
     */
    private void savePosition() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putInt("counteridmfloatWindowPositionX", layoutParams.x).commit();
        pref.edit().putInt("counteridmfloatWindowPositionY", layoutParams.y).commit();
    }

    /**
     * Missing keys give 0, which initViews treats as no saved position.
     */
    private void loadPosition() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        layoutParams.x = pref.getInt("counteridmfloatWindowPositionX", 0);
        layoutParams.y = pref.getInt("counteridmfloatWindowPositionY", 0);
    }

    /**
     * Not forced, so the background-update preference can stop the window from appearing.
     */
    public boolean showAndRefresh() {
        return showPanel(false, true);
    }

    /**
     * Refreshes the content after showing, and lets the caller override the background-update
     * preference.
     */
    public boolean showPanel(Boolean force) {
        return showPanel(force, true);
    }

    /**
     * The theme is applied before any check, so even a refused call recolors the window. Returns
     * false when it refuses; otherwise returns true, including when addView throws.
     */
    public boolean showPanel(Boolean force, Boolean shouldRefresh) {
        popupTheme = Preferences.getIDMPopupTheme(context);
        transparent = Preferences.getIDMPopupTransparent(context);

        // mutate() gives this view its own copy of the drawable, so the color filter does not
        // reach other users of the same resource.
        floatingView.setBackgroundDrawable(context.getResources().getDrawable(transparent ? R.drawable.bg_card_bluegray_700_transparent : (R.drawable.bg_card_bluegray_700)));
        if (popupTheme) {
            if (transparent) {
                floatingView.getBackground().mutate().setColorFilter(ColorUtils.withAlpha(ThemeManager.getColor(), 190), PorterDuff.Mode.SRC_ATOP);
            } else {
                floatingView.getBackground().mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            if (transparent) {
                floatingView.getBackground().mutate().setColorFilter(ColorUtils.withAlpha(0xFF03A9F4, 190), PorterDuff.Mode.SRC_ATOP);
            } else {
                floatingView.getBackground().mutate().setColorFilter(0xFF03A9F4, PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Refuses when background updates are off and the call is not forced, or when the offers
        // manager reports it is empty.
        if ((!Preferences.getIDMBackgroundUpdate(context) && !force) || MiCubacelOfertasManager.isEmpty())
            return false;
        // Also refuses when unlicensed and the install-period test fails, or when the window is
        // already added.
        if ((!LicenseManager2.isLicensed(context) && !Utils.test24HorasInstall(context)) || backgroundUpdating)
            return false;
        backgroundUpdating = true;

        // Replaces the single static listener on each successful call. On a configuration change
        // it measures the screen again and snaps the window back to its edge.
        AppController.configChangeListener = new DialogActionListener() {
            @Override
            public void onAction() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    windowManager.getDefaultDisplay().getSize(screenSize);
                } else {
                    screenSize.x = windowManager.getDefaultDisplay().getWidth();
                    screenSize.y = windowManager.getDefaultDisplay().getHeight();
                }

                if (layoutParams.x < 0) {
                    layoutParams.x = (-1) * (screenSize.x / 2);
                } else {
                    layoutParams.x = (screenSize.x / 2) - textView.getWidth() / 2;
                }

                savePosition();

                // updateViewLayout throws when the view is not attached, which happens after
                // removeFromWindow because the listener stays registered.
                try {
                    windowManager.updateViewLayout(floatingView, layoutParams);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        // Exceptions from addView are printed only, and the method still returns true.
        try {
            floatingView.setVisibility(View.VISIBLE);
            windowManager.addView(floatingView, layoutParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // setContent calls this with shouldRefresh false, which stops setContent and showPanel
        // from calling each other without end.
        if (shouldRefresh) {
            refreshBalances();
        }
        return true;
    }

    /**
     * Reads the display options from Preferences; the second value is the text size as a string.
     */
    public void refreshBalances() {
        setContent(Preferences.getIDMBackgroundLarge(context),
                Preferences.getIDMBackgroundUpdateTam(context),
                Preferences.getIDMBackgroundUpdateBONO(context),
                Preferences.getIDMBackgroundUpdateMAIL(context),
                Preferences.getIDMBackgroundUpdateINT(context));
    }

    /**
     * If all three balances are off, the overlay is removed; otherwise a forced showPanel adds it,
     * returning false if it is already shown. The text is then rebuilt, for example "(date)\nInt:
     * x\nCorreo: y".
     */
    public void setContent(Boolean date, String tam, Boolean bono, Boolean mail, Boolean internet) {
        if (!bono && !mail && !internet) {
            removeFromWindow();
        } else {
            showPanel(true, false);
        }
        // The size string must parse as a float, or Float.parseFloat throws NumberFormatException.
        textView.setTextSize(Float.parseFloat(tam));
        textView.setText("");

        if (date) {
            long dateLong = Preferences.getSaldoInternetFecha(context);
            long dateLong2 = Preferences.getSaldoBolsaFecha(context);
            // With both internet and mail shown, the later of the two timestamps is used. With
            // mail only, the bag date is used; otherwise the internet date is used, even when only
            // the bonus is shown.
            if (internet && mail) {
                dateLong = Math.max(dateLong, dateLong2);
            } else if (mail) {
                dateLong = dateLong2;
            }
            String dt = Utils.callgetdate(context, String.valueOf(dateLong));
            textView.append("(" + dt + ")");
        }
        if (internet) {
            // A newline is added only when something is already in the text, so the first entry
            // never starts with a blank line.
            if (textView.getText().length() != 0) {
                textView.append("\n");
            }
            textView.append("Int: " + Preferences.getSaldoInternet());
        }

        if (bono) {
            if (textView.getText().length() != 0) {
                textView.append("\n");
            }
            textView.append("Bono: " + Preferences.getSaldoBonoCU(context));
        }

        if (mail) {
            if (textView.getText().length() != 0) {
                textView.append("\n");
            }
            textView.append("Correo: " + Preferences.getSaldoBolsa(context));
        }

    }

    /**
     * Clears the flag so the next showPanel can add the window again. Exceptions from removeView
     * when the view is not attached are printed and ignored.
     */
    public void removeFromWindow() {
        if (windowManager != null && floatingView != null) {
            backgroundUpdating = false;
            floatingView.setVisibility(View.GONE);
            try {
                windowManager.removeView(floatingView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stores the given theme flags and draws the same background as showPanel, without any of its
     * show checks.
     */
    public void applyTheme(Boolean transparent,Boolean popupTheme) {
        this.popupTheme = popupTheme;
        this.transparent = transparent;
        floatingView.setBackgroundDrawable(context.getResources().getDrawable(this.transparent ? R.drawable.bg_card_bluegray_700_transparent : (R.drawable.bg_card_bluegray_700)));
        if (this.popupTheme) {
            if (this.transparent) {
                floatingView.getBackground().mutate().setColorFilter(ColorUtils.withAlpha(ThemeManager.getColor(), 190), PorterDuff.Mode.SRC_ATOP);
            } else {
                floatingView.getBackground().mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            if (this.transparent) {
                floatingView.getBackground().mutate().setColorFilter(ColorUtils.withAlpha(0xFF03A9F4, 190), PorterDuff.Mode.SRC_ATOP);
            } else {
                floatingView.getBackground().mutate().setColorFilter(0xFF03A9F4, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
