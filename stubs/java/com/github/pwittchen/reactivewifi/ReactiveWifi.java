// Stands in for com.github.pwittchen.reactivewifi.ReactiveWifi (not served here): the Wi-Fi signal level
// as an Observable, from the connection's RSSI now and at each RSSI change broadcast.
package com.github.pwittchen.reactivewifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

public class ReactiveWifi {

    /** Levels run from 0 to numLevels - 1; the receiver is unregistered when the subscription ends. */
    public static Observable<Integer> observeWifiSignalLevel(final Context context, final int numLevels) {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) {
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        emitter.onNext(WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), numLevels));
                    }
                };
                context.registerReceiver(receiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        context.unregisterReceiver(receiver);
                    }
                });
                emitter.onNext(WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), numLevels));
            }
        });
    }
}
