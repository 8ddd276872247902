package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Formatter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.httpserver.HttpServerService;

/**
 * Shares the app over Wi-Fi: starts or stops HttpServerService and shows the address to open in
 * another phone's browser, following the service's "ON"/"OFF" status broadcasts.
 */
public class ShareActivity extends BaseActivity2 {

    private Switch serverSwitch;
    private TextView addressView;

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showStatus("ON".equals(intent.getStringExtra("cu.obtetia.qvacall.http_start_message")));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        showBackButton(true);
        serverSwitch = findViewById(R.id.share_server_switch);
        addressView = findViewById(R.id.share_address);
        showStatus(HttpServerService.isRunning());
        serverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Intent service = new Intent(ShareActivity.this, HttpServerService.class);
                if (isChecked) startService(service);
                else stopService(service);
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver,
                new IntentFilter("cu.obtetia.qvacall.http_start_result"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        super.onDestroy();
    }

    private void showStatus(boolean running) {
        serverSwitch.setChecked(running);
        if (running) {
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ip = Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress());
            addressView.setText(getString(R.string.share_address, ip, Preferences.http_port(this)));
        } else {
            addressView.setText(R.string.share_stopped);
        }
    }
}
