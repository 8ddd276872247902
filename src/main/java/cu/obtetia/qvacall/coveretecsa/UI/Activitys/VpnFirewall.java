/*
 * Starts the app's VPN service once the user has granted VPN consent; a floating button on a
 * themed screen triggers the request. requestVpnPermission asks VpnService for a consent intent.
 * Whether or not that intent is shown, control ends in onActivityResult, which starts
 * MyCustomVpnService with ACTION_START_FOREGROUND_SERVICE.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.MenuItem;
import android.view.View;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Services.MyCustomVpnService;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;

public class VpnFirewall extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences must be initialized and the theme set before super.onCreate, so the inflated
        // views use the stored style.
        Preferences.Init(this);
        setTheme(Preferences.getStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_firewall);
        setTitle("Compartir");
        showBackButton(true);
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestVpnPermission();
            }
        });
        LiveViewManager.registerView(LiveViewType.THEME, VpnFirewall.this, new RefreshListener() {
            @Override
            public void refresh(String value) {
                // From API 21 the button gets a tint list; older versions color-filter a mutated
                // copy of its background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    fab.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
                else {
                    Drawable drawable = fab.getBackground();
                    if (drawable != null) {
                        drawable.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        });
    }


    private void requestVpnPermission() {
        // prepare returns null when consent has already been given. onActivityResult is then
        // called directly with RESULT_OK, so both paths start the service the same way.
        Intent vpnIntent = VpnService.prepare(getApplicationContext());
        if (vpnIntent != null) {
            startActivityForResult(vpnIntent, 0);
        } else {
            onActivityResult(0, RESULT_OK, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked: any RESULT_OK starts the service, and refused consent does
        // nothing. From API 26 the service must be started with startForegroundService, and the
        // service must then call startForeground itself.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(this, MyCustomVpnService.class);
            intent.setAction("ACTION_START_FOREGROUND_SERVICE");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);

            }
        }
    }
}
