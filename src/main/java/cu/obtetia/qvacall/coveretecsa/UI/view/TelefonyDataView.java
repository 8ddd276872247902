/*
 * Shows or hides signal-meter panels inside an inflated linear layout according to the stored
 * meter type, and re-runs that choice whenever a broadcast with the CHANGECOMPLETE action arrives
 * while the view is attached. updateVisibility picks which of the two signal layouts is visible.
 * For types 3 and 4 it goes on into setupInfoViews, which hands an AsuUpdate listener to the
 * AsuProgressView so that dBm, ASU, operator and cell values land in text views, and so that a
 * permission row can replace the info rows. For type 4 the big container starts hidden behind a
 * toggle. expand and collapse fade it in or out, while the animating and expanded flags block taps
 * during a fade.
 */
package cu.obtetia.qvacall.coveretecsa.UI.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.quick.listeners.AsuUpdate;
import com.obtetia.dialog.MaterialDialogFragment;

import java.util.ArrayList;

public class TelefonyDataView extends LinearLayout {
    /**
     * Kept from the constructor so the receiver is registered and unregistered on the same
     * context, and so the permission dialog can read resources and check permissions.
     */
    Context context;

    public TelefonyDataView(Context context) {
        super(context);
        this.context = context;
    }

    public TelefonyDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TelefonyDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TelefonyDataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation finishes, so updateVisibility must run here; looking
        // them up by id any earlier would return null.
        super.onFinishInflate();
        updateVisibility();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Balances the registration in onAttachedToWindow, so each attach is matched by exactly
        // one unregister on detach.
        context.unregisterReceiver(receiver);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only this exact action string triggers a refresh; a sender must broadcast the same
        // string.
        context.registerReceiver(receiver, new IntentFilter("cu.obtetia.qvacall.coveretecsa.UI.view.TelefonyDataView.CHANGECOMPLETE"));
    }

    /**
     * Held in a field so the same instance that was registered is the one unregistered; each
     * broadcast reruns the whole visibility setup.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateVisibility();
        }
    };

    private void updateVisibility() {
        LinearLayout out =  (LinearLayout) findViewById(R.id.lySignalOut);

        LinearLayout outBig =  (LinearLayout) findViewById(R.id.lySignalOutBig);
        LinearLayout LyallT =  (LinearLayout) findViewById(R.id.allT);

       // The meter type is read again for each test. 1 hides both signal layouts, 2 shows only the
       // small one, and 3 or 4 show only the big one and set up its info views. Any other value
       // leaves the current visibility untouched.
       if (Preferences.getmetterType().equals("1") ) {
           out.setVisibility(GONE);
           outBig.setVisibility(GONE);
       }else if(Preferences.getmetterType().equals("2")){
           out.setVisibility(VISIBLE);
           outBig.setVisibility(GONE);
       }else if(Preferences.getmetterType().equals("3") || Preferences.getmetterType().equals("4")){
           out.setVisibility(GONE);
           outBig.setVisibility(VISIBLE);
           // Runs again on every matching broadcast, replacing the progress view's listener and
           // rewiring the click handlers.
           setupInfoViews();
       }
    }

    private void setupInfoViews() {
        LinearLayout i1 = (LinearLayout) findViewById(R.id.info1);
        LinearLayout i2 = (LinearLayout) findViewById(R.id.info2);
        LinearLayout i3 = (LinearLayout) findViewById(R.id.info3);
        LinearLayout i4 = (LinearLayout) findViewById(R.id.info4);
        LinearLayout permi = (LinearLayout) findViewById(R.id.permi);
        final TextView stren = (TextView) findViewById(R.id.streng);
        final TextView asu = (TextView) findViewById(R.id.asu);
        final TextView operator = (TextView) findViewById(R.id.operator);
        final TextView celda = (TextView) findViewById(R.id.celda);
        bigContainer =(LinearLayout) findViewById(R.id.bigcontainer);
        toggle =(LinearLayout) findViewById(R.id.toogle) ;
        collapseIcon=(ImageView) findViewById(R.id.colap);

        // Type 3 shows the info panel permanently with no toggle, while type 4 hides it behind the
        // toggle.
        if (Preferences.getmetterType().equals("3")) {
            bigContainer.setVisibility(VISIBLE);
            toggle.setVisibility(GONE);

        }else{
            //default state collapse, but you can expand
            expanded=true;
            // With expanded set to true this is the hidden state, because in this class expanded
            // true means the next tap runs expand.
            bigContainer.setVisibility(GONE);
            toggle.setVisibility(VISIBLE);
            setupToggleListeners();
        }
        // Each callback writes straight into the views captured above through string
        // concatenation, so a null operator or cell string appears as the text null.
        AsuUpdate listener = new AsuUpdate() {
            @Override
            public void OnDBMData(int data) {
                stren.setText(""+data);

            }

            @Override
            public void OnASUData(int data) {
                asu.setText(""+data);

            }

            @Override
            public void OnOperator(String data) {
                operator.setText(""+data);
            }

            @Override
            public void OnCelda(String data) {
                celda.setText(""+data);
            }

            @Override
            public void NeedPerm() {
                // NeedPerm swaps the four info layouts for the permission row, and OKPerm swaps
                // them back, so only one group is visible after either call.
                i1.setVisibility(GONE);
                i2.setVisibility(GONE);
                i3.setVisibility(GONE);
                i4.setVisibility(GONE);
                permi.setVisibility(VISIBLE);
            }

            @Override
            public void OKPerm() {
                i1.setVisibility(VISIBLE);
                i2.setVisibility(VISIBLE);
                i3.setVisibility(VISIBLE);
                i4.setVisibility(VISIBLE);
                permi.setVisibility(GONE);
            }
        };
        // The cast assumes the view with id progressBig in the layout is an AsuProgressView.
        AsuProgressView progres = (AsuProgressView) findViewById(R.id.progressBig);
        progres.setListener(listener);
        permi.setOnClickListener(new OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(View v) {
                // Without a live MainActivity there is no activity to host the dialog or receive
                // the permission result, so the tap does nothing.
                if (MainActivity.instance == null) {
                    return;
                }
                MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(MainActivity.instance);
                dialog.setTitle("Permiso requerido");
                dialog.setMessage(context.getResources().getString(R.string.need_location_permi));
                dialog.setPositiveButton("Conceder", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only permissions not yet granted are collected; if coarse location is
                        // already granted, the list stays empty and no request is made.
                        ArrayList<String> permissions = new ArrayList<>();
                        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

                        }
                        // Checked again because the activity may be gone between showing the
                        // dialog and pressing the button. Request code 90 is what the activity
                        // sees in its permission result callback.
                        if (permissions.size() > 0 && MainActivity.instance != null) {
                            MainActivity.instance.requestPermissions(permissions.toArray(new String[0]), 90);

                        }
                    }
                });
                dialog.setNegativeButton("Cancelar", null);
                dialog.showDialog();

            }
        });


    }
    /**
     * Fade-in length in milliseconds for expand; collapse uses its own fixed 1000 ms.
     */
    private  int animDuration=400;
    private AlphaAnimation showAnimation;
    private AlphaAnimation hideAnimation;
    private LinearLayout bigContainer;
    private LinearLayout toggle;
    /**
     * Set when a fade starts and cleared in its end callback; while it is true, both click
     * handlers ignore taps, so a second fade cannot start over the first.
     */
    private boolean animating;
    private ImageView collapseIcon;
    /**
     * True means the panel is hidden and the next tap expands it. expand's end callback sets it to
     * false, and collapse's end callback sets it back to true.
     */
    boolean expanded=true;

    private void setupToggleListeners() {

        // The toggle row and the panel share the same logic, so tapping either switches state.
        // Example: from the hidden state, a tap expands the panel, shows the up arrow, hides the
        // toggle and blocks taps for 400 ms until expanded becomes false; the next tap on the
        // panel then collapses it.
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animating) return;
                if (expanded) {
                    expand();
                    collapseIcon.setImageResource(android.R.drawable.arrow_up_float);
                    toggle.setVisibility(GONE);
                    animating=true;
                } else if (!expanded) {
                    collapse();
                    collapseIcon.setImageResource(android.R.drawable.arrow_down_float);
                    toggle.setVisibility(VISIBLE);
                    animating=true;
                }
            }
        });

        bigContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animating) return;
                if (expanded) {
                    expand();
                    collapseIcon.setImageResource(android.R.drawable.arrow_up_float);
                    toggle.setVisibility(GONE);
                    animating=true;
                } else if (!expanded) {
                    collapse();
                    collapseIcon.setImageResource(android.R.drawable.arrow_down_float);
                    toggle.setVisibility(VISIBLE);
                    animating=true;
                }

            }
        });
    }

    private void expand() {
        //set Visible
        showAnimation = new AlphaAnimation(0.0f , 1.0f );
        showAnimation.setDuration(animDuration);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating=false;
                expanded=false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        // The panel is made visible before the fade starts so the animation has something to draw;
        // the state flip happens only when the fade ends.
        bigContainer.setVisibility(VISIBLE);
        bigContainer.startAnimation(showAnimation);

    }
    /**
     * Fade out and hide the big container
     */
    private void collapse() {
        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(1000);
        // After the 1000 ms fade, this callback unblocks taps and marks the panel hidden again, so
        // the next tap expands it.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                animating=false;
                expanded=true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bigContainer.startAnimation(hideAnimation);
        bigContainer.setVisibility(GONE);

    }



}
