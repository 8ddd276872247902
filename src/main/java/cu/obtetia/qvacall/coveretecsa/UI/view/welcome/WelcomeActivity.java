/*
 * Hosts the onboarding pager and its controls: six page indicators, previous and next arrows, and
 * a skip button that can turn into a finish button. onCreate hands the pager and this activity to
 * WelcomePageFragment before attaching the adapter, so pages can move the pager and call back
 * here. Page changes update the indicators and arrows, and scroll progress is forwarded to pages
 * implementing PageScrollListener. Results from runtime permissions, the overlay settings screen
 * and Google sign-in arrive here and are told apart by request code. Skipping finishes only once a
 * phone number is saved, and then also sets a flag in the default shared preferences.
 */
package cu.obtetia.qvacall.coveretecsa.UI.view.welcome;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import android.util.Log;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.BaseActivity2;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.view.RobotoTextView;
import cu.obtetia.qvacall.coveretecsa.backup.helper.MyGoogleDriveHelper;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager pager;
    private ImageView[] indicators;
    private RobotoTextView skipButton;
    private ImageView previousButton;
    private ImageView nextButton;
    private boolean finishShown;

    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getSupportActionBar().hide();

        rootView = findViewById(R.id.welcome);
        // The background comes from ThemeManager, and the LiveViewManager registration below
        // repaints it whenever the theme changes.
        rootView.setBackgroundColor(ThemeManager.getColor());

        previousButton = findViewById(R.id.welcome_previous);
        previousButton.setOnClickListener(this);
        nextButton = findViewById(R.id.welcome_next);
        nextButton.setOnClickListener(this);
        skipButton = findViewById(R.id.welcome_skip);
        skipButton.setOnClickListener(this);

        indicators = new ImageView[]{
                findViewById(R.id.welcome_indicator_0),
                findViewById(R.id.welcome_indicator_1),
                findViewById(R.id.welcome_indicator_2),
                findViewById(R.id.welcome_indicator_3),
                findViewById(R.id.welcome_indicator_4),
                findViewById(R.id.welcome_indicator_5)
        };

        tintControls(Color.WHITE);

        pager = findViewById(R.id.welcome_pager);
        // These statics must be set before setAdapter, because the page fragments read them in
        // onCreateView and in their click handlers.
        WelcomePageFragment.setPager(pager);
        WelcomePageFragment.setActivity(this);
        pager.setOnPageChangeListener(this);
        WelcomePagerAdapter adapter = new WelcomePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            public void refresh(String value) {
                rootView.setBackgroundColor(ThemeManager.getColor());
            }
        });


    }

    /**
     * Checks six runtime permissions in a fixed order and returns those not yet granted; an empty
     * list means all are granted. Activity.checkSelfPermission exists from API 23, hence the
     * annotation.
     */
    @TargetApi(23)
    public ArrayList getMissingPermissions() {

        ArrayList missingPermissions = new ArrayList<>();

        if (checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
            missingPermissions.add(Manifest.permission.SEND_SMS);
        if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            missingPermissions.add(Manifest.permission.CALL_PHONE);
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            missingPermissions.add(Manifest.permission.READ_CONTACTS);
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            missingPermissions.add(Manifest.permission.CAMERA);
        return missingPermissions;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 90:
                // Only the first entry of grantResults decides this case. If it is granted and
                // overlays are not yet allowed on API 23 or higher, the overlay settings screen is
                // opened with code 7651.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && !Settings.canDrawOverlays(WelcomeActivity.this)) {
                        requestOverlayPermission();
                    }
                }

                break;
            case 96:
                // Both branches call back into WelcomePermissionsFragment.instance on API 23 and
                // above; only when nothing is missing does the pager also move to page index 3.
                if (getMissingPermissions().size() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        WelcomePermissionsFragment.instance.checkPermissions();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        WelcomePermissionsFragment.instance.checkPermissions();
                    }

                    pager.setCurrentItem(3);
                }
                break;
            case 95:

                // Conditions are checked in order: missing runtime permissions first, then the
                // overlay permission. The overlay settings screen reports back to onActivityResult
                // with code 7652. The pager advances to page index 3 only when both are in place.
                if (getMissingPermissions().size() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        WelcomePermissionsFragment.instance.checkPermissions();
                    }

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !Settings.canDrawOverlays(WelcomeActivity.this)) {
                    startOverlayPermission(7652);

                } else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        WelcomePermissionsFragment.instance.checkPermissions();
                    }

                    pager.setCurrentItem(3);

                }
                break;


        }

    }


    @TargetApi(23)
    public void requestOverlayPermission() {

        startOverlayPermission(7651);


    }

    @TargetApi(23)
    public void startOverlayPermission(int requestCode) {
        // The settings screen opens only when overlays are not yet allowed on API 23 or higher.
        // Otherwise nothing starts and no activity result arrives for requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(WelcomeActivity.this)) {

            // The package URI points the overlay settings screen at this app's own entry.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), requestCode);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 25268 is the request code DriveFragment passes to requestPermissions, so this branch
        // receives the outcome of the Drive scope request.
        if (requestCode == 25268) {

            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object account) {
                            handleAccount((GoogleSignInAccount) account);
                        }

                        public void handleAccount(GoogleSignInAccount mGoogleSignInAccount) {
                            Utils.shownToast(WelcomeActivity.this, "Succes");
                            // A successful result starts the same Drive sync that DriveFragment
                            // runs when the scopes were already granted.
                            MyGoogleDriveHelper.syncMethod(WelcomeActivity.this);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w("GOOGLE_SIGN_QVACALL", "signInResult:failed =" + e.toString());
                            Utils.shownToast(WelcomeActivity.this, "Deny");
                        }
                    });

        }

        if (requestCode == 7651) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(WelcomeActivity.this);
            }
        } else if (requestCode == 7652) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // After returning from the overlay settings screen, permissions are rechecked only
                // if overlays are now allowed.
                if (Settings.canDrawOverlays(WelcomeActivity.this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        WelcomePermissionsFragment.instance.checkPermissions();
                    }
                }
            }
        }
    }

    public void tintControls(int color) {
        // Each control is null-checked, so this can run before or after the views are looked up
        // without throwing.
        if (indicators != null) {
            for (ImageView indicator : indicators) {
                indicator.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
        if (skipButton != null)
            skipButton.setTextColor(color);
        if (previousButton != null)
            previousButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        if (nextButton != null)
            nextButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void showFinishButton() {
        if (skipButton != null) {
            // finishShown keeps the button visible across later page changes, because
            // onPageSelected hides the skip button unless this flag is set.
            finishShown = true;
            skipButton.setText(R.string.welcome_finish);
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // notify active page
        WelcomePagerAdapter adapter = (WelcomePagerAdapter) pager.getAdapter();
        // The current page receives positionOffset, the fraction scrolled toward the next page,
        // and the next page receives its complement. At offset 0.25 the current page gets 0.25 and
        // the next gets 0.75; the last page has no next page to notify.
        Fragment active = adapter.getItem(position);
        if (active instanceof WelcomePageFragment.PageScrollListener) {
            ((WelcomePageFragment.PageScrollListener) active).onScrolled(this, positionOffset);
        }

        // notify next page
        if ((position + 1) < pager.getAdapter().getCount()) {
            Fragment next = adapter.getItem(position + 1);
            if (next instanceof WelcomePageFragment.PageScrollListener) {
                ((WelcomePageFragment.PageScrollListener) next).onScrolled(this, 1f - positionOffset);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // update indicators
        if (indicators != null) {
            for (ImageView indicator : indicators) {
                // Every indicator is dimmed to 0.56 and the current one is restored to full
                // opacity. The array holds six entries, so the adapter must not supply more than
                // six pages.
                indicator.setAlpha(0.56f);
            }
            indicators[position].setAlpha(1f);
        }
        // update skip to finish button
        if (skipButton != null) {
            // Until showFinishButton has run, the skip button is INVISIBLE rather than GONE, so it
            // is hidden but still occupies its layout space.
            skipButton.setVisibility(finishShown ? View.VISIBLE : View.INVISIBLE);
        }
        // update previous
        if (previousButton != null) {
            // The previous arrow is disabled and dimmed to 0.6 on page 0. The next arrow gets the
            // same treatment on the last page, for example position 5 when there are 6 pages.
            previousButton.setEnabled(position > 0);
            previousButton.setAlpha(position > 0 ? 1f : 0.6f);
        }
        // update next
        if (nextButton != null) {
            nextButton.setEnabled(position + 1 < pager.getAdapter().getCount());
            nextButton.setAlpha((position + 1 < pager.getAdapter().getCount()) ? 1f : 0.6f);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.welcome_next:
                // ViewPager clamps the requested index to the valid range, so stepping past either
                // end leaves the current page unchanged.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                break;
            case R.id.welcome_previous:
                pager.setCurrentItem(pager.getCurrentItem() - 1);
                break;
            case R.id.welcome_skip:
                // RESULT_OK is set even on the path that does not finish the activity.
                setResult(RESULT_OK, null);
                // Finishing requires a saved phone number. Without one, the pager jumps to page
                // index 3 and a toast asks the user to verify the phone.
                if (Preferences.gethoneNumber(this) != null) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putBoolean("welcomeseee133", true);
                    edit.apply();
                    finish();
                } else {
                    pager.setCurrentItem(3);
                    Utils.shownToast(this, "Debe verificar su teléfono.");
                }


                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
