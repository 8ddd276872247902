/*
 * Shows a floating panel of action buttons, added straight to the WindowManager as an overlay,
 * with an optional question row whose yes or no answer is saved as a boolean under a
 * caller-supplied preference key. Callers use create, then chain setTitle, setPreferenceKey and
 * setItems, then call show. show does nothing unless a key is set and its stored value is not
 * false, so answering no stops later displays. A static isShowing flag, shared by every instance,
 * keeps two panels from being added at once. The panel removes itself after 40 seconds, and timers
 * hide the question row.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class AdvanceDialog {
    /**
     * Static, so it is shared across all instances. show sets it before addView, and dismiss
     * clears it even if removeView then throws.
     */
    public static boolean isShowing;
    private Context context;

    private final SharedPreferences prefs;
    private final WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private String title;
    private List<ActionItem> items;
    private String questionText = "\u00bfDesea mantener esta funci\u00f3n?";
    private String preferenceKey = null;
    /**
     * Copied into the window layout params in show; BOTTOM places the panel at the foot of the
     * screen.
     */
    private int gravity = Gravity.BOTTOM;
    // Components
    private final LinearLayout fullLayout;
    private final LinearLayout header;
    LinearLayout containerLayout;
    private final LinearLayout questionLayout;
    private final TextView titleView;
    private final TextView yesOption;
    private final TextView noOption;
    private final TextView questionTextView;
    View rootView;
    private final Animation enterAnimation ;
    private CountDownTimer countDownTimer;

    /**
     * All views are inflated and wired here once; the action buttons are added only in show.
     */
    private AdvanceDialog(Context context) {
        setContext(context);
        Preferences.Init(context);
        prefs = Preferences.get();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        enterAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.enter_bottom);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = (LinearLayout) layoutInflater.inflate(R.layout.advance_dialog_window, null);
        this.fullLayout = (LinearLayout) this.rootView.findViewById(R.id.full_layout);
        this.header = (LinearLayout) this.rootView.findViewById(R.id.header);
        this.containerLayout = (LinearLayout) this.rootView.findViewById(R.id.container_layout);
        this.questionLayout = (LinearLayout) this.rootView.findViewById(R.id.question_layout);
        this.titleView = (TextView) this.rootView.findViewById(R.id.title);
        this.yesOption = (TextView) this.rootView.findViewById(R.id.option_yes);
        this.noOption = (TextView) this.rootView.findViewById(R.id.option_no);
        this.questionTextView = (TextView) this.rootView.findViewById(R.id.question_text);
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Action 4 is MotionEvent.ACTION_OUTSIDE, which is delivered because show sets
                // FLAG_WATCH_OUTSIDE_TOUCH, so a tap outside the panel dismisses it.
                if (event.getAction() == 4) {
                    AdvanceDialog.this.dismiss();
                    return false;
                }
                return false;
            }
        });
        this.yesOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes stores true and hides only the question row, leaving the panel open. commit
                // writes the value synchronously.
                AdvanceDialog.this.prefs.edit().putBoolean(AdvanceDialog.this.preferenceKey, true).commit();
                AdvanceDialog.this.questionLayout.setVisibility(View.GONE);
            }
        });
        this.noOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No stores false and closes the panel; because show reads the key with a default
                // of true, a stored false blocks every later show.
                AdvanceDialog.this.prefs.edit().putBoolean(AdvanceDialog.this.preferenceKey, false).commit();
                AdvanceDialog.this.dismiss();
            }
        });
    }

    public void show() {
        // Both the preference key and the items must be set before show, since the loop below
        // iterates items directly.
        if (this.preferenceKey != null && this.prefs.getBoolean(this.preferenceKey, true)) {


            // TYPE_APPLICATION_OVERLAY is required for overlay windows from API 26 and TYPE_PHONE
            // is used before that. FLAG_NOT_FOCUSABLE keeps the panel from taking input focus.
            this.layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            // Converts 10 dp to pixels using the display density; at density 3.0 this gives 30 px
            // of padding.
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, this.context.getResources().getDisplayMetrics());
                rootView.setPadding(dp, dp, dp, dp);
            this.layoutParams.gravity = this.gravity;
            // -1 is MATCH_PARENT, and weight 1 on every button splits the container width equally
            // among them. The 10-pixel margins are raw pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
            params.weight = 1.0f;
            params.setMargins(10, 0, 10, 0);
            for (final ActionItem action : this.items) {
                final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout optionLayout = (LinearLayout) inflater.inflate(R.layout.advance_item, null);
                LinearLayout btn_quick_item = (LinearLayout) optionLayout.findViewById(R.id.container);
                // mutate gives this background its own drawable state, so the theme tint does not
                // spread to other views sharing the same drawable.
                btn_quick_item.getBackground().mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);

                ((ImageView) optionLayout.findViewById(R.id.btn_quick_img)).setImageDrawable(this.context.getResources().getDrawable(action.iconRes));
                ((TextView) optionLayout.findViewById(R.id.btn_quick_text)).setText(action.label);
                // The item's own listener runs first and the panel then closes, so every item
                // needs a listener set.
                optionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        action.getListener().onClick(v);
                        dismiss();
                    }
                });
                this.containerLayout.addView(optionLayout, params);
            }
            // If any instance already has a panel on screen, no window is added.
            if (!isShowing) {
                isShowing = true;
                rootView.startAnimation(this.enterAnimation);
                this.windowManager.addView(rootView, this.layoutParams);

                // Auto-dismisses after 40000 ms; if the panel was already closed, dismiss swallows
                // the removeView failure.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 40000);
                // Reaching here with the key present means its stored value is true, because a
                // stored false returned earlier, so the row is hidden at once. An unanswered
                // question stays visible until the 15000 ms handler hides it.
                if (this.prefs.contains(this.preferenceKey)) {
                    if (this.prefs.getBoolean(this.preferenceKey, false)) {
                        this.questionLayout.setVisibility(View.GONE);
                    }
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            questionLayout.setVisibility(View.GONE);
                        }
                    }, 15000);
                }
                // onFinish hides the question row after the 10000 ms total.
                countDownTimer = new CountDownTimer(10000,60000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        AdvanceDialog.this.questionLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        AdvanceDialog.this.questionLayout.setVisibility(View.GONE);
                    }
                };
                countDownTimer.start();
            }
        }
    }

    /**
     * Hides the question row and removes the window. Exceptions from removeView, such as a view
     * that is no longer attached, are swallowed, so repeated calls from the timers are harmless.
     */
    public void dismiss() {
        if (this.windowManager != null && this.rootView != null) {

            this.questionLayout.setVisibility(View.GONE);
            try {
                isShowing = false;
                this.windowManager.removeView(this.rootView);

            } catch (Exception e) {
            }
        }
    }

    /**
     * The constructor is private, so this factory is the only way to build a dialog.
     */
    public static AdvanceDialog create(Context context) {
        return new AdvanceDialog(context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public AdvanceDialog setTitle(String str) {
        this.title = str;
        // The title is written into its view immediately, not deferred until show.
        this.titleView.setText(str);
        return this;
    }

    public AdvanceDialog setPreferenceKey(String str) {
        this.preferenceKey = str;
        return this;
    }

    public AdvanceDialog setItems(List<ActionItem> list) {
        this.items = list;
        return this;
    }

    /**
     * One button in the panel: a label, a drawable resource id, and a click listener set
     * separately through setListener.
     */
    public static class ActionItem {
        String label;
        private View.OnClickListener listener;
        int iconRes;

        public ActionItem() {
        }

        public ActionItem(String str, int i) {
            this.label = str;
            this.iconRes = i;
        }

        public static ActionItem createCall() {
            return new ActionItem("Llamar", R.drawable.ic_all_call);
        }

        public static ActionItem createSummary() {
            return new ActionItem("Resumen", R.drawable.ic_filter_list_white_24dp);
        }

        public static ActionItem createSms() {
            return new ActionItem("SMS", R.drawable.ic_send_sms);
        }

        public static ActionItem createTransfer() {
            return new ActionItem("Transf.", R.mipmap.ic_transfer_white);
        }

        public static ActionItem createAddContact() {
            return new ActionItem("A Cont.", R.drawable.ic_add_contact);
        }

        public static ActionItem createSearch() {
            return new ActionItem("Buscar", R.drawable.ic_action_searc_white);
        }

        /**
         * Returns four separate entries, all built by createCall, with no listeners attached.
         */
        public static List<ActionItem> defaultItems() {
            List<ActionItem> arrayList = new ArrayList<>();
            arrayList.add(createCall());
            arrayList.add(createCall());
            arrayList.add(createCall());
            arrayList.add(createCall());
            return arrayList;
        }

        public View.OnClickListener getListener() {
            return this.listener;
        }

        public void setListener(View.OnClickListener onClickListener) {
            this.listener = onClickListener;
        }
    }
}
