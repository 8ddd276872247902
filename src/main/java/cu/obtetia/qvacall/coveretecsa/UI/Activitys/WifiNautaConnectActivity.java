/*
 * Shows the remaining time of a Nauta Wi-Fi session and lets the user end that session. The time
 * comes from WifiNautaManager.refresh on a background thread as an "HH:MM:SS" string kept in the
 * static remainingTime. It is then counted down locally once per second, with each tick
 * subtracting one second from that string. Results are posted back with runOnUiThread before views
 * are touched. Logging out cancels the auto-disconnect job, may turn Wi-Fi off and resets the
 * manager. The static fields are shared with other code, so instance is only set while this
 * activity is created or resumed.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.AdsManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.ActivityCallbacks;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.NautaWifiFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Services.WifiSpecialFloatingWindowService;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.FloatingWindowManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaButton;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.JobScheduler;

public class WifiNautaConnectActivity extends BaseActivity2 {
    /**
     * Set in onCreate and onResume and cleared in onPause and onDestroy, so it is non-null only
     * while the activity is in the foreground.
     */
    public static WifiNautaConnectActivity instance = null;
    TextView closeButton;
    TextView timeButton;
    TextView closeNautaButton;
    TextView timeText;
    QvaButton floatingButton;
    /**
     * Holds the time string in "HH:MM:SS" form; it is null before the first refresh and after a
     * refresh error, and formatRemainingTime overwrites it on every tick.
     */
    public static String remainingTime = null;
    private CountDownTimer countDownTimer;
    private WifiManager wifiManager;
    /**
     * When true, the activity starts a logout as soon as it is created.
     */
    public Boolean closeOnStart = false;
    RelativeLayout mainLayout;

    PublisherAdView adView;    // Anuncio
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_nauta_connect);

        try{
            // Any failure here, such as an intent without extras, is swallowed and closeOnStart
            // stays false.
            closeOnStart=getIntent().getExtras().getBoolean("close");
        }catch (Exception e){}

        // Content
        timeText = findViewById(R.id.txtTime);
        timeButton = findViewById(R.id.btnTime);
        closeButton = findViewById(R.id.btnClose);
        closeNautaButton = findViewById(R.id.btnCloseNauta);
        floatingButton=findViewById(R.id.btnFloating);
        mainLayout = findViewById(R.id.main_layout);
        // Titulo
        showBackButton(true);
        setTitle("Nauta");

        instance=this;
        wifiManager= (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Re-applies the background color whenever the theme changes.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            public void refresh(String value) {
                mainLayout.setBackgroundColor(ThemeManager.getTextOnBackgroundSecondary());
            }
        });
        init();

        // obtener tiempo por primera vez
        timeText.setText("Bienvenido");
        // The first time query is delayed 800 ms; until then the text reads "Bienvenido".
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshRemainingTime();
            }
        }, 800);

        if(closeOnStart){
            logout();
        }

        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // obtener tiempo disponible
                refreshRemainingTime();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
        closeNautaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forceLogout();
            }
        });
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateFloatWindow();
            }
        });
        final LinearLayout container = (LinearLayout) findViewById(R.id.containers);
        adView = (PublisherAdView) findViewById(R.id.adView);
        // The view found by id is replaced by the banner returned from AdsManager, which is placed
        // in the container.
        adView=AdsManager.createPublishedBannerAds(this,container,0,AdSize.FULL_BANNER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it doesn't keep writing to this activity's views after it is
        // destroyed.
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }

        instance=null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        instance=null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance=this;
        // When the manager holds no session, the activity closes as soon as it comes to the
        // foreground.
        if(WifiNautaManager.isEmpty()){
            finish();
        }
    }

    public void setWifiEnabled(Context context,boolean state){
        wifiManager.setWifiEnabled(state);
    }

    public boolean isWifiEnabled(Context context){
        // 3 is WifiManager.WIFI_STATE_ENABLED; states such as enabling or disabling count as not
        // enabled.
        return wifiManager.getWifiState()==3?true:false;
    }


    /**
     * Starts the floating window's progress bar from the remaining time when the preference allows
     * it, and starts the floating service when its own preference is set.
     */
    public void updateFloatWindow(){
        if(Preferences.showProgressOnFloatWindow(this)){
            if(FloatingWindowManager.instance!=null && remainingTime!=null && !remainingTime.equals("")) {
                // If parsing throws, s keeps its last value, so the progress starts at 0 when the
                // parse failed before s was assigned.
                int s = 0;
                try{
                    s=getRemainingMillis();
                    FloatingWindowManager.instance.startProgress(s);
                }catch (Exception e){
                    FloatingWindowManager.instance.startProgress(s);
                }
            }else{
                // Without a usable time the progress bar is started at 0.
                if(FloatingWindowManager.instance!=null) {
                    FloatingWindowManager.instance.startProgress(0);
                }
            }
        }
        if(Preferences.use_wifi_floating_window(this)) {
            Intent intent = new Intent(this, WifiSpecialFloatingWindowService.class);
            startService(intent);
        }
    }

    /**
     * Hides the floating progress whenever the window manager instance exists and the progress
     * preference is on, then stops the floating service whatever the preferences are.
     */
    private void hideFloatWindow(){
        if(Preferences.showProgressOnFloatWindow(this)) {
            if (FloatingWindowManager.instance != null && remainingTime != null && !remainingTime.equals("")) {
                FloatingWindowManager.instance.hideProgress();
            } else {
                if (FloatingWindowManager.instance != null) {
                    FloatingWindowManager.instance.hideProgress();
                }
            }
        }
        Intent i = new Intent(this, WifiSpecialFloatingWindowService.class);
        stopService(i);
    }

    /**
     * Fetches the remaining time on a new thread, then shows and counts it down on the UI thread;
     * "Error" is shown when the result is null or the request fails.
     */
    private void refreshRemainingTime(){
      setProgressDialogTitle("Cargando");
      setProgressDialogMessage("Obteniendo tiempo restante ...");
      setProgressDialogCancelable(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                WifiNautaManager.refresh(new WifiNautaManager.UpdateTimeListener() {
                    @Override
                    public void onTimeUpdate(final String time) {
                        if (time!=null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // remainingTime must be set before updateFloatWindow and
                                    // getRemainingMillis run, because both parse it.
                                    remainingTime=time;
                                    updateFloatWindow();
                                    timeText.setText(time);
                                    // Cancelling the old timer keeps a single countdown; otherwise
                                    // two timers would each subtract a second per tick.
                                    if (countDownTimer!=null){
                                        countDownTimer.cancel();
                                        countDownTimer=null;
                                    }
                                        // The timer runs for the parsed time with a 1000 ms
                                        // interval; each tick calls formatRemainingTime, which
                                        // lowers remainingTime by one second.
                                        countDownTimer = new CountDownTimer(getRemainingMillis(), 1000) {
                                            @Override
                                            public void onTick(long l) {
                                                timeText.setText(formatRemainingTime());
                                            }

                                            @Override
                                            public void onFinish() {
                                                timeText.setText("Acabó");
                                            }
                                        };
                                    countDownTimer.start();
                                    hideProgressDialog();
                                }
                            });

                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    timeText.setText("Error");
                                    hideProgressDialog();
                                }
                            });
                        }
                    }
                    @Override
                    public void onTimeError(int code) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                timeText.setText("Error");
                                // Clearing the time makes updateFloatWindow start the floating
                                // progress at 0.
                                remainingTime=null;
                                updateFloatWindow();

                                hideProgressDialog();
                            }
                        });
                    }
                });
            }
        }).start();
            // The thread is started first; the progress dialog is only shown while the app is in
            // the foreground.
            if(ActivityCallbacks.isInForeground()) {
                showProgressDialog();
            }
    }



    /**
     * Converts remainingTime to milliseconds: "01:02:03" gives 3600000 + 120000 + 3000 = 3723000.
     * It needs three colon-separated integer fields; otherwise the split or parse throws.
     */
    public int getRemainingMillis(){
        String[] strings=remainingTime.split(":");
        int hours=Integer.parseInt(strings[0]);
        int minutes=Integer.parseInt(strings[1]);
        int seconds=Integer.parseInt(strings[2]);

        int a=hours*1000*60*60;
        int b=minutes*1000*60;
        int c=seconds*1000;
        return a+b+c;
    }


    /**
     * Subtracts one second from remainingTime, stores the result back and returns it. Example:
     * "01:00:00" makes the seconds -1, so minutes borrow and become -1, then hours borrow to give
     * "00:59:59". "00:00:00" gives hours -1 and returns "Fuera de Tiempo" without changing the
     * field; a parse failure returns "Error".
     */
    public String formatRemainingTime(){
        try {

            String[] strings = remainingTime.split(":");
            int hours = Integer.parseInt(strings[0]);
            int minutes = Integer.parseInt(strings[1]);
            int seconds = Integer.parseInt(strings[2]);
            int s = seconds - 1;
            if (s < 0) {
                minutes -= 1;
                s = 59;
            }
            if (minutes < 0) {
                hours -= 1;
                minutes = 59;
            }
            if (hours < 0) {
                return "Fuera de Tiempo";
            }
            String date="";
            // Each field gets a leading zero when it has one digit, so 5 becomes "05".
            date += ("" + hours).length() == 1 ? "0" : "";
            date += hours;
            date += ":";
            date += ("" + minutes).length() == 1 ? "0" : "";
            date += minutes;
            date += ":";
            date += ("" + s).length() == 1 ? "0" : "";
            date += s;
            // Storing the result makes the next tick continue from here instead of from the
            // fetched value.
            remainingTime = date;
            return remainingTime;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "Error";

    }

    /**
     * Ends the session normally. It hides the floating progress, cancels the
     * "wifi-autodisconnect-job" job, then calls WifiNautaManager.logout with false on a background
     * thread and reports the result in a dialog.
     */
    private void logout() {

        try {

            setProgressDialogTitle("Cargando");
          setProgressDialogMessage("Cerrando sesión ...");
            try{
                if (FloatingWindowManager.instance != null) {
                    FloatingWindowManager.instance.hideProgress();
                }
                // Errors while hiding the progress or cancelling the job are only logged, so the
                // logout still proceeds.
                JobScheduler.cancelJob(this,"wifi-autodisconnect-job");
            }catch (Exception e){ e.printStackTrace();}
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WifiNautaManager.LOGINSTATUS loginstatus =WifiNautaManager.logout(new WifiNautaManager.CloseListener() {
                        @Override
                        public void OnClose(final boolean success) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final MaterialDialogFragment alert = new MaterialDialogFragment();
                                    alert.setCancelable(false);
                                    alert.setActivity(WifiNautaConnectActivity.this);
                                    alert.setTitle("Información");
                                    alert.setPositiveButton("Aceptar", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // On success, pressing "Aceptar" also clears the
                                            // account, closes this activity and brings
                                            // MainActivity back with FLAG_ACTIVITY_CLEAR_TOP; on
                                            // failure it only closes the dialog.
                                            if (success) {
                                                NautaWifiFragment.selectedAccount=null;
                                                WifiNautaManager.reset(WifiNautaConnectActivity.this);
                                                WifiNautaConnectActivity.this.finish();
                                                startActivity(new Intent(WifiNautaConnectActivity.this,MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                            }
                                        }
                                    });

                                    // On success Wi-Fi is turned off when it is on, the floating
                                    // window is removed, the session state is reset and the
                                    // countdown is stopped before the dialog is shown.
                                    if (success) {
                                        alert.setMessage("Se ha cerrado la sesión correctamente.");
                                        if(isWifiEnabled(WifiNautaConnectActivity.this)){
                                            setWifiEnabled(WifiNautaConnectActivity.this,false);
                                        }
                                        hideFloatWindow();
                                        NautaWifiFragment.selectedAccount=null;
                                        WifiNautaManager.reset(WifiNautaConnectActivity.this);
                                        Utils.shownToast(WifiNautaConnectActivity.this, "Se ha cerrado la sesión correctamente.");
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                        }
                                        setResult(RESULT_OK);
                                    } else {
                                        alert.setMessage("No se ha cerrado la sesión. Si esta conectado a una VPN desconectese de esta. Desconecte la wifi para desconectarse.");
                                    }
                                    hideProgressDialog();
                                    alert.showDialog();
                                }
                            });
                        }
                    },false);
                    // The status returned by logout is checked after the call returns; FAIL,
                    // DISCONNECTED and HOSTNOTFOUND close the activity.
                    if (loginstatus == WifiNautaManager.LOGINSTATUS.FAIL || loginstatus == WifiNautaManager.LOGINSTATUS.DISCONNECTED || loginstatus == WifiNautaManager.LOGINSTATUS.HOSTNOTFOUND) {
                        finish();
                    }
                }
            }).start();
                if(ActivityCallbacks.isInForeground()) {
                    showProgressDialog();
                }
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }

    }

    /**
     * Same flow as logout, but it calls WifiNautaManager.logout with true and doesn't cancel the
     * auto-disconnect job. Its "Aceptar" button clears the account, resets the manager and
     * finishes whether or not the logout succeeded, and it doesn't return to MainActivity.
     */
    private void forceLogout() {
        try {
            setProgressDialogTitle("Cargando");
            if (FloatingWindowManager.instance != null) {
                FloatingWindowManager.instance.hideProgress();
            }
           setProgressDialogMessage("Cerrando sesión ...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WifiNautaManager.logout(new WifiNautaManager.CloseListener() {
                        @Override
                        public void OnClose(final boolean success) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final MaterialDialogFragment alert = new MaterialDialogFragment();
                                    alert.setCancelable(false);
                                    alert.setActivity(WifiNautaConnectActivity.this);
                                    alert.setTitle("Información");
                                    alert.setPositiveButton("Aceptar", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                                NautaWifiFragment.selectedAccount=null;
                                                WifiNautaManager.reset(WifiNautaConnectActivity.this);
                                                WifiNautaConnectActivity.this.finish();
                                        }
                                    });

                                    // The progress dialog is hidden only on success; on failure it
                                    // stays up with its message set again.
                                    if (success) {
                                        alert.setMessage("Se ha cerrado la sesión correctamente.");
                                        if(isWifiEnabled(WifiNautaConnectActivity.this)){
                                            setWifiEnabled(WifiNautaConnectActivity.this,false);
                                        }
                                        hideProgressDialog();
                                        hideFloatWindow();
                                        setResult(RESULT_OK);
                                    } else {
                                        alert.setMessage("No se ha cerrado la sesión. Si esta conectado a una VPN desconectese de esta. Desconecte la wifi para desconectarse.");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                setProgressDialogMessage("Cerrando sesión ...");
                                            }
                                        });
                                    }
                                    alert.showDialog();
                                }
                            });
                        }
                    },true);
                }
            }).start();
            // Unlike logout, the progress dialog is shown even when the app isn't in the
            // foreground.
            showProgressDialog();
        }catch (Exception e){
            e.printStackTrace();

        }

    }

    @Override
    public void onBackPressed() {
        // Leaving with back reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action-bar home button also leaves with RESULT_CANCELED, the same as back.
            case android.R.id.home:
                this.setResult(RESULT_CANCELED);
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void init() {

    }


}
