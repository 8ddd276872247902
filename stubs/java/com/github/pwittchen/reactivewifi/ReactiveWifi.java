// Stands in for com.github.pwittchen.reactivewifi.ReactiveWifi (the ReactiveWifi library, not served here):
// only the call that WifiSignalView makes, written from it.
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

    /**
     * The Wi-Fi signal as a level from 0 to numLevels - 1: the current one first, then each change
     * that Android broadcasts (RSSI_CHANGED_ACTION), until the subscriber disposes.
     */
    public static Observable<Integer> observeWifiSignalLevel(final Context context, final int numLevels) {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) {
                emitter.onNext(WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), numLevels));
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, wifiManager.getConnectionInfo().getRssi());
                        emitter.onNext(WifiManager.calculateSignalLevel(rssi, numLevels));
                    }
                };
                context.registerReceiver(receiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        context.unregisterReceiver(receiver);
                    }
                });
            }
        });
    }
}
