/*
 * Shows a floating caller-info popup for the number in the launching intent's data URI, above the
 * lock screen, turning the screen on. onCreate sets the window flags and gravity, takes a wake
 * lock, disables the keyguard, and looks the number up through a chain of sources. It then fills
 * in the name, the number with a cost label, and the address. The popup closes on the close
 * button, on a touch outside it, on pause, or after 15 seconds. The wake and keyguard locks taken
 * in onCreate are released in onStop, so onStop relies on onCreate having finished.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.app.Activity;
import android.app.KeyguardManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.ContactLookup;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry.ContactRegistryCache;

import de.hdodenhof.circleimageview.CircleImageView;

public class CallWindowActivity extends Activity {
    /**
     * Full wake lock acquired in onCreate; it is held until onStop releases it.
     */
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // Not-touch-modal plus watch-outside-touch lets touches outside the popup reach the window
        // behind, while ACTION_OUTSIDE events are still delivered to onTouchEvent.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        Preferences.Init(this);
        // Any value other than "top", "center" or "bottom" leaves the window's default gravity
        // unchanged.
        String postion = Preferences.getPopupPosition();
        if (postion.equals("top")) {
            window.setGravity(Gravity.TOP);
        } else if (postion.equals("center")) {
            window.setGravity(Gravity.CENTER);
        } else if (postion.equals("bottom")) {
            window.setGravity(Gravity.BOTTOM);
        }
        PowerManager power = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquire() turn the screen on instead of only keeping it on.
        wakeLock = power.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "cu.obtetia.qvacall");
        wakeLock.acquire();
        KeyguardManager keyguard = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        keyguardLock = keyguard.newKeyguardLock("cu.obtetia.qvacall");
        keyguardLock.disableKeyguard();
        setContentView(R.layout.floatinglayaout);
        LinearLayout main = findViewById(R.id.root);
        // The data URI is decoded so that percent-escaped characters in the number are restored
        // before any lookup.
        String call = getIntent().getData().toString();
        call = Uri.decode(call);
        // Lookup cascade: cache, then any-format contact search, then exact number search, then
        // the registry search; the first non-null result wins. If every source fails, a
        // placeholder with id -10, the name "Desconocido", no photo and the raw number is used, so
        // reg is never null below.
        PhoneRegistry reg = ContactRegistryCache.lookup(call);
        if (reg == null)
            reg = ContactLookup.findContactByAnyFormat(this, call);
        if (reg == null)
            reg = ContactLookup.findContactByNumber(this, call);
        if (reg == null) {
            reg = PhoneRegistry.searchNumber(this, call, false);
            if (reg == null)
                reg = new ContactPhoneRegistry(-10, "Desconocido", null, call);
        }
        final CircleImageView photo = (CircleImageView) findViewById(R.id.contact_img);
        CircleImageView clo = (CircleImageView) findViewById(R.id.close);
        clo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView info = (TextView) findViewById(R.id.txt_infocontact);
        main.setBackgroundColor(getResources().getColor(Preferences.getStyleColor()));
        // With a photo URI the bitmap is loaded from it; otherwise the launcher icon is used as
        // the view background.
        if (reg.getPhotouri() != null) {
            Bitmap b = Utils.GetBitmapfromUri(this, reg.getPhotouri());
            photo.setImageBitmap(b);
        } else {
            photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
        }

        // 0x000A is a newline, so the name takes the first line and the number starts the second.
        info.setText(reg.getName() + (char) 0x000A);

        // Invalid numbers are checked first and get "(gratis Ext.)"; otherwise isNotMobile chooses
        // between "(pagas)" and "(gratis)".
        boolean showAlert = PhoneNumbers.isNotMobile(call);
        if (PhoneNumbers.isInvalidNumber(call))
            info.append(reg.getNumber() + " (gratis Ext.)");
        else if (showAlert)
            info.append(reg.getNumber() + " (pagas)");
        else if (!showAlert)
            info.append(reg.getNumber() + " (gratis)");
        else
            info.append(reg.getNumber());
        info.append("\n");
        if (reg.getAddress() != null)
            info.append(reg.getAddress());
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.enter_izq);
        main.startAnimation(animation);
        // Auto-dismiss: the popup finishes 15000 ms after creation if nothing closed it earlier.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 15000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause keeps the popup from lingering once another window comes to the
        // front.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes disableKeyguard and releases the wake lock from onCreate, so the device can lock
        // and sleep again.
        keyguardLock.reenableKeyguard();
        wakeLock.release();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE arrives because of FLAG_WATCH_OUTSIDE_TOUCH. Every touch event is
        // consumed by returning true.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            finish();
        }
        return true;
    }
}
