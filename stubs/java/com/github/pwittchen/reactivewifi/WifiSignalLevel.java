// Stands in for com.github.pwittchen.reactivewifi.WifiSignalLevel (ReactiveWifi, not served here): the grades of a Wi-Fi signal.
package com.github.pwittchen.reactivewifi;

public enum WifiSignalLevel {
    POOR, FAIR, GOOD, EXCELLENT
}
